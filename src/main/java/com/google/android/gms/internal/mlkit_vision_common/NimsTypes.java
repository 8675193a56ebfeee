package com.google.android.gms.internal.mlkit_vision_common;

import android.content.res.Resources;
import android.util.SparseArray;

import com.belrivia.collector.R;

/**
 * The app's NIMS type names, read from resources.
 */
public final class NimsTypes {

    private NimsTypes() {
    }

    /**
     * @return NIMS type code to its display name
     */
    public static SparseArray<String> names(Resources resources) {
        int[] codes = resources.getIntArray(R.array.nims_type_codes);
        String[] names = resources.getStringArray(R.array.nims_type_names);
        SparseArray<String> result = new SparseArray<>(codes.length);
        for (int i = 0; i < codes.length && i < names.length; i++) {
            result.put(codes[i], names[i]);
        }
        return result;
    }
}
