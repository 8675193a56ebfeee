package com.belrivia.web.data;

import app.immutable.ImmutableList;

/**
 * Represents responder updates for service calls.
 */
public final class UpdatedResponderContent extends UpdatedResourceContent<ResponderUpdateData, ResourceResponder>
{
    /**
     * Defaults to the empty list rather than null.
     */
    private final ImmutableList<ResponderUpdateData> responders = (ImmutableList<ResponderUpdateData>) ImmutableList.EMPTY;

    @Override
    public ImmutableList<ResponderUpdateData> getResources()
    {
        return responders;
    }
}
