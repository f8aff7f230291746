package app.search

/** The channels a hybrid search runs and fuses: full text, OCR text, text vectors, image vectors. */
enum class MatchKind { TEXT_EXACT, OCR_EXACT, TEXT_SEMANTIC, IMAGE_VISUAL }
