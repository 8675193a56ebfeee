package com.belrivia.web.data;

/**
 * A request used to record a check-out.
 */
public final class CheckOutRequest extends AbstractHistoryRequest {

    public CheckOutRequest(final RequestContent content) {
        // Endpoint path for check-outs, sent with the caller's request content.
        super("ICS/History/Mobile/CheckOut", content);
    }

}
