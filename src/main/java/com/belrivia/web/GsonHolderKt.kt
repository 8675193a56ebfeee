@file:JvmName("GsonHolderKt")

package com.belrivia.web

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter

/**
 * Registers [typeAdapter] for the class of the reified type [T].
 */
internal inline fun <reified T> registerTypeAdapter(
    gsonBuilder: GsonBuilder,
    typeAdapter: TypeAdapter<T>
): GsonBuilder {
    // T is erased to its raw class, and the adapter matches that exact class only, not its
    // subclasses.
    return gsonBuilder.registerTypeAdapter(T::class.java, typeAdapter)
}
