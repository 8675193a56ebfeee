package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;

/**
 * A request for to retrieve the organization permissions of the logged-on user.
 */
public final class OrganizationPermissionsRequest extends com.belrivia.web.data.JsonRequest<Void, com.belrivia.web.data.OrganizationPermissions, com.belrivia.web.data.OrganizationPermissionsRequest.Response> {

    /**
     * The response produced for a successful request.
     */
    public static final class Response extends JsonResponse<com.belrivia.web.data.OrganizationPermissions> { }

    public OrganizationPermissionsRequest(boolean mobile) {
        // Mobile callers use the "Mobile" variant of the path. The null argument means the request
        // has no body.
        super(WebUtilsKt.buildInterTraxSvcUrl(mobile ? "Incident/Organizations/Mobile" : "Incident/Organizations"), null, Response.class);
    }
}
