/*
 * Runs on the monitor's main-looper Handler. Message 1 reads connectivity again and notifies all
 * listeners only when the state has changed. Message 2 sends the stored state to one newly added
 * listener.
 */
package app.values

import android.os.Handler
import android.os.Message
import com.google.android.gms.internal.mlkit_common.CodeTables

class MonitorHandlerCallback(private val monitor: InternetAvailabilityMonitor) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        val result: Boolean

        when (msg.what) {
            // Re-check the connection state.
            1 -> {
                val isConnected = CodeTables.isConnected(monitor.connectivityManager)

                if (monitor.isConnected != isConnected) {
                    monitor.isConnected = isConnected

                    // Listeners are called on a copy taken under the lock, so they may add or
                    // remove listeners during their callback.
                    val snapshot = synchronized(monitor.listeners) { monitor.listeners.toList() }
                    for (listener in snapshot) {
                        listener.onConnectivityChanged(isConnected)
                    }
                }

                result = true
            }
            // A listener was added.
            2 -> {
                val listener = msg.obj as InternetAvailabilityMonitor.Listener

                synchronized(monitor.listeners) {
                    // The listener is told only if it is still registered;
                    // otherwise the message is dropped.
                    if (monitor.listeners.any { it === listener }) {
                        listener.onConnectivityChanged(monitor.isConnected)
                    }
                }

                result = true
            }
            else -> {
                // Unknown message codes return false, so the Handler falls back to its own
                // handleMessage.
                result = false
            }
        }

        return result
    }
}
