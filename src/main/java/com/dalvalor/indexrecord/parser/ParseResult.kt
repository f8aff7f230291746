/*
 * Models the outcome of parsing one capture as four cases that differ in whether records and
 * diagnostics are present. Helpers turn thrown exceptions and decoded lists into the matching
 * case, so callers can read records and diagnostics without checking the subtype.
 */
package com.dalvalor.indexrecord.parser

import com.dalvalor.indexrecord.data.model.UniversalRecord

sealed class ParseResult {
    open val diagnostics: List<ParseDiagnostic> = emptyList()
    abstract val records: List<UniversalRecord>
    /**
     * True only for Success and Ignored, so Partial and Failure, the cases that carry diagnostics,
     * give false.
     */
    val consumeRaw: Boolean get() = this is Success || this is Ignored

    data class Success(override val records: List<UniversalRecord>) : ParseResult()

    data class Ignored(val reason: String) : ParseResult() {
        override val records: List<UniversalRecord> = emptyList()
    }

    data class Partial(
        override val records: List<UniversalRecord>,
        override val diagnostics: List<ParseDiagnostic>
    ) : ParseResult() {
        /**
         * A Partial needs both parts; otherwise decoded picks Success or Failure.
         */
        init {
            require(records.isNotEmpty())
            require(diagnostics.isNotEmpty())
        }
    }

    data class Failure(override val diagnostics: List<ParseDiagnostic>) : ParseResult() {
        override val records: List<UniversalRecord> = emptyList()

        init {
            require(diagnostics.isNotEmpty())
        }
    }

    companion object {
        /**
         * Any Exception thrown by parse becomes a one-diagnostic Failure tagged with stage.
         */
        fun attempt(stage: String, parse: () -> ParseResult): ParseResult = try {
            parse()
        } catch (e: Exception) {
            failure(stage, e)
        }

        /**
         * With no diagnostics the result is Success even when records is empty, while 0 records
         * with 2 diagnostics gives Failure.
         */
        fun decoded(
            records: List<UniversalRecord>,
            diagnostics: List<ParseDiagnostic>
        ): ParseResult = when {
            diagnostics.isEmpty() -> Success(records)
            records.isEmpty() -> Failure(diagnostics.toList())
            else -> Partial(records, diagnostics.toList())
        }

        fun failure(stage: String, error: Exception): Failure = Failure(
            listOf(ParseDiagnostic(stage, error.message ?: error.javaClass.simpleName, error))
        )
    }
}
