/*
 * Creates a CloseGuardFactory bound to the Cleaner component, so the container must be able to
 * supply the Cleaner that CleanerRegistrar builds along with its daemon cleanup thread.
 */
package components;

import com.google.mlkit.common.sdkinternal.Cleaner;
import com.google.mlkit.common.sdkinternal.CloseGuardFactory;

import dependencies.ComponentContainer;
import dependencies.ComponentFactory;

public final class ThreadPoolRegistrar implements ComponentFactory {

    public static final ThreadPoolRegistrar INSTANCE = new ThreadPoolRegistrar();

    @Override
    public final Object create(ComponentContainer component) {
        Cleaner cleaner = (Cleaner) component.get(Cleaner.class);
        return new CloseGuardFactory(cleaner);
    }
}
