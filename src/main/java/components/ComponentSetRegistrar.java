/*
 * Builds a ComponentRegistry from the set of ComponentRegistry.Entry bindings the container holds,
 * the kind of entry HandleRegistrar creates.
 */
package components;

import dependencies.ComponentContainer;
import dependencies.ComponentFactory;

import app.model.ComponentRegistry;

import java.util.Set;

public final class ComponentSetRegistrar implements ComponentFactory {

    public static final ComponentSetRegistrar INSTANCE = new ComponentSetRegistrar();

    @Override
    public final Object create(ComponentContainer component) {
        Set set = component.setOf(ComponentRegistry.Entry.class);
        return new ComponentRegistry(set);
    }
}
