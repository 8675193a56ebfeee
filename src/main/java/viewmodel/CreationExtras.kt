package viewmodel

/**
 * Mutable map of objects associated with their [Key]s for use in [ViewModel] creation.
 */
@Suppress("MemberVisibilityCanBePrivate")
class CreationExtras : BaseExtras {
    constructor() : this(BaseExtras.Empty)
    /**
     * Starts with the entries of initialExtras; the no-argument form starts from BaseExtras.Empty.
     */
    constructor(initialExtras: BaseExtras) : super() {
        map.putAll(initialExtras.map)
    }

    /**
     * Associates or replaces the specified value with the provided [key].
     */
    fun <T> put(key: Key<T>, value: T) {
        // An existing value for an equal key is replaced.
        map[key] = value
    }
}
