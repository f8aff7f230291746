package app.capture

import com.dalvalor.indexrecord.parser.douban.DoubanInterestsResult

/** A Douban short-review list as the merge sees it before its records are stored. */
class DoubanInterestsEvidence internal constructor(internal val interests: DoubanInterestsResult)
