package app.settings2

// Record mode per platform: READ keeps only what the user opens, PUSH everything the feed shows.

enum class BlueskyRecordMode { READ, PUSH }

enum class CaptureMode { READ, PUSH }

enum class ThreadsRecordMode { READ, PUSH }

enum class TweetRecordMode { READ, PUSH }

enum class WeiboRecordMode { READ, PUSH }
