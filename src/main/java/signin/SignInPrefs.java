/*
 * Reads sign-in values from a private SharedPreferences file through a single process-wide
 * instance. getInstance creates that instance lazily under a static lock, and each read takes the
 * instance's own lock.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;

public final class SignInPrefs {

    public static final ReentrantLock staticLock = new ReentrantLock();

    @GuardedBy("sLk")
    public static SignInPrefs instance;

    public final ReentrantLock lock = new ReentrantLock();
    @GuardedBy("mLk")
    public final SharedPreferences prefs;

    public SignInPrefs(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static SignInPrefs getInstance(Context context) {
        Preconditions.checkNotNull(context);
        staticLock.lock();
        try {
            if (instance == null) {
                // The application context is kept, so the singleton does not hold on to the
                // caller's activity or any other short-lived context.
                instance = new SignInPrefs(context.getApplicationContext());
            }
            return instance;
        } finally {
            staticLock.unlock();
        }
    }

    public final String getString(String key) {
        lock.lock();
        try {
            // Returns null when the key is absent.
            return prefs.getString(key, null);
        } finally {
            lock.unlock();
        }
    }
}
