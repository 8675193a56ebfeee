/*
 * Creates view models by finding the given ViewModelFactory whose modelClass equals the requested
 * class and invoking its initializer with the creation extras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * View model factory used to tie [ViewModel] classes to their respective [ViewModelFactory] initializers.
 */
class ViewModelInitializerFactory(vararg initializers: ViewModelFactory<*>) : ViewModelProvider.Factory {
    private val initializers = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null

        // The loop does not stop at a match, so every matching initializer runs and the last
        // match's result is kept.
        for (factory in initializers) {
            if (factory.modelClass == modelClass) {
                val instance = factory.initializer.invoke(extras)
                viewModel = if (instance is ViewModel) instance else null
            }
        }

        // This is thrown when no factory matches or when the last match's result is not a
        // ViewModel.
        if (viewModel == null) throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        return viewModel as T
    }
}
