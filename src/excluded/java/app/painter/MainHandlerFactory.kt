/*
 * Supplies a new Handler bound to the main looper on each call.
 */
package app.painter

import android.os.Handler
import android.os.Looper

internal val MainHandlerFactory: Function0<Handler> = {
    Handler(Looper.getMainLooper())
}
