/*
 * Defines three states a related target can be in: recorded, reference only, or missing.
 */
package com.dalvalor.indexrecord.data.model

internal enum class RelatedTargetState { RECORDED, REFERENCE_ONLY, MISSING }
