package compat

import android.os.Handler
import android.os.Looper

/**
 * create needs API 28, where Handler.createAsync was added.
 */
object AsyncHandlers {
    // Messages posted to this handler are asynchronous: sync barriers do not hold them back.
    fun create(looper: Looper): Handler = Handler.createAsync(looper)
}
