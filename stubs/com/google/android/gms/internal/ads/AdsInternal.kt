// Stand-in for the ad SDK's internal classes that the project calls. The ad service is not
// rebuilt: these answer from what they are given and never reach a network.
package com.google.android.gms.internal.ads

import adsclient.ClientSettings
import android.content.Context
import android.os.RemoteException
import loading.LoadCallback
import results.LoadResult

// A client flag; it reads its default until ClientSettings holds a value for it.
class Flag(val defaultValue: Any) {
    fun r(): Any? = ClientSettings.instance.flags.read(this)
}

object la {
    val Lc = Flag(false)
    val ed = Flag(false)

    // The context the flags were initialised with.
    @Volatile
    var context: Context? = null

    fun a(context: Context) {
        this.context = context.applicationContext
    }
}

object Na {
    val j = Flag(false)
}

// Loads the query of one request and answers the listener with it.
class Ie(val kind: Int, val context: Context, val request: Any?) {
    fun x(listener: LoadCallback) {
        listener.onLoaded(LoadResult(this.request))
    }
}

// A loaded native ad: a is its remote side, g() its response info.
class ne(val a: Remote, private val responseInfo: Map<String, Any?>?) {
    open class Remote {
        var paidEventListener: Any? = null

        @Throws(RemoteException::class)
        open fun r2(listener: Any) {
            this.paidEventListener = listener
        }
    }

    fun g(): Map<String, Any?>? = this.responseInfo
}

// An overlay event: a is its code, b its string.
class XA(val a: Int, val b: String?)

// An overlay whose callbacks, f(name, params), are kept in sent.
class Y_2 {
    var m: String? = null
    var n: String? = null
    var l = false
    val sent = ArrayList<Pair<String, Map<String, String>>>()

    fun f(name: String, params: Map<String, String>) {
        this.sent.add(name to params)
    }
}

// A future, completed once by J1.
class am {
    var value: Any? = null
        private set
    private var done = false

    @Synchronized
    fun J1(value: Any?): Boolean {
        if (this.done) {
            return false
        }
        this.value = value
        this.done = true
        return true
    }
}

class LE(val message: String?, val code: Int)

class py(val kind: Int, val value: Any?)

class h5

fun interface tg<T> {
    fun b(value: T)
}

interface g5 {
    fun t(event: h5)

    fun renderNativeAd(ad: ne)
}

interface iE {
    fun A(error: Throwable)

    fun q(value: Any?)
}
