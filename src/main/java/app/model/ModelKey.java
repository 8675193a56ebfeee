/*
 * A value key over a model name, a BaseModel and a model-type object. equals compares the three
 * fields pairwise through ObjectUtil.equal, and hashCode hashes the same three fields with
 * Arrays.hashCode, so equal keys produce the same hash and can serve as map keys. equals accepts
 * any ModelKey instance, so two different subclasses holding the same three values compare equal.
 */
package app.model;

import com.google.android.gms.internal.mlkit_common.z_2;
import com.google.mlkit.common.sdkinternal.model.BaseModel;

import java.util.Arrays;
import java.util.EnumMap;

import app.util.ObjectUtil;

public abstract class ModelKey {
    static {
        new EnumMap<>(BaseModel.class);
        new EnumMap<>(BaseModel.class);
    }

    private final String modelName;
    private final BaseModel baseModel;
    private final Object modelType;

    protected ModelKey(String modelName, BaseModel baseModel, Object modelType) {
        this.modelName = modelName;
        this.baseModel = baseModel;
        this.modelType = modelType;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ModelKey)) {
            return false;
        }
        ModelKey other = (ModelKey) obj;
        return ((ObjectUtil.equal(modelName, other.modelName) && ObjectUtil.equal(baseModel, other.baseModel)) && ObjectUtil.equal(modelType, other.modelType));
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{modelName, baseModel, modelType});
    }

    @Override
    public final String toString() {
        z_2 helper = new z_2();
        helper.a("modelName");
        helper.a("baseModel");
        helper.a("modelType");
        return helper.toString();
    }
}
