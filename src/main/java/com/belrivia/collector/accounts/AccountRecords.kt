/*
 * Finds or creates the local database rows for a responder's organization and person, and returns
 * their row ids. upsertPerson resolves the organization through upsertOrganization first, because
 * the person lookup is keyed by identity code plus that organization id. Each function queries by
 * its natural key and inserts only on a miss, so an existing row is returned as it is and is never
 * updated. The caller supplies a writable database and, where atomicity matters, wraps the calls
 * in a transaction.
 */
package com.belrivia.collector.accounts

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.belrivia.util.providers.ProviderQueries
import com.belrivia.web.data.OrganizationContent
import com.belrivia.web.data.ResponderUpdateData

fun upsertPerson(
    database: SQLiteDatabase,
    data: ResponderUpdateData
): Long {
    val projection = arrayOf("person_id")
    val responderResource = data.resource
    val personalData = data.personalData

    // The organization is persisted first, its id is part of the person lookup
    val organization: OrganizationContent? = responderResource.organization
    val organizationId: Long = upsertOrganization(database, organization!!)

    // Upsert person
    val selection = "identity_code = ? and organization_id = ?"
    val selectionArgs = arrayOf(
        responderResource.identityCode,
        organizationId.toString()
    )
    // Only the first matching row is read. A miss yields null, which sends control into the insert
    // branch.
    var person: Long? = database.query(
        "people", projection, selection, selectionArgs, null, null, null
    ).use { cursor ->
        if (cursor.moveToFirst()) {
            return@use cursor.getLong(0)
        } else {
            return@use null
        }
    }
    if (person == null) {
        val values = ContentValues(16)
        // A null birth date stores SQL NULL; any other date is stored as epoch milliseconds.
        values.put("birth_date", personalData.birthDate?.time)
        values.put("email", ProviderQueries.nullIfBlank(personalData.email))
        values.put("employment_status", responderResource.employmentStatus)
        values.put("first_name", responderResource.firstName)
        values.put("identity_code", responderResource.identityCode)
        values.put("last_name", responderResource.lastName)
        // last_update holds the local write time, while version keeps the last-update stamp from
        // the payload.
        values.put("last_update", System.currentTimeMillis())
        values.put("organization_id", organizationId)
        values.put("rank", responderResource.rank)
        values.put("source_key", responderResource.id.asLong)
        values.put("version", data.lastUpdateAsMillis)
        val personalAddress = personalData.address
        // The address columns are written all or nothing: an invalid address leaves all five NULL
        // rather than storing part of it.
        if (personalAddress.isValid) {
            values.put("address", personalAddress.address)
            values.put("city", personalAddress.city)
            values.put("territory", personalAddress.territoryCode)
            values.put("postal_code", personalAddress.postalCode)
            values.put("country", personalAddress.countryCode)
        }
        // insertOrThrow throws SQLException on a constraint failure instead of returning -1, so a
        // returned value is a real row id.
        person = database.insertOrThrow("people", null, values)
    }
    return person
}

fun upsertOrganization(
    database: SQLiteDatabase,
    content: OrganizationContent
): Long {
    val descriptor = content.descriptor
    val projection = arrayOf("organization_id")

    val selection =
        "identity_code = ? and resource_category = ? and territory = ? and country = ?"
    val identityCode = descriptor.identityCode
    val category = descriptor.category
    val territory = descriptor.territory
    val country = descriptor.country
    // The category is an Int, so it is converted to text to bind as a selection argument. These
    // four values together identify an organization row.
    val selectionArgs = arrayOf(
        identityCode.value, Integer.toString(category), territory.value, country.value
    )
    var organization: Long? = database.query(
        "organizations", projection, selection, selectionArgs, null, null, null
    ).use { cursor ->
        if (cursor.moveToFirst()) {
            return@use cursor.getLong(0)
        } else {
            return@use null
        }
    }
    if (organization == null) {
        val now = System.currentTimeMillis()
        val values = ContentValues(7)
        values.put("country", country.value)
        values.put("identity_code", identityCode.value)
        values.put("last_update", now)
        // A missing name is stored as an empty string, so this insert never writes NULL into the
        // name column.
        values.put("name", content.name ?: "")
        values.put("resource_category", category)
        values.put("source_key", content.id.asLong)
        values.put("territory", territory.value)
        organization = database.insertOrThrow("organizations", null, values)
    }
    return organization
}
