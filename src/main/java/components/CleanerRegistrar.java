/*
 * Builds the Cleaner component and starts its background worker. The cleaner's own reference queue
 * and reference set are shared with a CleanupTask, which runs on a daemon thread named
 * MlKitCleaner.
 */
package components;

import com.google.mlkit.common.sdkinternal.Cleaner;
import com.google.mlkit.common.sdkinternal.CleanerReference;

import dependencies.ComponentContainer;
import dependencies.ComponentFactory;

import cleanup.CleanupTask;

import java.lang.ref.ReferenceQueue;
import java.util.Set;

public final class CleanerRegistrar implements ComponentFactory {

    public static final CleanerRegistrar INSTANCE = new CleanerRegistrar();

    @Override
    public final Object create(ComponentContainer component) {
        Cleaner cleaner = new Cleaner();
        ReferenceQueue referenceQueue = cleaner.referenceQueue;
        Set references = cleaner.references;
        // Registers a reference to the cleaner itself in the same set that the task is given.
        references.add(new CleanerReference(cleaner, referenceQueue, references));
        CleanupTask cleanerImpl = new CleanupTask(referenceQueue, references);
        Thread thread = new Thread(cleanerImpl, "MlKitCleaner");
        // Daemon, so this thread alone does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();

        return cleaner;
    }
}
