package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Unless its animation was cancelled, this animator listener translates the action
 * menu view when the animation ends. With mode 1 and the translation flag set, the
 * menu is moved next to the bar's children whose layout gravity is start, taking the
 * layout direction into account; otherwise its translation is reset.
 */
public final class TranslationAnimationListener extends AnimatorListenerAdapter
{
	public final BottomAppBar bottomAppBar;

	public final ActionMenuView menuView;

	public final int mode;

	public final boolean animateTranslation;

	public boolean cancelled;

	public TranslationAnimationListener(
		BottomAppBar bottomAppBar,
		ActionMenuView menuView,
		int mode,
		boolean animateTranslation)
	{
		this.bottomAppBar = bottomAppBar;
		this.menuView = menuView;
		this.mode = mode;
		this.animateTranslation = animateTranslation;
	}

	@Override
	public void onAnimationCancel(Animator animation)
	{
		// Android calls onAnimationEnd after a cancel too, so this flag is what keeps the menu
		// from moving.
		cancelled = true;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		if (cancelled) return;

		int hiddenOffset = 0;
		final BottomAppBar bar = bottomAppBar;
		if (mode == 1)
		{
			boolean isRtl = ViewCompat.getLayoutDirection(bar) == View.LAYOUT_DIRECTION_RTL;
			if (isRtl) hiddenOffset = bar.getMeasuredWidth();
			for (int i = 0; i < bar.getChildCount(); i++)
			{
				View view = bar.getChildAt(i);
				if (view.getLayoutParams() instanceof Toolbar.LayoutParams &&
					(((Toolbar.LayoutParams) view.getLayoutParams()).gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START)
				{
					// Keeps the farthest edge among start-gravity children; it stays at the bar's
					// far edge (0, or its width in RTL) when none match.
					hiddenOffset = isRtl
						? Math.min(hiddenOffset, view.getLeft())
						: Math.max(hiddenOffset, view.getRight());
				}
			}

			// Turns the edge into a shift from the menu's current spot, e.g. edge 120 with menu
			// left 300 gives -180.
			hiddenOffset -= isRtl
				? menuView.getRight()
				: menuView.getLeft();
		}

		// Any mode other than 1, or mode 1 without the flag, resets the translation to 0.
		menuView.setTranslationX(
			(mode == 1 && animateTranslation)
				? hiddenOffset
				: 0);
	}
}
