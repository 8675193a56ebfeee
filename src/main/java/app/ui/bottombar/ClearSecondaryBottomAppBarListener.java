package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * This animator listener clears another animator tracked by
 * the bottom app bar when its animation ends.
 */
public final class ClearSecondaryBottomAppBarListener extends AnimatorListenerAdapter
{
	public final BottomAppBar bottomAppBar;

	public ClearSecondaryBottomAppBarListener(BottomAppBar bottomAppBar)
	{
		this.bottomAppBar = bottomAppBar;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		// Android also reports the end of a cancelled animator, so the field is cleared either
		// way.
		bottomAppBar.b0_3 = null;
	}
}
