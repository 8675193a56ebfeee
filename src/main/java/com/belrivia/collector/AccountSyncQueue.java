/*
 * Schedules content syncs for one account against the collector provider authority. start()
 * requests each queued one-off sync and each periodic sync at once as expedited. It then posts a
 * delayed message per periodic entry so that SyncHandler registers it as a periodic sync a minute
 * later. stop() cancels those pending messages and unregisters the periodic syncs. The queue and
 * its handler share the periodicSyncs array, so an entry removed before its delay ends is not
 * registered, and the started flag turns repeated start or stop calls into no-ops.
 */
package com.belrivia.collector;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;

public final class AccountSyncQueue
{
    public final Account account;
    public final AccountSyncQueue.SyncHandler handler;
    /**
     * Keyed by an int that travels in the message's arg1, so the handler can check whether an
     * entry still exists when its delayed message arrives.
     */
    public final SparseArray<Bundle> periodicSyncs;

    public final ArrayList<Bundle> pendingSyncs;
    public boolean started;

    public AccountSyncQueue(Account account)
    {
        if (account == null)
            throw new NullPointerException("The account must not be null.");

        this.account = account;
        pendingSyncs = new ArrayList<>();
        periodicSyncs = new SparseArray<>();
        handler = new AccountSyncQueue.SyncHandler(account, periodicSyncs);
    }

    public final void requestExpeditedSync(Bundle bundle)
    {
        // If the extras already hold the expedited key, the bundle is used as is even when that
        // key is false; otherwise a clone gets the flag, so the caller's bundle is left unchanged.
        if (!bundle.containsKey(ContentResolver.SYNC_EXTRAS_EXPEDITED))
        {
            bundle = (Bundle) bundle.clone();
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        }

        ContentResolver.requestSync(account, "com.belrivia.collector.provider", bundle);
    }

    public final void start()
    {
        if (started)
            return;

        started = true;

        final ArrayList<Bundle> pendingSyncs = this.pendingSyncs;
        for (Bundle bundle : pendingSyncs)
        {
            requestExpeditedSync(bundle);
        }
        pendingSyncs.clear();

        final SparseArray<Bundle> periodicSyncs = this.periodicSyncs;
        final int queueCount = periodicSyncs.size();
        for (int i = 0; i < queueCount; i++)
        {
            final int what = periodicSyncs.keyAt(i);
            final Bundle bundle = periodicSyncs.valueAt(i);

            requestExpeditedSync(bundle);
            // Message what 1 carries the key in arg1 and the bundle in obj; after 60000 ms
            // SyncHandler turns it into a periodic sync.
            handler.sendMessageDelayed(handler.obtainMessage(1, what, 0, bundle), 60000);
        }
    }

    public final void stop()
    {
        if (!started)
            return;

        started = false;
        // Drops delayed registrations that have not fired yet, so none of them is added after the
        // removals below.
        handler.removeMessages(1);

        final Account account = this.account;
        final SparseArray<Bundle> periodicSyncs = this.periodicSyncs;
        final int syncCount = periodicSyncs.size();
        for (int i = 0; i < syncCount; i++)
        {
            final Bundle bundle = periodicSyncs.valueAt(i);
            ContentResolver.removePeriodicSync(account, "com.belrivia.collector.provider", bundle);
        }
    }

    public final static class SyncHandler extends Handler
    {
        public final Account account;
        public final SparseArray<Bundle> periodicSyncs;

        public SyncHandler(Account account, SparseArray<Bundle> periodicSyncs)
        {
            this.account = account;
            this.periodicSyncs = periodicSyncs;
        }

        @Override
        public final void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    final int syncIndex = msg.arg1;
                    if (periodicSyncs.indexOfKey(syncIndex) < 0)
                        return; // Do not add syncs which have been removed.

                    final Bundle bundle = (Bundle) msg.obj;
                    // Registers the bundle as a periodic sync with a poll frequency of 120
                    // seconds.
                    ContentResolver.addPeriodicSync(account, "com.belrivia.collector.provider", bundle, 120);
                    return;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
