/*
 * Base for update payloads: each subclass supplies its typed resource list, while organization
 * updates live here.
 */
package com.belrivia.web.data;

import app.immutable.ImmutableList;

/**
 * Represents resource updates for service calls.
 */
public abstract class UpdatedResourceContent<T extends ResourceUpdateData<R>, R>
{
    /**
     * Starts empty, so getOrganizations returns an empty list rather than null when the response
     * leaves the field out.
     */
    private final ImmutableList<OrganizationUpdateData> organizations = (ImmutableList<OrganizationUpdateData>) ImmutableList.EMPTY;

    public abstract ImmutableList<T> getResources();

    public ImmutableList<OrganizationUpdateData> getOrganizations()
    {
        return organizations;
    }
}
