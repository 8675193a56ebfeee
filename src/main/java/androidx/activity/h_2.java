package androidx.activity;

import com.belrivia.collector.viewmodel.ContentLiveData;
import com.belrivia.collector.viewmodel.LiveDataUpdater;
import com.belrivia.util.providers.AccountMembership;

import provider.contracts.UserAccountCursors;

/**
 * The app's refresh task for {@link ContentLiveData} (kind 2): reads the active user account off
 * the main thread and hands it to the live data on its handler.
 */
public final class h_2 implements Runnable {

    public final int kind;
    public final Object target;

    public h_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                ContentLiveData liveData = (ContentLiveData) target;
                // No active account gives null, which routes the observers to account selection.
                AccountMembership membership = UserAccountCursors.queryUserAccount(
                        liveData.getDatabase(), "is_active != 0", null);
                liveData.getHandler().post(new LiveDataUpdater(liveData, membership));
                break;
            }
            default:
                throw new IllegalStateException("Unsupported task kind.");
        }
    }
}
