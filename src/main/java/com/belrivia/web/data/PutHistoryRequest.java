/*
 * Passes the fixed string ICS/History and the content to AbstractHistoryRequest.
 */
package com.belrivia.web.data;

@SuppressWarnings("WeakerAccess")
public final class PutHistoryRequest extends AbstractHistoryRequest
{
	public PutHistoryRequest(RequestContent content)
	{
		super("ICS/History", content);
	}
}
