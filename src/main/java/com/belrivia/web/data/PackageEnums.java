package com.belrivia.web.data;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A structure to group related source-only enumeration constants.
 */
final class PackageEnums {

    /**
     * The treatment code for an included, currently assigned entity.
     */
    static final int TREATMENT_CODE_INCLUDED_ASSIGNED_CURRENT = 0;

    /**
     * The treatment code for an entity that is not included.
     */
    static final int TREATMENT_CODE_NOT_INCLUDED = 2;

    /**
     * The node type for an assignment.
     */
    static final String ENTITY_NODE_TYPE_ASSIGNMENT = "Assignment";

    /**
     * The node type for equipment.
     */
    static final String ENTITY_NODE_TYPE_EQUIPMENT = "Equipment";

    /**
     * The node type for a patient.
     */
    static final String ENTITY_NODE_TYPE_PATIENT = "Patient";

    /**
     * The node type for a responder.
     */
    static final String ENTITY_NODE_TYPE_RESPONDER = "Responder";

    /**
     * The node type for a team.
     */
    static final String ENTITY_NODE_TYPE_TEAM = "Company";

    /**
     * The value for an unspecified node type.
     */
    static final String ENTITY_NODE_TYPE_UNKNOWN = "";

    /**
     * The verification status is not verified.
     */
    static final String VERIFICATION_STATUS_UNVERIFIED = "";

    /**
     * The verification status is valid.
     */
    static final String VERIFICATION_STATUS_VALID = "Valid";

    /**
     * The verification status carries a warning.
     */
    static final String VERIFICATION_STATUS_WARN = "Warn";

    /**
     * The verification status is blocking.
     */
    static final String VERIFICATION_STATUS_BLOCK = "Block";

    /**
     * Converts a status string to an integer code.
     *
     * @param status Value, case-insensitive.
     * @return 1 for valid, 2 for warn, 3 for block, or 0 when unverified.
     */
    public static int getVerificationStatus(String status) {

        // Null and empty strings both give 0 (unverified) without any comparison.
        if (status != null && !status.isEmpty()) {

            // Matching ignores case, so "valid" and "VALID" both give 1. Strings that match
            // nothing give 0.
            if (VERIFICATION_STATUS_VALID.equalsIgnoreCase(status)) {
                return 1;
            } else if (VERIFICATION_STATUS_WARN.equalsIgnoreCase(status)) {
                return 2;
            } else if (VERIFICATION_STATUS_BLOCK.equalsIgnoreCase(status)) {
                return 3;
            }
        }

        return 0;
    }

    /**
     * Converts a status code to a string.
     *
     * @param status A status code.
     * @return The name of the verification status.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getVerificationStatusName(int status) {

        // Inverse of getVerificationStatus. Any code other than 1 to 3, including 0, gives the
        // unverified empty string. For example, "warn" gives 2, and 2 gives back "Warn".
        switch (status) {

            case 1:
                return VERIFICATION_STATUS_VALID;

            case 2:
                return VERIFICATION_STATUS_WARN;

            case 3:
                return VERIFICATION_STATUS_BLOCK;

            default:
                return VERIFICATION_STATUS_UNVERIFIED;
        }
    }


    /**
     * Holds only constants and static helpers, so it is not instantiable.
     */
    private PackageEnums() { }

    /**
     * An enumeration of the values that identify the type of an InterTrax entity.
     */
    @StringDef({
        // Source retention means lint checks these values but the annotation is absent at runtime.
        ENTITY_NODE_TYPE_ASSIGNMENT,
        ENTITY_NODE_TYPE_EQUIPMENT,
        ENTITY_NODE_TYPE_PATIENT,
        ENTITY_NODE_TYPE_RESPONDER,
        ENTITY_NODE_TYPE_TEAM,
        ENTITY_NODE_TYPE_UNKNOWN,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EntityNodeType { }

    /**
     * An enumeration of the values used to classify treatment codes.
     */
    @IntDef({
        // The members are 0 and 2; 1 is not a declared treatment code.
        TREATMENT_CODE_INCLUDED_ASSIGNED_CURRENT,
        TREATMENT_CODE_NOT_INCLUDED,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TreatmentCode { }
}
