package com.belrivia.collector.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import app.values.TaggedLogger
import com.belrivia.collector.FragmentStateObserver
import com.belrivia.ui.viewmodel.IncidentsLiveData
import com.belrivia.web.client.ClientSession

/**
 * Base class for view model objects that retrieve data
 * from the server.
 *
 * @param application The application context.
 * @param prefix A prefix for all log tags created by the
 * view model.
 */
abstract class BaseServerViewModel(application: Application,
        prefix: String?) : AndroidViewModel(application) {
    /**
     * Gets an object that can be used to track incidents for
     * the default organization.
     * @return The server incidents view model.
     */
    abstract fun content(): IncidentsLiveData

    /**
     * The session that is being used to communicate with the server.
     */
    protected val clientSession: ClientSession

    /**
     * A handler for invoking callbacks on the application's main
     * thread.
     */
    protected val handler: Handler

    /**
     * The logger for the object.
     */
    protected val logger: TaggedLogger

    /**
     * An object that connects to the server when applicable.
     */
    val connectivity: ContentLiveData

    /**
     * The object that listens for changes to the state of the
     * fragment.
     */
    private val listener: FragmentStateObserver

    /**
     * Initializes a new instance of this class.
     * @param application The application context.
     * @param prefix A prefix for all log tags created by the
     * view model.
     */
    init {
        // These fields are assigned in the base initializer, which runs before subclass property
        // initializers such as content, so they are ready when content is built.
        clientSession = ClientSession(application, "TAG")
        // The handler is bound to the main looper and is shared with the subclass's content and
        // with the sync queue.
        handler = Handler(Looper.getMainLooper())
        logger = TaggedLogger(prefix, "")
        // The handler must be assigned before this line because the queue is built with it.
        connectivity = ContentLiveData(application, handler)
        // The listener holds this view model. It stays registered until onCleared.
        listener = FragmentStateObserver(1, this)
        connectivity.observeForever(listener)
    }

    /**
     * Cleans up this object when the owner of the object no
     * longer needs the object to be active.
     */
    override fun onCleared() {
        // Removing the listener here is what stops the queue from holding a reference to this view
        // model.
        connectivity.removeObserver(listener)
    }
}
