/*
 * Token-refresh screen on TagRefreshTokenViewModel; after the superclass constructor runs, it
 * overwrites the inherited authTokenType and accountType fields.
 */
package com.belrivia.collector.accounts;

import com.belrivia.auth.ActivityRefreshToken;
import com.belrivia.collector.R;

public final class ActivityRefreshTagToken extends ActivityRefreshToken<TagRefreshTokenViewModel> {
	public ActivityRefreshTagToken() {
		super(TagRefreshTokenViewModel.class, R.string.refreshTokenTitle);

		authTokenType = "";
		accountType = "";
	}
}
