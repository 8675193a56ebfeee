/*
 * Holder with final fields pairing a value with an integer status and an optional error. The class
 * assigns no meaning to status codes and checks nothing.
 */
package com.belrivia.ui.viewmodel;

public class Resource<T> {

    public final Throwable error;
    public final int status;
    public final T value;

    //--------------------------------------------------------------------------

    public Resource(Throwable error, int status, T value) {
        this.error = error;
        this.status = status;
        this.value = value;
    }
}
