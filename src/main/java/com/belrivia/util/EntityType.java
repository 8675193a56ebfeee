package com.belrivia.util;

/**
 * Kinds of entity the app stores; the code is what the database, parcels and tags hold.
 */
public enum EntityType {
    ASSIGNMENT(1),
    EQUIPMENT(2),
    ORGANIZATION(3),
    PATIENT(4),
    RESPONDER(5),
    TEAM(6),
    CIVILIAN(7);

    private final int code;

    EntityType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the type with the code, or null for an unknown code
     */
    public static EntityType fromCode(int code) {
        for (EntityType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

    /**
     * @throws IllegalArgumentException for an unknown code
     */
    public static EntityType checkCode(int code) {
        EntityType type = fromCode(code);
        if (type == null) {
            throw new IllegalArgumentException("Unknown entity type code " + code);
        }
        return type;
    }
}
