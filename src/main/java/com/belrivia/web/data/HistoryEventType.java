package com.belrivia.web.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrivia.util.EntityType;

import app.values.EnumLookup;
import app.values.StringConvertible;

/**
 * compositeCode packs history type, event source and entity code into one int. code is the string
 * used on the wire.
 */
public enum HistoryEventType implements StringConvertible {
    DEVICE_ADD_ASSIGNMENT( "DAA", 1, 2, EntityType.ASSIGNMENT ),
    DEVICE_ADD_COMPANY( "DAT", 1, 2, EntityType.TEAM ),
    DEVICE_ADD_EQUIPMENT( "DAE", 1, 2, EntityType.EQUIPMENT ),
    DEVICE_ADD_PATIENT( "DAP", 1, 2, EntityType.PATIENT ),
    DEVICE_ADD_RESPONDER( "DAR", 1, 2, EntityType.RESPONDER ),
    DEVICE_EDIT_PATIENT( "DEP", 1, 9, EntityType.PATIENT ),
    DEVICE_MOVE_COMPANY( "DMT", 1, 0, EntityType.TEAM ),
    DEVICE_MOVE_EQUIPMENT( "DME", 1, 0, EntityType.EQUIPMENT ),
    DEVICE_MOVE_PATIENT( "DMP", 1, 0, EntityType.PATIENT ),
    DEVICE_MOVE_RESPONDER( "DMR", 1, 0, EntityType.RESPONDER ),
    DEVICE_SET_TRIAGE( "DST", 1, 1, null ),
    LOCATION( "GPS", 0, 12, null ),
    NONE,
    USER_ADD_ASSIGNMENT( "UAA", 0, 2, EntityType.ASSIGNMENT ),
    USER_ADD_COMPANY( "UAT", 0, 2, EntityType.TEAM ),
    USER_ADD_EQUIPMENT( "UAE", 0, 2, EntityType.EQUIPMENT ),
    USER_ADD_PATIENT( "UAP", 0, 2, EntityType.PATIENT ),
    USER_ADD_RESPONDER( "UAR", 0, 2, EntityType.RESPONDER ),
    USER_EDIT_PATIENT( "UEP", 0, 9, EntityType.PATIENT ),
    USER_MOVE_COMPANY( "UMT", 0, 0, EntityType.TEAM ),
    USER_MOVE_EQUIPMENT( "UME", 0, 0, EntityType.EQUIPMENT ),
    USER_MOVE_PATIENT( "UMP", 0, 0, EntityType.PATIENT ),
    USER_MOVE_RESPONDER( "UMR", 0, 0, EntityType.RESPONDER ),
    USER_SET_TRIAGE( "UST", 0, 1, null ),
    VERIFY_RESPONDER( "VFA", 1, 13, EntityType.RESPONDER );
    /**
     * The entity code must fit in the low byte of the composite code.
     */
    private static int checkCode( final int code ) {
        if( ( code < 0 ) || ( 255 < code ) ) {
            throw new IllegalArgumentException( "Invalid code value." );
        }
        return code;
    }
    /**
     * The layout is bits 16-23 for history type, 8-15 for source, and 0-7 for the entity code,
     * with 255 meaning no entity. For example, USER_SET_TRIAGE is 1<<16 | 0<<8 | 255 = 0x0100FF.
     */
    private static int computeCompositeCode( final int historyType, final int eventSource, final EntityType entityType ) {
        switch( historyType ) {
            case 0:
            case 1:
            case 2:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                break;
            default:
                throw new IllegalArgumentException( "Invalid history type." );
        }
        switch( eventSource ) {
            case 0:
            case 1:
                break;
            default:
                throw new IllegalArgumentException( "Invalid incident log source." );
        }
        final int code = ( null != entityType ) ? checkCode( entityType.getCode() ) : 255;
        return historyType << 16 | eventSource << 8 | code;
    }
    /**
     * Gets the composite event type for a known integer value.
     * @param value the integer value for which the matching event type will be returned.
     * @return the event type for the integer value, or NONE if there is no match.
     */
    @NonNull
    public static HistoryEventType fromInt( final int value ) {
        // This is a linear scan over all constants. An unmatched value and NONE's own code both
        // return NONE.
        for( final HistoryEventType type : values() ) {
            if( type.compositeCode == value ) {
                return type;
            }
        }
        return NONE;
    }
    /**
     * Gets the composite event type for the arguments.
     * @param historyType must be one of the following: <ul><li>0 - Move</li><li>1 - Triage</li><li>2 - Add</li><li>9 - Edit</li><li>10</li><li>11</li><li>12 - Location</li><li>13 - Verify</li></ul>
     * @param eventSource must be 0 (user), or 1 (device)
     * @param entityType the entity type, or null for none
     * @return the composite history event type equivalent to the arguments.
     * @throws IllegalArgumentException if no composite type has been defined equivalent to the arguments or if the arguments are not valid values.
     */
    @NonNull
    public static HistoryEventType getCompositeType( final int historyType, final int eventSource, final EntityType entityType ) {
        final int compositeCode = computeCompositeCode( historyType, eventSource, entityType );
        // Unlike fromInt, an unmatched combination throws instead of returning NONE.
        for( final HistoryEventType type : values() ) {
            if( type.compositeCode == compositeCode ) {
                return type;
            }
        }
        throw new IllegalArgumentException( "The arguments do not match a known composite event type." );
    }
    /**
     * NONE is passed to the lookup as its default.
     */
    private static final EnumLookup< HistoryEventType > SCONVERTER = new EnumLookup<>( NONE );
    private final int compositeCode;
    final String code;
    @NonNull
    public static EnumLookup< HistoryEventType > getStringConverter() {
        return SCONVERTER;
    }
    /**
     * NONE's code is empty and all three bytes are 255, which getHistoryType and getEventSource
     * both reject.
     */
    HistoryEventType() {
        code = "";
        compositeCode = 0x00FFFFFF; // history type = 255, source = 255, entity type = 255
    }
    /**
     * The argument order is source before history type, the reverse of computeCompositeCode.
     * ("DEP", 1, 9, ...) means device source, history type 9.
     */
    HistoryEventType( final String code, final int eventSource, final int historyType, final EntityType entityType ) {
        this.compositeCode = computeCompositeCode( historyType, eventSource, entityType );
        this.code = code;
    }
    /**
     * Gets the String value for this instance for web service communications.
     *
     * @return the code for the instance.
     */
    @NonNull
    @Override
    public String convertToString() {
        return this.code;
    }
    @Nullable
    public EntityType getEntityType() {
        try {
            // Any code that EntityType rejects, including the 255 "no entity" marker if rejected,
            // gives null.
            return EntityType.checkCode( this.compositeCode & 0x000000FF );
        } catch( final IllegalArgumentException ignored ) {
            return null;
        }
    }
    public int getEventSource() {
        // Decodes the middle byte. Only 0 and 1 are accepted, so NONE (255) throws.
        final int eventSource = ( this.compositeCode >> 8 ) & 0x000000FF;
        switch( eventSource ) {
            case 0:
            case 1:
                break;
            default:
                throw new IllegalArgumentException( "Invalid incident log source." );
        }
        return eventSource;
    }
    public int getHistoryType() {
        // Decodes the top byte using the same whitelist as computeCompositeCode.
        final int historyType = ( this.compositeCode >> 16 ) & 0x000000FF;
        switch( historyType ) {
            case 0:
            case 1:
            case 2:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                break;
            default:
                throw new IllegalArgumentException( "Invalid history type." );
        }
        return historyType;
    }
}
