/*
 * Pairs a ViewModel class with the function that builds it from CreationExtras.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;

import functions.ConstructorFunction;

public final class ViewModelFactory<T extends ViewModel> {

    public final Class<T> modelClass;
    public final ConstructorFunction<CreationExtras, T> initializer;

    public ViewModelFactory(Class<T> modelClass, ConstructorFunction<? super CreationExtras, ? extends T> initializer) {
        this.modelClass = modelClass;
        // The cast holds because a function taking any supertype of CreationExtras accepts
        // CreationExtras, and one returning a subtype of T returns a T.
        this.initializer = (ConstructorFunction<CreationExtras, T>) initializer;
    }
}
