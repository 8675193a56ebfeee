/*
 * Contract that exposes a URI and returns an immutable incident list for a given long reference.
 */
package com.belrivia.ui.viewmodel;

import android.net.Uri;

import app.immutable.ImmutableList;

import com.belrivia.util.providers.Incident;

public interface QualificationSource {
    Uri getUri();

    ImmutableList<Incident> getQualification(long reference);
}
