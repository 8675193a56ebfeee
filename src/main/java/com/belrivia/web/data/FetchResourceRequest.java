/*
 * Builds POST JSON requests that fetch a single resource record (equipment, responder, personal
 * data or team) and pair each with the response wrapper class that JsonRequest decodes into. Each
 * public factory picks an action path and a wrapper class, then goes through one of two private
 * helpers. The helpers differ only in which URL builder resolves the path: buildInterTraxSvcUrl
 * for the two incident variants and buildResourceMgrSvcUrl for the rest. The private constructor
 * keeps every instance on these factories.
 */
package com.belrivia.web.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrivia.web.WebUtilsKt;

import java.net.URL;

public final class FetchResourceRequest<O, R extends JsonResponse<O>> extends JsonRequest< ResourceRequestContent, O, R > {
    private FetchResourceRequest( final URL serviceUrl, @Nullable final ResourceRequestContent content, @NonNull final Class<? extends R> responseClass ) {
        super( serviceUrl, content, responseClass );
    }

    public static FetchResourceRequest< ResourceEquipment, EquipmentResponse > forIncidentEquipment( @NonNull final ResourceRequestContent content ) {
        return forIncidentService( "Equipment/Detail", content, EquipmentResponse.class );
    }
    public static FetchResourceRequest< ResourceResponder, ResponderResponse > forIncidentResponder( @NonNull final ResourceRequestContent content ) {
        return forIncidentService( "Responder/Detail", content, ResponderResponse.class );
    }
    /**
     * Output is inferred from the JsonResponse bound on Wrapper, so the compiler checks that each
     * action's wrapper class matches the payload type the factory declares.
     */
    private static < Output, Wrapper extends JsonResponse< Output > > FetchResourceRequest< Output, Wrapper > forIncidentService( final String action, @NonNull final ResourceRequestContent content, final Class< ? extends Wrapper > responseClass ) {
        return new FetchResourceRequest<>( WebUtilsKt.buildInterTraxSvcUrl( action ), content, responseClass );
    }
    public static FetchResourceRequest< ResourceEquipment, EquipmentResponse > forResourceEquipment( @NonNull final ResourceRequestContent content ) {
        return forResourceService( "Equipment/", content, EquipmentResponse.class );
    }
    public static FetchResourceRequest< ResourceResponder, ResponderResponse > forResourceIdentity() {
        return forResourceService( "Responder/Me", null, ResponderResponse.class );
    }
    /**
     * The return type uses a wildcard wrapper rather than naming PersonalResponse, but
     * PersonalResponse is still the class passed for decoding.
     */
    public static FetchResourceRequest< ResourcePersonalData, ? extends JsonResponse< ResourcePersonalData > > forResourceIdentityPersonalData() {
        return forResourceService( "Responder/Personal/Me", null, PersonalResponse.class );
    }
    public static FetchResourceRequest< ResourcePersonalData, ? extends JsonResponse< ResourcePersonalData > > forResourcePersonalData( @NonNull final ResourceRequestContent content ) {
        return forResourceService( "Responder/Personal", content, PersonalResponse.class );
    }
    public static FetchResourceRequest< ResourceResponder, ResponderResponse > forResourceResponder( @NonNull final ResourceRequestContent content ) {
        return forResourceService( "Responder/", content, ResponderResponse.class );
    }
    private static < Output, Wrapper extends JsonResponse< Output > > FetchResourceRequest< Output, Wrapper > forResourceService( final String action, @Nullable final ResourceRequestContent content, final Class< ? extends Wrapper > responseClass ) {
        return new FetchResourceRequest<>( WebUtilsKt.buildResourceMgrSvcUrl( action ), content, responseClass );
    }
    public static FetchResourceRequest< ResourceTeam, TeamResponse > forResourceTeam( @NonNull final ResourceRequestContent content ) {
        return forResourceService( "Company/", content, TeamResponse.class );
    }
    /**
     * Every variant uses POST, including the identity fetches that send no content.
     */
    @Override
    public String getHttpMethod() {
        return "POST";
    }
    /**
     * These empty subclasses give each payload a concrete Class to pass as responseClass. A
     * generic JsonResponse<O> has no distinct runtime class, because its type argument is erased.
     */
    public static final class EquipmentResponse extends JsonResponse< ResourceEquipment > {}
    public static final class PersonalResponse extends JsonResponse< ResourcePersonalData > {}
    public static final class ResponderResponse extends JsonResponse< ResourceResponder > {}
    public static final class TeamResponse extends JsonResponse< ResourceTeam > {}
}
