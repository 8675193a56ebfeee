package com.belrivia.collector;

/**
 * Listens for message handler events.
 */
public interface HandlerListener {
    /**
     * Occurs when a message handler is added.
     * @param handler The handler that was added.
     */
    void onHandlerAdded(StateListener handler);

    /**
     * Occurs when a message handler is removed.
     * @param handler The handler that was removed.
     */
    void onHandlerRemoved(StateListener handler);
}
