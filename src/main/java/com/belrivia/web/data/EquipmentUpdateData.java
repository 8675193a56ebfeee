/*
 * Holds a resource update's equipment and returns it from getResource, or null when unset.
 */
package com.belrivia.web.data;

/**
 * Resource equipment update data.
 */
public final class EquipmentUpdateData extends ResourceUpdateData<ResourceEquipment> {

    private ResourceEquipment equipment;

    @Override
    public ResourceEquipment getResource() {
        return equipment;
    }

}
