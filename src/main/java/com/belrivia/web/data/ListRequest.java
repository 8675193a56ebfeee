/*
 * Base for requests that send ListRequestContent and receive an ImmutableList; the nested Response
 * base starts its data as the shared empty list instead of null.
 */
package com.belrivia.web.data;

import java.net.URL;

import app.immutable.ImmutableList;

public abstract class ListRequest<O, R extends JsonResponse<ImmutableList<O>>> extends JsonRequest<ListRequestContent, ImmutableList<O>, R>
{
	public abstract static class Response<T> extends JsonResponse<ImmutableList<T>>
	{
		public Response()
		{
			super((ImmutableList<T>) ImmutableList.EMPTY);
		}
	}

	public ListRequest(final URL url, final ListRequestContent content, final Class<? extends R> responseClass)
	{
		super(url, content, responseClass);
	}
}
