/*
 * Update payload for a responder. It returns the ResourceResponder as its resource and keeps the
 * personal data separate. No constructor or setter here assigns either field.
 */
package com.belrivia.web.data;

public final class ResponderUpdateData extends ResourceUpdateData<ResourceResponder>
{

    public ResponderUpdateData()
    {
    }

    public ResourcePersonalData getPersonalData()
    {
        return personal;
    }

    public ResourceResponder getResource()
    {
        return responder;
    }

    private ResourcePersonalData personal;
    private ResourceResponder responder;
}
