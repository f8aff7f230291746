/*
 * Categories returned by RecordIdentity.kind, where CONTENT is the fallback when no rule matches.
 */
package com.dalvalor.indexrecord.data.model

enum class RecordIdentityKind { CONTENT, POST, COMMENT }
