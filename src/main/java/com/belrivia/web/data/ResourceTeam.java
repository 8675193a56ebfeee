/*
 * Team resource holding a name, equipment ids and a list of responder entries. getResponderIds
 * flattens the responder ids into a cached LongArray. The cache starts as the same empty LongArray
 * used for the equipment ids. It is rebuilt only when its length differs from the responder count.
 */
package com.belrivia.web.data;

import com.belrivia.util.EntityType;

import com.google.gson.annotations.SerializedName;

import app.values.LongArray;

import app.immutable.ImmutableList;

public final class ResourceTeam extends WebResource
{
    /**
     * Responder entry whose id is read from the JSON key "PK". Only the id is kept.
     */
    public static final class Responder
    {

        @SerializedName("PK")
        public final long id;

        public Responder()
        {
            this(0L);
        }

        public Responder(long l)
        {
            id = l;
        }
    }


    public ResourceTeam()
    {
        super(EntityType.TEAM);
        name = "";
        equipmentIds = LongArray.EMPTY;
        responderIds = equipmentIds;
        responders = (ImmutableList<Responder>) ImmutableList.EMPTY;
    }

    public LongArray getEquipmentIds()
    {
        return equipmentIds;
    }

    public String getName()
    {
        return name;
    }

    public LongArray getResponderIds()
    {
        LongArray ids = responderIds;
        ImmutableList<Responder> immutablelist = responders;
        // Rebuild the cached ids when the responder count has changed.
        if(ids.values.length != immutablelist.count)
        {
            long[] values = new long[immutablelist.count];
            for(int i = 0; i < values.length; i++)
            {
                values[i] = immutablelist.get(i).id;
            }

            // An empty result reuses LongArray.EMPTY instead of wrapping a zero-length array.
            if(values.length == 0)
            {
                ids = LongArray.EMPTY;
            } else
            {
                ids = new LongArray(values);
            }
            responderIds = ids;
        }
        return responderIds;
    }

    @SerializedName("Equipment")
    private final LongArray equipmentIds;
    private final String name;
    private final ImmutableList<Responder> responders;
    /**
     * Transient, so it is left out of serialization; it is derived only from responders.
     */
    private transient LongArray responderIds;
}
