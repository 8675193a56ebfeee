package com.belrivia.web.data;

/**
 * A data object to support or describe update operations on organization content.
 */
@SuppressWarnings("unused")
public final class OrganizationUpdateData extends ResourceUpdateData<OrganizationContent> {

    /**
     * This class has no setter for the field. getResource returns whatever it holds, null by
     * default.
     */
    private OrganizationContent organization;

    @Override
    public OrganizationContent getResource() {
        return this.organization;
    }
}
