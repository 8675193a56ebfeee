/*
 * Supplies a new ThirdFactoryProduct on every get call, while InstanceHolder keeps one shared
 * factory.
 */
package app.factory;

import com.google.android.datatransport.runtime.dagger.internal.b_2;

public final class SecondaryFactory implements b_2 {
	@Override
	public Object get() {
		return new ThirdFactoryProduct();
	}

	public static final class InstanceHolder {
		public static final SecondaryFactory INSTANCE = new SecondaryFactory();
	}
}
