package com.belrivia.web.data;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * One history entry. pk and timestamp are bound to the "PK" and "TimeStamp" names, while action
 * and parent are set only by the constructors.
 */
public final class HistoryEvent {
    private HistoryEvent( final HistoryEventType source, final EntityWrapper parent, final NumericId eventRowKey, final Date timestamp ) {
        this.action = source;
        this.parent = parent;
        this.pk = eventRowKey;
        this.timestamp = timestamp;
    }
    /**
     * A null action is read as NONE. NONE's history type and source bytes are 255, so
     * getHistoryType and getSource throw IllegalArgumentException for it.
     */
    private HistoryEventType getAction() {
        final HistoryEventType history = this.action;
        return ( null != history ) ? history : HistoryEventType.NONE;
    }
    @Nullable
    @SuppressLint( "SwitchIntDef" )
    public HistoryEvent convertToMove() {
        // A move (0) is returned as is, and an add (2) becomes the move with the same source and
        // entity. Every other type, and an add with no matching move, yields null.
        switch( this.action.getHistoryType() ) {
            case 0:
                return this;
            case 2: {
                // For example, DEVICE_ADD_ASSIGNMENT has no assignment move.
                final HistoryEventType event;
                try {
                    event = HistoryEventType.getCompositeType(
                        0, this.action.getEventSource(), this.action.getEntityType()
                    );
                } catch( final IllegalArgumentException e ) {
                    return null;
                }
                // The timestamp is cloned so the two events never share a mutable Date. Parent and
                // pk are shared.
                return new HistoryEvent( event, this.parent, this.pk, (Date) this.timestamp.clone() );
            }
            default:
                return null;
        }
    }
    /**
     * Gets the history event type as an integer value.
     * @return the history event type as an integer value.
     * @throws IllegalArgumentException if the history type is unknown.
     */
    public int getHistoryType() {
        return getAction().getHistoryType();
    }
    @NonNull
    public NumericId getId() {
        return this.pk;
    }
    /**
     * Gets the parent entity for the event.
     * @return the parent entity for the event, or null if the parent has not been set or is neither an assignment nor a team.
     */
    @Nullable
    public EntityContent getParent() {
        final EntityWrapper wrapper = this.parent;
        final EntityContent entity = ( null != wrapper ) ? wrapper.getEntity() : null;
        // The check uses exact class equality, so subclasses of AssignmentContent or TeamContent
        // also give null.
        return ( null != entity ) && ( AssignmentContent.class.equals( entity.getClass() ) || TeamContent.class.equals( entity.getClass() ) ) ? entity : null;
    }
    /**
     * Gets the integer value for the event source (0=user, 1=device).
     * @return the event source as an integer (0=user, 1=device).
     */
    public int getSource() {
        return getAction().getEventSource();
    }
    /**
     * Gets the timestamp for the action.
     * @return the timestamp for the action.
     */
    @NonNull
    public Date getTimestamp() {
        if( null != this.timestamp ) {
            // Returns a copy so that callers cannot mutate the stored Date.
            return (Date)this.timestamp.clone();
        }
        throw new IllegalStateException( "Timestamp is not set." );
    }
    /**
     * Gets the timestamp for the action as milliseconds after January 1, 1970.
     * @return the timestamp for the action as milliseconds after January 1, 1970.
     */
    public long getTimestampAsMillis() {
        final Date ts = this.timestamp;
        if( null != ts ) {
            return ts.getTime();
        }
        throw new IllegalStateException( "Timestamp is not set." );
    }
    @SerializedName( "PK" )
    private final NumericId pk;
    @SerializedName( "TimeStamp" )
    private final Date timestamp;
    private final HistoryEventType action;
    private final EntityWrapper parent;
    /**
     * The defaults are NONE, an empty id and no timestamp. Both timestamp getters throw until a
     * timestamp is set.
     */
    public HistoryEvent() {
        this.action = HistoryEventType.NONE;
        this.parent = null;
        this.pk = NumericId.empty();
        this.timestamp = null;
    }
}
