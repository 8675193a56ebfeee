/*
 * Creates the ModelLoader component after setting up common logging. While holding the LoggerCache
 * class lock it checks two required-property flags, builds LoggingOptions for "common" and looks
 * the options up in the shared, lazily created LoggerMap.
 */
package components;

import com.google.android.gms.internal.mlkit_common.Logger;
import com.google.android.gms.internal.mlkit_common.LoggerCache;
import com.google.android.gms.internal.mlkit_common.LoggerMap;
import com.google.android.gms.internal.mlkit_common.LoggingOptions;
import com.google.mlkit.common.sdkinternal.MlKitContext;

import dependencies.ComponentContainer;
import dependencies.ComponentFactory;

import loader.ModelLoader;

public final class LoggingRegistrar implements ComponentFactory {

    public static final LoggingRegistrar INSTANCE = new LoggingRegistrar();

    @Override
    public final Object create(ComponentContainer component) {
        MlKitContext componentContainer = component.get(MlKitContext.class);
        synchronized (LoggerCache.class) {
            // Bit 1 marks enableFirelog as set and bit 2 marks firelogEventType; here both are
            // set, so the value is 3 and the check below passes.
            byte enableFirelog = (byte) ((byte) 1 | 2);
            if (enableFirelog != 3) {
                StringBuilder sb = new StringBuilder();
                if ((enableFirelog & 1) == 0) {
                    sb.append(" enableFirelog");
                }
                if ((enableFirelog & 2) == 0) {
                    sb.append(" firelogEventType");
                }
                throw new IllegalStateException("Missing required properties:".concat(sb.toString()));
            }
            LoggingOptions options = new LoggingOptions("common", true, 1);
            synchronized (LoggerCache.class) {
                // The shared map is created on first use under the class lock, so concurrent
                // callers cannot each create their own.
                if (LoggerCache.loggers == null) {
                    LoggerCache.loggers = new LoggerMap(0);
                }
                Logger logger = (Logger) LoggerCache.loggers.get(options);
            }
        }
        return new ModelLoader();
    }
}
