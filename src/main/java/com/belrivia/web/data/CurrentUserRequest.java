/*
 * Requests the signed-in user's details from the resource manager service and maps the JSON reply
 * into UserDetail, which carries the user's IDs, organization, display name and validation
 * settings. The request sends no body and uses POST rather than the base method.
 */
package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;

import app.immutable.ImmutableList;
import com.google.gson.annotations.SerializedName;

/**
 * A request used to obtain the current user's details from the server.
 */
public final class CurrentUserRequest extends JsonRequest<Void, CurrentUserRequest.UserDetail, CurrentUserRequest.Response> {

    public CurrentUserRequest() {
        // A null content means no request body; Response.class is the reply type handed to the
        // base request.
        super(WebUtilsKt.buildResourceMgrSvcUrl("Security/Users/Me/Mobile"), null, Response.class);
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    public static final class Response extends JsonResponse<UserDetail> {}

    public static final class UserDetail {

        @SerializedName("PK")
        private final NumericId id;
        @SerializedName("ResponderPK")
        private final NumericId responderId;
        private final ImmutableList<ValidationSetting> validationSettings;
        private final OrganizationContent organization;
        private final String fullName;

        /**
         * These defaults stand whenever the reply omits a field; Gson sets the final fields
         * through reflection for keys that are present.
         */
        public UserDetail() {
            id = NumericId.empty();
            responderId = NumericId.empty();
            // An unchecked cast of the shared untyped empty list. The organization below stays
            // null when absent, so callers of getOrganization must handle null.
            validationSettings = (ImmutableList<ValidationSetting>) ImmutableList.EMPTY;
            organization = null;
            fullName = "";
        }

        public String getDisplayName() {
            return fullName;
        }

        public NumericId getId() {
            return id;
        }

        public OrganizationContent getOrganization() {
            return organization;
        }

        public NumericId getResponderId() {
            return responderId;
        }

        public ImmutableList<ValidationSetting> getValidationSettings() {
            return validationSettings;
        }

    }

    public static final class ValidationSetting {

        /**
         * The JSON key "Setting" fills key; value keeps its own field name.
         */
        @SerializedName("Setting")
        public final String key;
        public final String value;

        public ValidationSetting() {
            key = "";
            value = "";
        }
    }

}
