package com.belrivia.ui;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * One action that FabAwareScrollingViewBehavior applies to each floating action button it finds.
 */
public interface FabCallback {
    void h(FloatingActionButton fab);
}
