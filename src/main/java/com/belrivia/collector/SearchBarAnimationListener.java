package com.belrivia.collector;

import android.animation.Animator;
import android.view.View;

import app.ui.VisibilityAnimatorListener;

/**
 * A {@link VisibilityAnimatorListener} that also selects and focuses
 * the title bar's text field when the animation ends with
 * {@code visible} set to {@code false}.
 */
final class SearchBarAnimationListener extends VisibilityAnimatorListener {

	private final CollectionFragment.TitleBar searchHolder;

	SearchBarAnimationListener(CollectionFragment.TitleBar searchHolder, View... views) {
		super(views);
		this.searchHolder = searchHolder;
	}

	@Override
	public void applyVisibility(Animator animator, boolean visible) {

		super.applyVisibility(animator, visible);

		// Once the views are hidden, the title text is selected and focused, ready for new input.
		if (!visible) {
			CollectionFragment.TitleBar holder = this.searchHolder;
			holder.titleEdit.selectAll();
			holder.titleEdit.requestFocus();
		}
	}
}
