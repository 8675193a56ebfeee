/*
 * Tracks whether any network with internet capability is up and reports changes to listeners on
 * the main thread. Listeners are added and removed under a lock on the list. The first listener
 * registers the network callback and the last one unregisters it. Callback events and messages for
 * new listeners are posted to a main-looper Handler, whose MonitorHandlerCallback reads the state
 * again and notifies listeners. CollectorApplication creates the single instance.
 */
package app.values

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import com.google.android.gms.internal.mlkit_common.CodeTables

class InternetAvailabilityMonitor(context: Context) {
    companion object {
        @JvmField
        var instance: InternetAvailabilityMonitor? = null
    }

    internal val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Both events drop any pending re-check and schedule a new one 500 ms later, so a burst of
     * network changes leads to a single state read.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            handler.apply {
                val msg = obtainMessage(1)
                removeMessages(1)
                sendMessageDelayed(msg, 500L)
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            handler.apply {
                val msg = obtainMessage(1)
                removeMessages(1)
                sendMessageDelayed(msg, 500L)
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper(), MonitorHandlerCallback(this))
    internal val listeners = ArrayList<Listener>()

    /**
     * Read at construction and again when the first listener is added, before the network callback is registered.
     */
    internal var isConnected = CodeTables.isConnected(connectivityManager)

    /**
     * Adding a listener that is already present does nothing. Each new listener gets message 2
     * with itself as obj, which is handled later on the main thread.
     */
    fun addListener(listener: Listener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                // 0 when this is the first listener.
                val index = listeners.size

                listeners.add(listener)

                if (index == 0) {
                    isConnected = CodeTables.isConnected(connectivityManager)
                }

                // Tell the new listener the current state.
                handler.apply {
                    val msg = obtainMessage(2)
                    msg.obj = listener
                    sendMessage(msg)
                }

                if (index == 0) {
                    connectivityManager.registerNetworkCallback(
                        NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                        networkCallback
                    )
                }
            }
        }
    }

    /**
     * Cancels any pending message 2 for this listener. When the list becomes empty, the callback
     * is unregistered and any pending re-check is dropped.
     */
    fun removeListener(listener: Listener) {
        synchronized(listeners) {
            if (listeners.remove(listener)) {
                handler.removeMessages(2, listener)

                if (listeners.isEmpty()) {
                    connectivityManager.unregisterNetworkCallback(networkCallback)
                    handler.removeMessages(1)
                }
            }
        }
    }

    interface Listener {
        fun onConnectivityChanged(isConnected: Boolean)
    }
}
