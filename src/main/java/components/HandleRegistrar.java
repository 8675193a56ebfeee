/*
 * Produces a ComponentRegistry.Entry wrapping the container's provider for ModelLoader, the type
 * LoggingRegistrar creates; ComponentSetRegistrar gathers entries of this type into a registry.
 */
package components;

import dependencies.ComponentContainer;
import dependencies.ComponentFactory;

import loader.ModelLoader;

import app.model.ComponentRegistry;

public final class HandleRegistrar implements ComponentFactory {

    public static final HandleRegistrar INSTANCE = new HandleRegistrar();

    @Override
    public final Object create(ComponentContainer component) {
        return new ComponentRegistry.Entry(component.getProvider(ModelLoader.class));
    }
}
