package com.belrivia.web.data;

/**
 * A request used to record a check-in.
 */
public final class CheckInRequest extends AbstractHistoryRequest {

    public CheckInRequest(final RequestContent content) {
        // Endpoint path for check-ins, sent with the caller's request content.
        super("ICS/History/Mobile/CheckIn", content);
    }

}
