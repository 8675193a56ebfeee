/*
 * Wraps a Kotlin function as a LiveData Observer whose equality and hash follow the wrapped
 * function. Two wrappers around the same function, or any Observer FunctionAdapter exposing it,
 * compare equal.
 */
package com.belrivia.auth

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Creates a new observer to listen to Kotlin function callbacks.
 */
internal class CallbackObserver<T>(
        private val function: (T) -> Unit
) : Observer<T>, FunctionAdapter {

    override fun onChanged(t: T) {
        function(t)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun equals(other: Any?) = (this === other)
            || (other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate)

    override fun hashCode(): Int = function.hashCode()
}
