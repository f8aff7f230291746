/*
 * Records one parsing stage's problem, with its optional exception.
 */
package com.dalvalor.indexrecord.parser

data class ParseDiagnostic(
    val stage: String,
    val message: String,
    val cause: Exception? = null
)
