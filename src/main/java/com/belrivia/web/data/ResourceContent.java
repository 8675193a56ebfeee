/*
 * Abstract entity content that adds a normalized identity code to EntityContent. The two
 * type-based constructors leave the code EMPTY. The builder constructor copies the code from the
 * builder, whose setIdentityCode normalizes the raw string through NormalizedString.Factory. The
 * content and its builder both expose the code as a plain string.
 */
package com.belrivia.web.data;

import app.values.NormalizedString;

import com.belrivia.util.EntityType;

/**
 * Base class for resource content that carries an identity code.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ResourceContent extends EntityContent
{
	private final NormalizedString identityCode;

	public ResourceContent(EntityType type)
	{
		super(type);
		this.identityCode = NormalizedString.EMPTY;
	}

	@Override
	public final String getIdentityCode() { return identityCode.getValue(); }

	// Passes false as the third EntityContent argument; the identity code still starts empty.
	public ResourceContent(EntityType type, long returnId)
	{
		super(type, returnId, false);
		this.identityCode = NormalizedString.EMPTY;
	}

	public ResourceContent(Builder<?> builder)
	{
		super(builder);
		this.identityCode = builder.identityCode;
	}

	public static abstract class Builder<T extends ResourceContent>
		extends EntityContent.Builder<T>
	{
		private NormalizedString identityCode = NormalizedString.EMPTY;

		@Override
		public String getIdentityCode() { return identityCode.getValue(); }

		public Builder(EntityType type)
		{
			super(type, false);
		}

		/**
		 * Each call replaces the earlier code.
		 */
		public Builder<T> setIdentityCode(String identityCode) { this.identityCode = NormalizedString.Factory.fromString(identityCode); return this; }
	}
}
