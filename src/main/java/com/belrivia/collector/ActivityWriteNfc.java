package com.belrivia.collector;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.ui.scanning.CryptoException;
import com.belrivia.ui.scanning.DesfireException;

import app.barcode.DesfireSession;
import app.barcode.DateTimes;
import app.barcode.TripleDesCrypto;
import app.values.ByteString2;
import app.values.EntityDescriptor;
import dialogs.ConfirmDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Writes the tag data of an equipment, responder or team entry to an NFC tag.
 * <p>If the tag already holds a container, the user is asked before it is overwritten.</p>
 */
public class ActivityWriteNfc extends EntityActivity {

    public static final int UNSET_ID = 0;
    public NfcAdapter nfcAdapter;

    /**
     * An indicator for the type of entity that is being represented by an NFC tag.
     * Use {@link #initializeTagType()} to set this instance property.
     */
    public int tagKind;

    /**
     * The crypto helper passed to every DESFire session opened on a tag.
     */
    public TripleDesCrypto tagReader;

    /**
     * Displays application messages to the user based on the result of operations that can succeed or fail.
     */
    public TextView messageView;

    public ActivityWriteNfc() {
        super(R.layout.activity_write_nfc);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate must run first, because initializeTagType throws unless the inherited
        // entity is set by then.
        tagReader = new TripleDesCrypto();
        messageView = (TextView) findViewById(R.id.messages);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        initializeTagType();
    }

    @Override
    public final void onTagDataLoaded() {
        // No extra work to do.
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String action = intent.getAction();

        // Only tech-discovered NFC intents are handled; all other intents are ignored.
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            return;
        }

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // Below zero, the tag holds a container of another kind. Zero means there is no
        // application or no container, and the tag is written without asking. Above zero, the
        // existing container has that size and the user is asked first.
        int status;

        try {
            DesfireSession connected = new DesfireSession(tag, tagReader);
            // The connection is opened before the try-with-resources block, so a connect failure
            // reaches the IOException handler. Once connected, the session is closed when the
            // block exits, even on error.
            connected.isoDep.connect();

            try (DesfireSession session = connected) {
                try {
                    if (session.hasApplication(DesfireSession.appId)) {
                        session.selectApplication(DesfireSession.appId);
                        int containerType = session.readContainerType();

                        if (containerType != 0) {
                            // A container of another entity type is reported as invalid.
                            if (!CodeTables.hasContainer(containerType, tagKind)) {
                                status = -1;
                            } else {
                                status = session.getContainerLength(CodeTables.containerFile(tagKind));
                            }
                        } else {
                            status = 0;
                        }
                    } else {
                        status = 0;
                    }
                } catch (IOException | CryptoException e) {
                    // Read failures are wrapped so they log a different message from a failed
                    // connect. Both show the same user message.
                    throw new DesfireException(e);
                }
            }
        } catch (IOException e) {
            showMessage(R.string.msg_encode_to_nfc_failed);
            Log.e("ActivityWriteNfc", "Unable to connect with card.", e);
            return;
        } catch (DesfireException e) {
            showMessage(R.string.msg_encode_to_nfc_failed);
            Log.e("ActivityWriteNfc", "Unable to get container size from card.", e);
            return;
        }

        if (status < 0) {
            EntityDescriptor entity = this.entity;

            if (entity == null) {
                throw new IllegalStateException("The activity has not been created yet.");
            }

            int id;

            switch (entity.type) {
                case EQUIPMENT:
                    id = R.string.tag_type_equipment;
                    break;
                case RESPONDER:
                    id = R.string.tag_type_personnel;
                    break;
                case TEAM:
                    id = R.string.tag_type_company;
                    break;
                default:
                    throw new AssertionError("Unsupported entity type.");
            }

            // The message names the kind of tag this entry expects, not the kind found on the tag.
            messageView.setText(getString(R.string.msg_encode_to_nfc_invalid_container, getString(id)));
        } else if (status > 0) {
            // We have a non-empty container.  Ask if overwriting is ok.
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
            builder.setTitle(R.string.dialog_title_writeRfid);
            builder.setMessage(R.string.dialog_writeRfid);
            builder.setActionText(R.string.action_write);
            // The write starts only on confirm. Cancel leaves the tag untouched.
            builder.callback = new ConfirmDialog.ConfirmCallback() {
                @Override
                public final void onCancel() {
                }

                @Override
                public final void onConfirm() {
                    if (tagData != null) {
                        ByteString2 b = tagData;

                        if (b == null) {
                            throw new IllegalStateException("The tag data has not been loaded yet.");
                        }

                        new WriteTagTask(ActivityWriteNfc.this, tag, b)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            };
            // The dialog reuses the Tag from this intent, so the write goes to the tag that was
            // scanned.
            builder.build().show(getSupportFragmentManager(), "dialog_ask_write");
        } else if (tagData != null) {
            ByteString2 bs = tagData;
            if (bs == null) {
                throw new IllegalStateException("The tag data has not been loaded yet.");
            }

            // If the tag data has not loaded yet, the tap is ignored and no message is shown.
            new WriteTagTask(this, tag, bs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // This tells the NFC adapter that this app no longer wishes to handle NFC intents.
        nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Enables responses to interactions with RFID Cards.
        DateTimes.configure(nfcAdapter, this);
    }

    /**
     * Shows a message in the message view.
     *
     * @param messageId The resource ID of the message to be displayed.
     */
    @Override
    public final void showMessage(int messageId) {
        messageView.setText(messageId);
    }

    /**
     * Sets {@link #tagKind} based on the current entity.
     */
    private void initializeTagType() {
        EntityDescriptor entity = this.entity;

        if (entity == null) {
            throw new IllegalStateException("The activity has not been created yet.");
        }

        // Equipment and responders share tag kind 1; teams use 4. The value selects the container
        // in the CodeTables checks and in writeContainer.
        switch (entity.type) {
            case EQUIPMENT:
            case RESPONDER:
                tagKind = 1;
                break;
            case TEAM:
                tagKind = 4;
                break;
            default:
                // This should never happen.
                throw new AssertionError("Unsupported entity type.");
        }
    }

    /**
     * Contains functions to be performed on another thread so to avoid blocking the UI thread.
     */
    public static final class WriteTagTask extends AsyncTask<Void, Void, Integer> {

        /**
         * A weak reference to the calling {@code Activity}, used to avoid accessing the activity when it is
         * not in memory. That means, nonexistent or being reconstructed due to a configuration change.
         */
        public final WeakReference<ActivityWriteNfc> activityRef;

        /**
         * The desired entity type as an integer value, used as a parameter to {@link DesfireSession#writeContainer}.
         */
        public final int tagKind;

        /**
         * The crypto helper provided by the calling {@code Activity}.
         */
        public final TripleDesCrypto tagReader;
        public final Tag tag;
        public final ByteString2 tagData;

        /**
         * Creates a new {@code AsyncTask<Void, Void, Integer>} object with initial values determined by
         * the state of the supplied {@code Activity}.
         *
         * @param activity An instance of {@link ActivityWriteNfc}. Must not be {@code null}.
         * @param tag      The tag read from an active NFC session. Must not be {@code null}.
         * @param tagData  The generated tag data. Must not be {@code null}.
         * @throws NullPointerException     if {@code activity} is {@code null}.
         * @throws NullPointerException     if {@code tag} is {@code null}.
         * @throws NullPointerException     if {@code tagData} is {@code null}.
         * @throws IllegalArgumentException if {@code tagData} is empty.
         */
        public WriteTagTask(ActivityWriteNfc activity, Tag tag, ByteString2 tagData) {
            // Arguments are checked on the calling thread, so bad input fails before any
            // background work starts.
            if (activity == null) {
                throw new NullPointerException("activity is null.");
            }

            if (tag == null) {
                throw new NullPointerException("tag is null.");
            }

            if (tagData == null) {
                throw new NullPointerException("tagData is null.");
            }

            if (tagData.data.length == 0) {
                throw new IllegalArgumentException("tagData is empty.");
            }

            // tagKind and tagReader are copied once, so later changes on the activity do not
            // affect a running task. Only a weak reference to the activity is kept, so the task
            // does not keep it in memory.
            activityRef = new WeakReference<>(activity);
            tagKind = activity.tagKind;
            tagReader = activity.tagReader;
            this.tag = tag;
            this.tagData = tagData;
        }

        @Override
        public final Integer doInBackground(Void... params) {
            // Result codes: 0 means success and closes the screen, 1 means the data was rejected
            // (length message), 2 and 3 mean a communication or card error.
            int ret = 0;
            byte[] td = tagData.data;
            // writeContainer is given a new array of the same length, filled through copyTo, not
            // the array held by tagData.
            byte[] tagData = new byte[td.length];

            // Copies the container data out of the tag data.
            this.tagData.copyTo(tagData, 0, tagData.length);

            try {
                // Opens a session on the tag and connects to it.
                DesfireSession connected = new DesfireSession(tag, tagReader);
                connected.isoDep.connect();

                // Writes the container data to the NFC tag.
                try (DesfireSession session = connected) {
                    session.writeContainer(tagData, tagKind);
                }
            } catch (IllegalArgumentException e) {
                ret = 1;
            } catch (IOException e) {
                ret = 2;
                Log.e("ActivityWriteNfc", "There was a problem communicating with the card.");
            } catch (DesfireException e) {
                ret = 3;
                Log.e("ActivityWriteNfc", "There was a problem interacting with the card.");
            }

            return ret;
        }

        @Override
        public final void onPostExecute(Integer result) {
            super.onPostExecute(result);
            ActivityWriteNfc a = activityRef.get();

            // If the activity is gone, finishing or destroyed, the result is dropped without any
            // message.
            if (a != null) {
                if (!a.isFinishing() && !a.isDestroyed()) {
                    switch (result) {
                        case 0:
                            a.finish();
                            break;
                        case 1:
                            a.showMessage(R.string.msg_encode_to_nfc_length);
                            break;
                        case 2:
                        case 3:
                            a.showMessage(R.string.msg_encode_to_nfc_failed);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
