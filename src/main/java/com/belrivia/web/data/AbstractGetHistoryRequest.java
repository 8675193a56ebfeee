package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;

/**
 * A data contract used to get history content from the InterTrax service.
 */
public abstract class AbstractGetHistoryRequest<In extends EntityRequestContent> extends JsonRequest<In, HistoryResponseContent, AbstractGetHistoryRequest.Response> {

    public AbstractGetHistoryRequest(final String path, final In content) {
        // The path is resolved against the InterTrax service base URL, and the response is read
        // into the nested Response type.
        super(WebUtilsKt.buildInterTraxSvcUrl(path), content, Response.class);
    }

    public static final class Response extends JsonResponse<HistoryResponseContent> {}

}
