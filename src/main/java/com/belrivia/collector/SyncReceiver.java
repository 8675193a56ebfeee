package com.belrivia.collector;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Receives information regarding sync events.
 */
public final class SyncReceiver extends BroadcastReceiver {
    /**
     * The listeners for this receiver organized by the type of sync that they handle.
     */
    public final SparseArray<ArrayList<StateListener>> listenersByType;

    public boolean syncing;

    /**
     * The accounts that are syncing, organized by sync type.
     */
    public final SparseArray<androidx.collection.ArrayMap<Account, Account>> accountsByType;

    /**
     * Only the SYNC_BEGIN and SYNC_END actions are handled; a missing or other action is ignored.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean beginSync;
        String action = intent.getAction();

        if (action == null) {
            return;
        } else if (action.equals("com.belrivia.SYNC_BEGIN")) {
            beginSync = true;
        } else if (action.equals("com.belrivia.SYNC_END")) {
            beginSync = false;
        } else {
            return;
        }

        Account receivedAccount = intent.getParcelableExtra("com.belrivia.account");

        int receivedSyncType = intent.getIntExtra("com.belrivia.sync_type", 0);

        // A sync type of 0 is getIntExtra's default, so it is treated as absent. Events without an
        // account or a type are dropped.
        if (receivedAccount == null || receivedSyncType == 0) {
            return;
        }

        SparseArray<ArrayList<StateListener>> typedListeners = listenersByType;
        ArrayList<StateListener> stateListeners = typedListeners.get(receivedSyncType);
        // With no listeners for the type, the loops below do nothing, but the account is still
        // tracked.
        int listenerCount = (stateListeners != null) ? stateListeners.size() : 0;

        if (beginSync) {
            // Handle a sync-begin event.
            SparseArray<androidx.collection.ArrayMap<Account, Account>> typedAccounts = accountsByType;

            if (receivedSyncType == 0) {
                throw new IllegalArgumentException("syncType is invalid.");
            }

            // Try to get a collection of accounts for the specified sync type.
            androidx.collection.ArrayMap<Account, Account> syncAccounts = typedAccounts.get(receivedSyncType);

            if (syncAccounts == null) {
                // The account collection has not been initialized yet, so do it now.
                syncAccounts = new androidx.collection.ArrayMap<>(4);
                typedAccounts.put(receivedSyncType, syncAccounts);
            }

            // Add the account to the collection.
            syncAccounts.put(receivedAccount, receivedAccount);

            // Listeners run after the account is recorded, so they see it as syncing.
            for (int i = 0; i < listenerCount; ++i) {
                stateListeners.get(i).onStatus(receivedSyncType);
            }
        } else {
            // Handle a sync-end event.
            if (receivedSyncType == 0) {
                throw new IllegalArgumentException("syncType is invalid.");
            }

            // Check for a collection of accounts for the synced type.
            androidx.collection.ArrayMap<Account, Account> syncAccounts = accountsByType.get(receivedSyncType);

            if (syncAccounts != null) {
                // Remove the account from the collection.
                syncAccounts.remove(receivedAccount);

                // If no more accounts are being synced, remove the type container.
                if (syncAccounts.isEmpty()) {
                    accountsByType.remove(receivedSyncType);
                }
            }

            for (int i = 0; i < listenerCount; ++i) {
                stateListeners.get(i).onResult(receivedSyncType);
            }
        }
    }

    public SyncReceiver() {
        listenersByType = new SparseArray<>();
        accountsByType = new SparseArray<>();
    }
}
