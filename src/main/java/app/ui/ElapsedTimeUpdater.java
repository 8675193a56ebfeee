/*
 * Keeps a TextView showing the time elapsed since baseTime. schedule posts the first run after 500
 * ms, and the scheduled flag stops repeated calls from posting again. Each run writes the text and
 * then reposts itself for the moment the elapsed time reaches the next whole minute.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.TextView;

public final class ElapsedTimeUpdater implements Runnable {
    public long baseTime;
    public final Handler handler;
    public boolean scheduled;
    public final TextView textView;

    public ElapsedTimeUpdater(TextView textView) {
        if (textView == null) {
            throw new NullPointerException("view is null.");
        }
        this.handler = new Handler();
        this.textView = textView;
    }

    public final void schedule() {
        if (!this.scheduled) {
            this.handler.postDelayed(this, 500);
            this.scheduled = true;
        }
    }

    @Override
    public final void run() {
        long currentTimeMillis = System.currentTimeMillis();
        // postAtTime expects an uptime, so the wall-clock target is shifted by this offset.
        long uptimeOffset = currentTimeMillis - SystemClock.uptimeMillis();
        TextView textView = this.textView;
        // Example: an elapsed time of 125000 ms gives (125000 / 60000 + 1) * 60000 = 180000, so
        // the next run comes at base + 180000 on the wall clock.
        long base = this.baseTime;
        // Next update when the elapsed time reaches the next full minute.
        this.handler.postAtTime(this, (((ViewUtils.setElapsedText(textView, base, currentTimeMillis) / 60000) + 1) * 60000) + base - uptimeOffset);
    }
}
