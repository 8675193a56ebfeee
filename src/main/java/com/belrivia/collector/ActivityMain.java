/*
 * Hosts the main screen: a toolbar, four icon tabs kept in step with a ViewPager, and a message
 * view that replaces both when showMessage is called. NFC tag intents arriving through onNewIntent
 * are handed to background read tasks bound to the scan fragment. Scan events that fragment
 * reports are fanned out to the registered ScanListener list. Account state from MainViewModel
 * decides readiness, the arguments given to each page and whether the activity finishes after
 * account selection is declined. Connectivity changes are received only between onResume and
 * onPause, and the optional AccountSyncQueue follows onStart and onStop.
 */
package com.belrivia.collector;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.barcode.DesfireReadTask;
import app.barcode.NdefReadTask;
import app.barcode.NfcFragment;
import base.BaseAppActivity;
import app.entity.DecodedTag;
import app.ui.ReadyCheck;
import app.ui.SnackbarHelper;
import app.values.InternetAvailabilityMonitor;
import dialogs.MessageDialog;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.belrivia.collector.accounts.ActivitySelectTagAccount;
import com.belrivia.collector.viewmodel.MainViewModel;
import com.belrivia.collector.viewmodel.ProviderPair;
import com.belrivia.util.VerifyException;
import com.belrivia.util.providers.AccountMembership;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityMain extends BaseAppActivity implements ScanSupportFragment.OnScanEventListener, ScanController, TabLayout.OnTabSelectedListener, InternetAvailabilityMonitor.Listener {
    public static final int INITIAL_TAB = 0;
    /**
     * Saved to and restored from the instance-state bundle under "expedited_sync_requested", so it
     * survives recreation such as rotation.
     */
    public boolean expeditedSyncRequested;
    /**
     * Captured once in the constructor; the activity subscribes to it only while resumed.
     */
    public final InternetAvailabilityMonitor appMonitor;
    public boolean isActive;
    /**
     * True between onStart and onStop.
     */
    public boolean isStarted;
    /**
     * Listeners in registration order; duplicates are kept, so a listener added twice is notified
     * twice.
     */
    public final ArrayList<ScanListener> nfcListeners = new ArrayList<>();
    public ScanSupportFragment nfcFragment;
    public TextView messageView;
    /**
     * May be null; onStart and onStop only start or stop it when it is set.
     */
    public AccountSyncQueue sessionMonitor;
    public final SnackbarHelper snackbarHelper = new SnackbarHelper();
    public TabLayout tabLayout;
    public MainViewModel viewModel;
    public ViewPager viewPager;

    public ActivityMain() {
        // The process-wide monitor must be set before the system constructs this activity,
        // otherwise construction fails with IllegalStateException.
        InternetAvailabilityMonitor monitor = InternetAvailabilityMonitor.instance;
        if (monitor == null) {
            throw new IllegalStateException("Monitor has not been initialized.");
        }
        this.appMonitor = monitor;
    }

    @Override
    public final boolean isScanning() {
        // Requires onCreate to have run. Returns false when the device has no NFC adapter or NFC
        // is switched off.
        NfcFragment fragment = this.nfcFragment;
        if (fragment == null) {
            throw new IllegalStateException("Activity has not been created yet.");
        }
        NfcAdapter adapter = fragment.nfcAdapter;
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public final void addListener(ScanListener scanListener) {
        // Null is ignored rather than stored, so the notification loops never meet a null entry.
        if (scanListener != null) {
            this.nfcListeners.add(scanListener);
        }
    }

    @Override
    public final void removeListener(ScanListener scanListener) {
        if (scanListener != null) {
            // Removes one occurrence only, matching one earlier add.
            this.nfcListeners.remove(scanListener);
        }
    }

    @Override
    public final void onLoadingChanged(boolean enabled) {
        // false shows the no-NFC dialog under the tag "dialog_no_nfc"; true removes that dialog if
        // it is still attached. Listeners are told in both cases.
        if (!enabled) {
            MessageDialog.newInstance(R.string.dialog_title_nfc, R.string.dialog_nfc).show(this.getSupportFragmentManager(), "dialog_no_nfc");
        } else {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            Fragment dialog = fragmentManager.findFragmentByTag("dialog_no_nfc");
            if (dialog != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(dialog);
                transaction.commit();
            }
        }
        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside this callback.
        Iterator<ScanListener> it = this.nfcListeners.iterator();
        while (it.hasNext()) {
            it.next().onLoadingChanged(enabled);
        }
    }

    @Override
    public final void onTagAccepted(DecodedTag tag) {
        // Moves the pager to page 1, the collection page, before any listener is notified.
        this.viewPager.setCurrentItem(1);
        Iterator<ScanListener> it = this.nfcListeners.iterator();
        while (it.hasNext()) {
            it.next().onTagAccepted(tag);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onConnectivityChanged(boolean connected) {
        // Connected dismisses the offline snackbar if one is showing; disconnected shows
        // msg_no_network anchored to the pager.
        if (connected) {
            BaseTransientBottomBar baseTransientBottomBar = this.snackbarHelper.getSnackbar();
            if (baseTransientBottomBar != null) {
                baseTransientBottomBar.dismiss();
                return;
            }
            return;
        }
        this.snackbarHelper.show(this.viewPager, R.string.msg_no_network);
    }

    @Override
    public final boolean isReady() {
        // Ready only when the account state has a secondary provider whose entity is set; an unset
        // LiveData value counts as not ready.
        ProviderPair state = this.viewModel.accountState.getValue();
        AccountMembership membership = state != null ? state.secondaryProvider : null;
        return membership != null && membership.entity != null;
    }

    @Override
    public final void reset() {
        Fragment fragment = this.nfcFragment;
        // Launches the camera barcode scanner from the scan fragment with flash off and request
        // code 1, so the result is delivered to that fragment rather than to onActivityResult
        // here.
        fragment.startActivityForResult(new Intent(fragment.requireContext(), ActivityBarcodeScanner.class)
                .setAction("com.belrivia.SCAN").putExtra("com.belrivia.enable_flash", false), 1);
    }

    @Override
    public final void showError(String message) {
        // Duration 0 is Snackbar.LENGTH_SHORT.
        Snackbar.make(this.viewPager, message, 0).show();
    }

    public final void showMessage(int i, Object... formatArgs) {
        // Without format arguments, getText keeps any styling in the string resource; with
        // arguments, getString formats them in. The pager and tabs are then hidden, so the message
        // fills the screen.
        CharSequence string = formatArgs.length > 0 ? getString(i, formatArgs) : getText(i);
        this.messageView.setText(string);
        this.messageView.setVisibility(0);
        this.viewPager.setVisibility(8);
        this.tabLayout.setVisibility(8);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // ViewModelProvider returns the same MainViewModel across configuration changes, so the
        // account state survives recreation.
        this.viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        setContentView(R.layout.activity_main);
        // Must run before onNewIntent, reset and isScanning, which all read nfcFragment.
        this.nfcFragment = ScanSupportFragment.getOrCreate(this.getSupportFragmentManager(), null);
        this.messageView = (TextView) findViewById(R.id.messages);
        this.messageView.setVisibility(8);
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Tab order must match the positions used in onTabSelected() and TabPagerAdapter.getItem(): 0 identity, 1
        // collection, 2 incident, 3 history.
        TabLayout.Tab identityTab = this.tabLayout.newTab();
        identityTab.setIcon(R.drawable.ic_tab_identity);
        this.tabLayout.addTab(identityTab);
        TabLayout.Tab collectionTab = this.tabLayout.newTab();
        collectionTab.setIcon(R.drawable.ic_tab_collection);
        this.tabLayout.addTab(collectionTab);
        TabLayout.Tab downloadTab = this.tabLayout.newTab();
        downloadTab.setIcon(R.drawable.ic_tab_download);
        this.tabLayout.addTab(downloadTab);
        TabLayout.Tab historyTab = this.tabLayout.newTab();
        historyTab.setIcon(R.drawable.ic_tab_history);
        this.tabLayout.addTab(historyTab);
        TabLayout tabLayout2 = this.tabLayout;
        tabLayout2.addOnTabSelectedListener(this);
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        ViewPager viewPager2 = this.viewPager;
        TabLayout tabLayout3 = this.tabLayout;
        TabLayout.TabLayoutOnPageChangeListener pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout3);
        // The page listener keeps the selected tab in step with swipes.
        viewPager2.addOnPageChangeListener(pageChangeListener);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        // The bundle is null on a fresh start, leaving the flag false.
        if (bundle != null) {
            this.expeditedSyncRequested = bundle.getBoolean("expedited_sync_requested");
        }
        // Both observers are tied to this activity's lifecycle, so they get updates only while it
        // is at least started and are removed on destroy.
        this.viewModel.activeIncident.observe(this, new ForwardingObserver(0, this));
        this.viewModel.accountState.observe(this, new DispatchingObserver(1, this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // NDEF and tech-discovered intents start a read task only when the fragment's listener is
        // ready; otherwise the tag is dropped. The thread-pool executor runs the read alongside
        // other AsyncTasks instead of queuing it on the serial default executor. Any other action
        // goes to the superclass.
        ScanSupportFragment fragment = this.nfcFragment;
        String action = intent.getAction();
        if ("android.nfc.action.NDEF_DISCOVERED".equals(action)) {
            if (fragment.listener.isReady()) {
                new NdefReadTask(fragment.tagDecoder, intent, fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else if ("android.nfc.action.TECH_DISCOVERED".equals(action)) {
            if (fragment.listener.isReady()) {
                new DesfireReadTask(fragment.tagDecoder, fragment.crypto, intent, fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Change user opens account selection with request code 1, handled in onActivityResult.
        // Privacy policy opens the privacyPolicyUrl string in a viewer, and other items fall
        // through to the superclass.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_change_user) {
            startActivityForResult(new Intent(this, ActivitySelectTagAccount.class), 1);
        } else if (itemId != R.id.action_privacy_policy) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.privacyPolicyUrl))));
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so no connectivity callback arrives while paused.
        this.appMonitor.removeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.appMonitor.addListener(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("expedited_sync_requested", this.expeditedSyncRequested);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.isStarted = true;
        AccountSyncQueue syncManager = this.sessionMonitor;
        if (syncManager != null) {
            syncManager.start();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.isStarted = false;
        AccountSyncQueue syncManager = this.sessionMonitor;
        if (syncManager != null) {
            syncManager.stop();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For request 1, any result other than RESULT_OK (-1) finishes the activity when no
        // account is selected yet, because getItem cannot build pages without one. A declined
        // switch with an account already active changes nothing.
        if (requestCode == 1) {
            if (resultCode != -1) {
                ProviderPair state = this.viewModel.accountState.getValue();
                if ((state != null ? state.secondaryProvider : null) == null) {
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // getPosition() is the tab position; the titles follow the tab order set up in onCreate.
        switch (tab.getPosition()) {
            case 0:
                setTitle(R.string.lbl_identity);
                break;
            case 1:
                setTitle(R.string.lbl_collection);
                break;
            case 2:
                setTitle(R.string.lbl_incident);
                break;
            case 3:
                setTitle(R.string.lbl_history);
                break;
            default:
                // Positions outside 0 to 3 fall back to the app name.
                setTitle(R.string.appName);
                break;
        }
        ViewPager pager = this.viewPager;
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onBackPressed() {
        boolean isReady;
        // If the current page fragment implements ReadyCheck and reports ready, back is consumed
        // and the activity stays. Otherwise, or when there is no adapter, normal back handling
        // runs. instantiateItem returns the page for the current position, and finishUpdate
        // completes any transaction it opened.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) this.viewPager.getAdapter();
        if (adapter != null) {
            Fragment fragment = (Fragment) adapter.instantiateItem(this.viewPager, this.viewPager.getCurrentItem());
            adapter.finishUpdate(this.viewPager);
            if (fragment instanceof ReadyCheck) {
                isReady = ((ReadyCheck) fragment).isReady();
            } else {
                isReady = false;
            }
            if (isReady) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Builds the four pages on demand; behavior 1 lets only the current page reach the resumed
     * state.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter() {
            super(ActivityMain.this.getSupportFragmentManager(), 1);
        }

        @Override
        public final int getCount() {
            return 4;
        }

        @Override
        public final Fragment getItem(int i) {
            Fragment fragment;
            switch (i) {
                case 0:
                    fragment = new ResourceDetailFragment();
                    break;
                case 1:
                    fragment = new CollectionFragment();
                    break;
                case 2:
                    fragment = new RemoteIncidentListFragment();
                    break;
                case 3:
                    fragment = new IncidentListFragment();
                    break;
                default:
                    // Positions outside 0 to 3 are rejected, matching getCount() returning 4.
                    throw new IllegalArgumentException("Invalid tab page position.");
            }
            // Every page receives the active account's id and responder. Building a page before an
            // account exists throws VerifyException.
            ProviderPair state = ActivityMain.this.viewModel.accountState.getValue();
            AccountMembership authorize = state != null ? state.secondaryProvider : null;
            if (authorize == null) {
                throw new VerifyException("No active user account.");
            }
            // Capacity 2 matches the two entries put below.
            Bundle bundle = new Bundle(2);
            bundle.putLong("com.belrivia.user_account_id", authorize.id);
            bundle.putParcelable("com.belrivia.entity", authorize.responder);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
