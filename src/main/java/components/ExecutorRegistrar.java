/*
 * Creates the ExecutorSelector component, handing it the container's provider for MlKitThreadPool
 * rather than a pool instance; SdkInternalRegistrar creates that pool type.
 */
package components;

import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

import dependencies.ComponentContainer;
import dependencies.ComponentFactory;

public final class ExecutorRegistrar implements ComponentFactory {

    public static final ExecutorRegistrar INSTANCE = new ExecutorRegistrar();

    @Override
    public final Object create(ComponentContainer component) {
        return new ExecutorSelector(component.getProvider(MlKitThreadPool.class));
    }
}
