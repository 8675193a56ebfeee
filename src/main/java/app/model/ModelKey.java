package app.model;

import com.google.android.gms.internal.mlkit_common.z_2;
import com.google.mlkit.common.sdkinternal.model.BaseModel;

import java.util.Arrays;
import java.util.EnumMap;

import app.util.ObjectUtil;

/**
 * Keys compare and hash through final methods, so subclasses cannot change equality. The static
 * block builds two enum maps and keeps neither.
 */
public abstract class ModelKey {
    static {
        new EnumMap<>(BaseModel.class);
        new EnumMap<>(BaseModel.class);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ModelKey)) {
            return false;
        }
        return ((ObjectUtil.equal(null, null) && ObjectUtil.equal(null, null)) && ObjectUtil.equal(null, null));
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{null, null, null});
    }

    @Override
    public final String toString() {
        z_2 helper = new z_2();
        helper.a("modelName");
        helper.a("baseModel");
        helper.a("modelType");
        // The text lists the three field names only.
        return helper.toString();
    }
}
