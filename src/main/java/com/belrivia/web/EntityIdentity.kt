/*
 * Parses a tab-separated identity string into an immutable EntityIdentity through parse, the only
 * entry point because the constructor is private. The first field must be "0" and the second a
 * one-character type code. The type decides how many fields are allowed and what the rest mean.
 * Any rule broken throws IdentityFormatException, and organization fields that a type does not
 * carry are left as NormalizedString.EMPTY with category 0.
 */
package com.belrivia.web

import com.google.android.gms.internal.mlkit_common.CodeTables
import com.belrivia.util.EntityType
import app.values.NormalizedString
import java.util.regex.Pattern

class EntityIdentity private constructor(
    @JvmField val entityType: EntityType,
    @JvmField val identityCode: NormalizedString,
    @JvmField val orgKey: NormalizedString,
    @JvmField val orgCountry: NormalizedString,
    @JvmField val orgTerritory: NormalizedString,
    @JvmField val orgCategory: Int,
    @JvmField val orgIdentityCode: NormalizedString
) {

    companion object {

        private val SPLITTER = Pattern.compile("\\t")

        @JvmStatic
        @Throws(IdentityFormatException::class)
        fun parse(identity: String?): EntityIdentity {
            if (identity == null || identity.isEmpty()) {
                throw IdentityFormatException("The identity is null or empty.")
            }
            // The split limit of 8 caps the array at eight parts and keeps trailing empty parts,
            // so a stray tab still counts: "0\t5\tX\t" gives four parts and is rejected as too
            // many fields for a patient.
            val parts = SPLITTER.split(identity, 8)
            val n = parts.size
            // Three fields is the minimum and also the exact count for assignments and patients.
            if (n < 3) {
                throw IdentityFormatException("The identity string must have at least 3 fields.")
            }
            if ("0" != parts[0].trim()) {
                throw IdentityFormatException("The first field is not '0'.")
            }
            val tok = parts[1].trim()
            if (tok.length != 1) {
                throw IdentityFormatException("Invalid type code field.")
            }
            // Team and assignment letters are accepted in either case, and each digit maps to
            // exactly one type.
            val entityType = when (tok[0]) {
                '1' -> EntityType.ORGANIZATION
                'A' -> EntityType.TEAM
                'a' -> EntityType.TEAM
                'C' -> EntityType.ASSIGNMENT
                'c' -> EntityType.ASSIGNMENT
                '4' -> EntityType.RESPONDER
                '5' -> EntityType.PATIENT
                '6' -> EntityType.EQUIPMENT
                else -> throw IdentityFormatException(
                    String.format("Unsupported type code %s.", tok)
                )
            }
            val orgCountry: NormalizedString
            val orgTerritory: NormalizedString
            val orgCategory: Int
            val orgIdentityCode: NormalizedString
            val identityCode: NormalizedString
            val orgKey0: NormalizedString
            when (entityType) {
                // These types carry only their own code in the third field, so exactly three
                // fields are allowed; "0\tC\tX42" gives an ASSIGNMENT whose identity code is built
                // from "X42" and whose orgKey is empty.
                EntityType.ASSIGNMENT, EntityType.PATIENT -> {
                    if (n > 3) {
                        throw IdentityFormatException("Too many fields.")
                    }
                    orgCountry = NormalizedString.EMPTY
                    orgTerritory = NormalizedString.EMPTY
                    orgCategory = 0
                    orgIdentityCode = NormalizedString.EMPTY
                    identityCode = NormalizedString.Factory.fromString(parts[2])
                    if (identityCode.isEmpty) {
                        throw IdentityFormatException("Invalid identity code.")
                    }
                    orgKey0 = NormalizedString.EMPTY
                }
                EntityType.EQUIPMENT, EntityType.ORGANIZATION, EntityType.RESPONDER, EntityType.TEAM -> {
                    // Organizations need six fields: marker, type, country, territory,
                    // organization type and organization code. The other four types need a seventh
                    // field for their own identity code.
                    if (entityType == EntityType.ORGANIZATION && n != 6
                        || entityType != EntityType.ORGANIZATION && n != 7
                    ) {
                        throw IdentityFormatException("Unexpected number of fields.")
                    }
                    orgCountry = NormalizedString.Factory.fromString(parts[2])
                    // The normalized country and territory values must each be exactly two
                    // characters long.
                    if (orgCountry.value.length != 2) {
                        throw IdentityFormatException("Invalid organization country code.")
                    }
                    orgTerritory = NormalizedString.Factory.fromString(parts[3])
                    if (orgTerritory.value.length != 2) {
                        throw IdentityFormatException("Invalid organization territory code.")
                    }
                    val orgType = NormalizedString.Factory.fromString(parts[4])
                    // The organization type goes through requireNonEmpty before the lookup, and a
                    // category of 0 from CodeTables.categoryOf is rejected.
                    orgCategory = CodeTables.categoryOf(orgType.requireNonEmpty())
                    if (orgCategory == 0) {
                        throw IdentityFormatException("Invalid resource category.")
                    }
                    orgIdentityCode = NormalizedString.Factory.fromString(parts[5])
                    if (orgIdentityCode.isEmpty) {
                        throw IdentityFormatException("Invalid organization identity code.")
                    }
                    if (entityType == EntityType.ORGANIZATION) {
                        // An organization's own identity code is its organization code, and its
                        // orgKey stays empty.
                        identityCode = orgIdentityCode
                        orgKey0 = NormalizedString.EMPTY
                    } else {
                        identityCode = NormalizedString.Factory.fromString(parts[6])
                        if (identityCode.isEmpty) {
                            throw IdentityFormatException("Invalid identity code.")
                        }
                        // The organization key joins the non-empty organization fields.
                        val nonempty = ArrayList<NormalizedString>()
                        // The order is country, territory, type, organization code, and keyIndex
                        // ends at the last non-empty entry, which is used unchanged when it is the
                        // only one.
                        val elements = arrayOf(orgCountry, orgTerritory, orgType, orgIdentityCode)
                        var keyIndex: Int = -1
                        for ((index, value) in elements.withIndex()) {
                            if (!value.isEmpty) {
                                nonempty.add(value)
                                keyIndex = index
                            }
                        }
                        orgKey0 = when (nonempty.size) {
                            0 -> NormalizedString.EMPTY
                            1 -> elements[keyIndex]
                            else -> {
                                // With two or more non-empty parts, their string forms are
                                // concatenated in order with no separator, and the result is
                                // wrapped again by NormalizedString.Factory.fromString.
                                val orgKey1 = StringBuilder()
                                nonempty.forEach {
                                    orgKey1.append(it)
                                }
                                NormalizedString.Factory.fromString(orgKey1.toString())
                            }
                        }
                    }
                }
                else -> throw AssertionError()
            }
            // orgKey is the third constructor argument, after identityCode, not in the order the
            // values were computed.
            return EntityIdentity(entityType,
                                  identityCode,
                                  orgKey0,
                                  orgCountry,
                                  orgTerritory,
                                  orgCategory,
                                  orgIdentityCode)
        }
    }
}
