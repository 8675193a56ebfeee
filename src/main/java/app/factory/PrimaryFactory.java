/*
 * Supplies a new FirstFactoryProduct on every get call, while InstanceHolder keeps one shared
 * factory.
 */
package app.factory;

import com.google.android.datatransport.runtime.dagger.internal.b_2;

public final class PrimaryFactory implements b_2 {
	@Override
	public Object get() {
		return new FirstFactoryProduct();
	}

	public static final class InstanceHolder {
		public static final PrimaryFactory INSTANCE = new PrimaryFactory();
	}
}
