/*
 * Builds POST requests to the resource manager service for equipment or responder updates. Each
 * request is paired with its response type, so the JSON body parses into UpdatedEquipmentContent
 * or UpdatedResponderContent. The private constructor turns the relative path into a full URL,
 * which leaves the factory methods as the only way to create a request. The equipment and
 * responder factories filter by a record key and a last-update time taken from EntitySyncData.
 */
package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;
import com.belrivia.web.sync.EntitySyncData;

import java.util.Date;

/**
 * Requests data for newly updated resources.
 */
public final class UpdatedResourceRequest<O, R extends JsonResponse<O>> extends JsonRequest<ListRequestContent, O, R>
{
    private UpdatedResourceRequest(String serviceUrl, ListRequestContent content, Class<? extends R> responseType)
    {
        super(WebUtilsKt.buildResourceMgrSvcUrl(serviceUrl), content, responseType);
    }

    /**
     * Asks for the record whose PK equals the synced entity's id and whose LastUpdate is later
     * than the stored version. new Date reads that version as epoch milliseconds.
     */
    private static ListRequestContent buildRequestContent(EntitySyncData data)
    {
        long pk = data.getRequestContent().getId().getAsLong();
        Date version = new Date(data.getVersion());
        return new ListRequestContent.Builder()
            .addFilters(Filter.create("PK", "EQ", pk))
            .addFilters(Filter.create("LastUpdate", "GT", version))
            .build();
    }

    public static UpdatedResourceRequest<UpdatedEquipmentContent, EquipmentResponse> forEquipment(
        EntitySyncData data)
    {
        return new UpdatedResourceRequest<>(
            "Equipment/Updated", buildRequestContent(data), EquipmentResponse.class);
    }

    public static UpdatedResourceRequest<UpdatedResponderContent, ResponderResponse> forIdentity()
    {
        // Sends no filter content, unlike forEquipment and forResponder.
        return new UpdatedResourceRequest<>(
            "Responder/Me/Updated", null, ResponderResponse.class);
    }

    public static UpdatedResourceRequest<UpdatedResponderContent, ResponderResponse> forResponder(
        EntitySyncData data)
    {
        return new UpdatedResourceRequest<>(
            "Responder/Updated", buildRequestContent(data), ResponderResponse.class);
    }

    @Override
    public String getHttpMethod()
    {
        return "POST";
    }

    public static final class EquipmentResponse extends JsonResponse<UpdatedEquipmentContent>
    {
    }

    public static final class ResponderResponse extends JsonResponse<UpdatedResponderContent>
    {
    }
}
