/*
 * Callback that shows each floating action button passed to it by applyToFabs.
 */
package com.belrivia.ui;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ShowFabCallback implements FabCallback {

    @Override public void h(FloatingActionButton fab) {
        fab.show();
    }
}
