/*
 * Creates the MlKitThreadPool component with no dependencies; ExecutorRegistrar reaches this type
 * through the container's provider.
 */
package components;

import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

import dependencies.ComponentContainer;
import dependencies.ComponentFactory;

public final class SdkInternalRegistrar implements ComponentFactory {

    public static final SdkInternalRegistrar INSTANCE = new SdkInternalRegistrar();

    @Override
    public final Object create(ComponentContainer component) {
        return new MlKitThreadPool();
    }
}
