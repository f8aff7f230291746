package app.util

import app.capture.ParsedCapture
import app.diagnostics.CaptureOutcome
import com.dalvalor.indexrecord.parser.ParseResult

/** The journal's outcome of a parsed capture; records that a record mode holds back count as skipped. */
internal fun ParsedCapture.toCaptureOutcome(): CaptureOutcome = when (result) {
    is ParseResult.Failure -> CaptureOutcome.FAILED
    is ParseResult.Partial -> CaptureOutcome.PARTIAL
    is ParseResult.Ignored -> CaptureOutcome.SKIPPED
    is ParseResult.Success -> when {
        records.isNotEmpty() -> CaptureOutcome.PERSISTED
        result.records.isNotEmpty() -> CaptureOutcome.SKIPPED
        else -> CaptureOutcome.EMPTY
    }
}
