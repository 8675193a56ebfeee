/*
 * Response payload listing equipment updates, alongside the organization updates inherited from
 * UpdatedResourceContent.
 */
package com.belrivia.web.data;

import app.immutable.ImmutableList;

/**
 * Represents equipment updates for service calls.
 */
public final class UpdatedEquipmentContent extends UpdatedResourceContent<EquipmentUpdateData, ResourceEquipment>
{
    /**
     * Starts as the shared empty list; Gson replaces it when the response carries the field.
     */
    private final ImmutableList<EquipmentUpdateData> equipments = (ImmutableList<EquipmentUpdateData>) ImmutableList.EMPTY;

    @Override
    public ImmutableList<EquipmentUpdateData> getResources()
    {
        return equipments;
    }
}
