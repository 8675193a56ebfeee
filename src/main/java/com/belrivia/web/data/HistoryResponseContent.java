package com.belrivia.web.data;

import androidx.annotation.NonNull;

import app.immutable.ImmutableList;

/**
 * actions starts as the shared empty list, so a reply without actions yields an empty history.
 */
public final class HistoryResponseContent {
    @NonNull
    public EntityContent getEntity() {
        final EntityWrapper wrapper = this.entity;
        final EntityContent entity = ( null != wrapper ) ? wrapper.getEntity() : null;
        if( null != entity ) {
            return entity;
        }
        throw new IllegalStateException( "The entity has not been set." );
    }
    /**
     * Gets the incident actions having zero or more elements.
     *
     * @return the incident actions
     */
    @NonNull
    public ImmutableList< HistoryEvent > getHistory() {
        return this.actions;
    }
    /**
     * This tests only the wrapper. getEntity can still throw when the wrapper holds no entity.
     */
    public boolean hasEntity() {
        return null != this.entity;
    }
    @SuppressWarnings( "unchecked" )
    @NonNull
    private final ImmutableList< HistoryEvent > actions = (ImmutableList< HistoryEvent >) ImmutableList.EMPTY;
    /**
     * The wrapped entity the history belongs to.
     */
    private EntityWrapper entity;
}
