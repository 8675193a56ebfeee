/*
 * Hides floating action buttons while content in a coordinator layout scrolls forward, and shows
 * them again when it scrolls back, on top of the inherited app-bar scrolling behavior.
 * layoutDependsOn marks app bars, buttons, and view groups with a button as a direct child as
 * dependencies. The coordinator then returns those views from getDependencies, which applyToFabs
 * walks. onStartNestedScroll accepts vertical scrolls so that onNestedScroll is reached, and
 * onNestedScroll picks the hide or show callback from the sign of the consumed vertical distance.
 */
package com.belrivia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public final class FabAwareScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * Both callbacks have no fields, so each is created once per behavior and reused for every
     * scroll event.
     */
    public final ShowFabCallback showFab = new ShowFabCallback();
    public final HideFabCallback hideFab = new HideFabCallback();

    //--------------------------------------------------------------------------

    public FabAwareScrollingViewBehavior() {
        super();
    }

    public FabAwareScrollingViewBehavior(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    //--------------------------------------------------------------------------

    @Override public void onNestedScroll(
        CoordinatorLayout coordinatorLayout,
        View child,
        View target,
        int dxConsumed,
        int dyConsumed,
        int dxUnconsumed,
        int dyUnconsumed,
        int type)
    {
        super.onNestedScroll(
            coordinatorLayout,
            child,
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            type
        );

        // A scroll with zero vertical consumption reaches neither callback. Scrolling the content
        // up (dy > 0) moves the buttons out of the way; scrolling back brings them back.
        if(dyConsumed > 0) {
            applyToFabs(hideFab, coordinatorLayout, child);
        } else if(dyConsumed < 0) {
            applyToFabs(showFab, coordinatorLayout, child);
        }
    }

    @Override public boolean onStartNestedScroll(
        CoordinatorLayout coordinatorLayout,
        View child,
        View directTargetChild,
        View target,
        int nestedScrollAxes,
        int flags)
    {
        // Any scroll on the vertical axis alone is accepted, so onNestedScroll receives it even if
        // the superclass would decline. A value with both axes set is not equal to this and goes
        // to the superclass.
        return (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL) ||
            super.onStartNestedScroll(
                coordinatorLayout,
                child,
                directTargetChild,
                target,
                nestedScrollAxes,
                flags);
    }

    //--------------------------------------------------------------------------

    public static void applyToFabs(
        FabCallback f,
        CoordinatorLayout coordinatorLayout,
        View view)
    {
        // Only views that layoutDependsOn accepted for this view come back here, so a button
        // elsewhere in the layout is never reached. Group children are searched one level deep,
        // and a button nested inside a child group is skipped.
        List<View> dependencies = coordinatorLayout.getDependencies(view);

        for(View dependency : dependencies) {
            if(dependency instanceof FloatingActionButton) {
                FloatingActionButton fab = (FloatingActionButton) dependency;
                f.h(fab);
            } else if(dependency instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) dependency;
                int count = g.getChildCount();
                for(int i = 0; i < count; ++i) {
                    View member = g.getChildAt(i);
                    if(member instanceof FloatingActionButton) {
                        FloatingActionButton fab = (FloatingActionButton) member;
                        f.h(fab);
                    }
                }
            }
        }
    }

    /**
     * Accepting a group with a direct button child is what lets applyToFabs find buttons inside
     * it. A group whose button sits two levels down returns false unless it is an app bar.
     */
    @Override public boolean layoutDependsOn(CoordinatorLayout parent, View dependent, View dependency) {
        if(dependency instanceof AppBarLayout ||
            dependency instanceof FloatingActionButton)
        {
            return true;
        } else if(dependency instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) dependency;
            int count = g.getChildCount();

            for(int i = 0; i < count; ++i) {
                View child = g.getChildAt(i);

                if(child instanceof FloatingActionButton) {
                    return true;
                }
            }
        }

        return false;
    }
}
