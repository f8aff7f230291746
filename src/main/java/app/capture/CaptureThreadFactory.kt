package app.capture

import java.util.concurrent.ThreadFactory

/** The journal writer's one thread: a daemon at low priority, so it never holds the app up. */
class CaptureThreadFactory : ThreadFactory {
    override fun newThread(task: Runnable): Thread = Thread(task, "capture-journal").apply {
        isDaemon = true
        priority = Thread.MIN_PRIORITY
    }
}
