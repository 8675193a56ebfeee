package app.ui

import android.animation.Animator
import android.view.View

/**
 * Implementation of [Animator.AnimatorListener] that can be used to hide views when an animation
 * ends without having been cancelled.
 *
 * @param views The views that will be hidden when the animation finishes.
 */
@Suppress("LeakingThis", "MemberVisibilityCanBePrivate")
open class VisibilityAnimatorListener(vararg views: View) : Animator.AnimatorListener {
    private val visibility = View.GONE
    private val views = arrayOf(*views)
    private var cancelled = false

    init {
        // At least one view is required.
        require(this.views.isNotEmpty()) { "no views provided" }
    }

    /**
     * A cancelled animation passes true as reverse, so the views keep their visibility.
     */
    final override fun onAnimationEnd(animation: Animator) = applyVisibility(animation, cancelled)

    final override fun onAnimationRepeat(animation: Animator) {}

    /**
     * Reset on each start so a cancellation from an earlier run of a reused listener does not
     * block hiding.
     */
    final override fun onAnimationStart(animation: Animator) {
        cancelled = false
    }

    final override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    final override fun onAnimationEnd(animation: Animator, isReverse: Boolean) = applyVisibility(animation, cancelled)

    open fun applyVisibility(animation: Animator, reverse: Boolean) {
        if (!reverse) for (view in views) view.visibility = visibility
    }
}
