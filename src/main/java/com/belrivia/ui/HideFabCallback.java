package com.belrivia.ui;

import androidx.activity.result.c_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds no state of its own. The behavior keeps one instance in hideFab.
 */
public final class HideFabCallback extends c_2 {

    public HideFabCallback() {
        super(0);
    }

    @Override public void h(FloatingActionButton fab) {
        fab.o(true);
    }
}
