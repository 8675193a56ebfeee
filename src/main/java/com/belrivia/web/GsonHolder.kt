/*
 * Builds one process-wide Gson when the object is first accessed. The immutable-collection factory
 * is registered first, then one adapter for each value type. JSON member names are mapped with the
 * upper camel case policy.
 */
package com.belrivia.web

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapterFactory
import com.belrivia.web.data.BigDecimalAdapter
import com.belrivia.web.data.DateAdapter
import com.belrivia.web.data.HistoryEventType
import com.belrivia.web.data.IdentityCodeTypeAdapter
import com.belrivia.web.data.ImmutableCollectionAdapterFactory
import com.belrivia.web.data.ImmutableLongArrayAdapter
import com.belrivia.web.data.InstantTypeAdapter
import com.belrivia.web.data.IntegerIndexTypeAdapter
import com.belrivia.web.data.JsonCountTypeAdapter
import com.belrivia.web.data.NodeTypeTypeAdapter
import com.belrivia.web.data.NonNullStringAdapter
import com.belrivia.web.data.NumericIdTypeAdapter
import com.belrivia.web.data.OptionalIntTypeAdapter
import com.belrivia.web.data.PhoneNumberAdapter
import com.belrivia.web.data.StringEnumAdapter
import com.belrivia.web.data.UUIDAdapter
import com.belrivia.web.data.YearDateTypeAdapter

/**
 * Holds the shared [Gson] instance.
 */
object GsonHolder {

    @JvmStatic
    val gson: Gson = GsonBuilder().apply {

        val factory: TypeAdapterFactory = ImmutableCollectionAdapterFactory()
        registerTypeAdapterFactory(factory)

        // Inside apply, this is the GsonBuilder, passed to the reified helper. The helper
        // registers each adapter for the exact class of its type argument, so Gson does not apply
        // it to subclasses.
        registerTypeAdapter(this, BigDecimalAdapter())
        registerTypeAdapter(this, DateAdapter(true))
        registerTypeAdapter(this, StringEnumAdapter.create(HistoryEventType.getStringConverter()))
        registerTypeAdapter(this, IdentityCodeTypeAdapter())
        registerTypeAdapter(this, ImmutableLongArrayAdapter())
        registerTypeAdapter(this, InstantTypeAdapter())
        registerTypeAdapter(this, IntegerIndexTypeAdapter())
        registerTypeAdapter(this, JsonCountTypeAdapter())
        registerTypeAdapter(this, NodeTypeTypeAdapter())
        registerTypeAdapter(this, NumericIdTypeAdapter())
        registerTypeAdapter(this, OptionalIntTypeAdapter())
        registerTypeAdapter(this, PhoneNumberAdapter())
        registerTypeAdapter(this, NonNullStringAdapter())
        registerTypeAdapter(this, UUIDAdapter())
        registerTypeAdapter(this, YearDateTypeAdapter())

        // UPPER_CAMEL_CASE maps a field such as firstName to the JSON key FirstName for both
        // reading and writing. Fields with an explicit @SerializedName keep that name.
        setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
    }.create()

}
