package app.testing;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test-side reset of the process-wide singletons that the app sets once per process:
 * InternetAvailabilityMonitor.instance (CollectorApplication.onCreate), OkHttpClientHolder's client and
 * Picasso's singleton (TagApplication.onVersionChecked), and the database helper
 * CollectorDbHelper.instance (first use, e.g. the provider's onCreate). Robolectric creates a new Application for every
 * test in the same JVM and calls this plugin just before, so each test starts as a fresh process would.
 * Registered in META-INF/services; classes not in the build are skipped.
 */
public final class AppSingletonReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Before the first test of a sandbox the main looper is not made yet and nothing has been
        // set; touching Picasso then would run its static init without a looper.
        if (android.os.Looper.getMainLooper() == null) {
            return;
        }
        // Work the last test left on the app's pool could otherwise make the new singletons with
        // that test's Application.
        awaitIdle(app.values.TaskExecutor.executor);
        clear("app.values.InternetAvailabilityMonitor", "instance");
        clear("com.belrivia.web.OkHttpClientHolder", "_client");
        clear("com.squareup.picasso.Picasso", "singleton");
        clear("app.sync.CollectorDbHelper", "instance");
        // Holds the first test's Application and hands it to every AndroidViewModel made after.
        clear("androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory", "sInstance");
    }

    private static void awaitIdle(java.util.concurrent.ThreadPoolExecutor executor) {
        for (int i = 0; i < 250 && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void clear(String className, String fieldName) {
        final Class<?> type;
        try {
            type = Class.forName(className, false, AppSingletonReset.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            Field field = type.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot reset " + className + "." + fieldName, e);
        }
    }
}
