/*
 * Creates the ModelHelper component, first resolving MlKitContext from the container so that
 * dependency is obtained before the helper is built.
 */
package components;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import dependencies.ComponentContainer;
import dependencies.ComponentFactory;

import model.ModelHelper;

public final class ModelRegistrar implements ComponentFactory {

    public static final ModelRegistrar INSTANCE = new ModelRegistrar();

    @Override
    public final Object create(ComponentContainer container) {
        MlKitContext component = container.get(MlKitContext.class);
        return new ModelHelper();
    }
}
