/*
 * Contract for building incident list requests: configure fills a request-content builder, and
 * createRequest turns start content into a request.
 */
package com.belrivia.ui.viewmodel;

import com.belrivia.web.data.IncidentListRequest;
import com.belrivia.web.data.ListRequestContent;

public interface ListRequestFactory {

    void configure(ListRequestContent.Builder builder);

    IncidentListRequest createRequest(ListRequestContent start);
}
