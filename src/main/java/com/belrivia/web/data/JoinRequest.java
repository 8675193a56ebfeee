package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;

import java.math.BigDecimal;
import java.util.UUID;

public final class JoinRequest extends JsonRequest<EntityRequestContent, IncidentCountsContent, IncidentCountsRequest.Response>
{
	public static final class Content extends EntityRequestContent
	{
		private final BigDecimal latitude;
		private final BigDecimal longitude;

		/**
		 * Identifies the incident by numeric ID; the UUID overload identifies it by unique ID
		 * instead.
		 */
		public Content(final long id, final BigDecimal latitude, final BigDecimal longitude)
		{
			super(id);

			// They have to set both latitude and longitude,
			// or leave them both blank to set them both to null.
			if (latitude != null && longitude != null)
			{
				this.latitude = latitude;
				this.longitude = longitude;
			}
			else
			{
				this.latitude = null;
				this.longitude = null;
			}
		}

		public Content(final UUID uniqueId, final BigDecimal latitude, final BigDecimal longitude)
		{
			super(uniqueId);

			// They have to set both latitude and longitude,
			// or leave them both blank to set them both to null.
			if (latitude != null && longitude != null)
			{
				this.latitude = latitude;
				this.longitude = longitude;
			}
			else
			{
				this.latitude = null;
				this.longitude = null;
			}
		}
	}

	public JoinRequest(final long id, final BigDecimal latitude, final BigDecimal longitude)
	{
		this(new Content(id, latitude, longitude));
	}

	public JoinRequest(final UUID uniqueId, final BigDecimal latitude, final BigDecimal longitude)
	{
		this(new Content(uniqueId, latitude, longitude));
	}

	private JoinRequest(final EntityRequestContent content)
	{
		// Reuses IncidentCountsRequest.Response, so a join reply has the same shape as a counts
		// reply.
		super(WebUtilsKt.buildInterTraxSvcUrl("Incident/Join"), content, IncidentCountsRequest.Response.class);
	}

	/**
	 * This endpoint is sent with PUT rather than the method inherited from JsonRequest.
	 */
	@Override
	public String getHttpMethod()
	{
		return "PUT";
	}
}
