package app.diagnostics

/** How the parse of one capture ended; [code] is what the journal stores. */
enum class CaptureOutcome(val code: Int, val tag: String, val defaultMessage: String) {
    PERSISTED(0, "persisted", "解析成功"),
    EMPTY(1, "empty", "解析成功但为空"),
    PARTIAL(2, "partial", "解析部分成功"),
    FAILED(3, "failed", "解析失败"),
    SKIPPED(4, "skipped", "按录音模式跳过"),
    ;

    companion object {
        fun ofCode(code: Int): CaptureOutcome? = entries.firstOrNull { it.code == code }
    }
}
