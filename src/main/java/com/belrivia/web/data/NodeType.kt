/*
 * NodeType wraps a node type string and resolves it on demand to an EntityType, caching the result
 * in _entityType. The EntityType constructor stores the canonical string and caches the type at
 * once. The String constructor stores the canonical spelling, or an empty string when the name is
 * not recognized, and leaves the type to be resolved on first read. Parceling writes the string
 * and the cached type code, so an unresolved type is resolved again after unparceling.
 */
package com.belrivia.web.data

import android.os.Parcel
import android.os.Parcelable
import com.belrivia.util.EntityType

/**
 * The primary constructor is private so callers must go through the two validating constructors,
 * or through CREATOR, which passes parcel data straight in.
 */
class NodeType private constructor(val value: String = "", private var _entityType: EntityType? = null): Parcelable {
    /**
     * The name match ignores case and "Company" yields TEAM; an empty value, as held by UNKNOWN or
     * an unrecognized string, throws IllegalArgumentException on each read because nothing gets
     * cached.
     */
    val entityType: EntityType
        get() = _entityType ?: when {
            "Assignment".equals(value, ignoreCase = true) -> EntityType.ASSIGNMENT
            "Equipment".equals(value, ignoreCase = true) -> EntityType.EQUIPMENT
            "Patient".equals(value, ignoreCase = true) -> EntityType.PATIENT
            "Responder".equals(value, ignoreCase = true) -> EntityType.RESPONDER
            "Company".equals(value, ignoreCase = true) -> EntityType.TEAM
            else -> throw IllegalArgumentException("Entity node type '$value' is not recognized.")
        }.also { _entityType = it }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        // Code 0 marks an unresolved type; createFromParcel keeps only codes above 0.
        parcel.writeInt(_entityType?.code ?: 0)
    }

    /**
     * Instantiate from an entity type.
     */
    constructor(entityType: EntityType) : this(toEntityNodeType(entityType), entityType)

    /**
     * Instantiate from a node type string.
     */
    constructor(value: String) : this(verifyEntityNodeType(value), null)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NodeType> = object : Parcelable.Creator<NodeType> {
            override fun createFromParcel(parcel: Parcel) =
                    NodeType(
                            parcel.readString() ?: "",
                            parcel.readInt().takeIf { it > 0 }?.let { EntityType.fromCode(it) }
                    )

            override fun newArray(size: Int) = arrayOfNulls<NodeType>(size)
        }

        // Only these five entity types have node names; any other type throws, so the EntityType
        // constructor fails fast.
        private fun toEntityNodeType(type: EntityType) =
                when (type) {
                    EntityType.ASSIGNMENT -> "Assignment"
                    EntityType.EQUIPMENT -> "Equipment"
                    EntityType.PATIENT -> "Patient"
                    EntityType.RESPONDER -> "Responder"
                    EntityType.TEAM -> "Company"
                    else -> throw IllegalArgumentException("Invalid entity type for a node.")
                }

        /**
         * Maps a node type string, ignoring case, to its canonical form, or to an empty string if it is not recognized.
         */
        private fun verifyEntityNodeType(value: String) =
                when {
                    "Assignment".equals(value, ignoreCase = true) -> "Assignment"
                    "Equipment".equals(value, ignoreCase = true) -> "Equipment"
                    "Patient".equals(value, ignoreCase = true) -> "Patient"
                    "Responder".equals(value, ignoreCase = true) -> "Responder"
                    "Company".equals(value, ignoreCase = true) -> "Company"
                    else -> ""
                }

        // UNKNOWN holds an empty value, so reading its entityType throws.
        @JvmField
        val UNKNOWN = NodeType()
    }
}
