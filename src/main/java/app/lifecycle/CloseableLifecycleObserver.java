package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.e_2;

import java.io.Closeable;

public interface CloseableLifecycleObserver extends Closeable, LifecycleObserver, e_2 {
    /**
     * Runs close automatically when the observed lifecycle reaches ON_DESTROY.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
