/*
 * Receives tags from NFC reads and barcode scan results, checks them against a filter of allowed
 * tag classes, and forwards accepted tags, errors and reading state to the host activity through
 * OnScanEventListener. tagTypes maps each supported tag class to a bit flag and a display name.
 * The flags let the filter be saved as one int in onSaveInstanceState and rebuilt in onCreate. A
 * rejected tag produces a message dialog, shown at once when the fragment is resumed and otherwise
 * held until onResume, and getOrCreate keeps one instance per fragment manager under a fixed tag.
 */
package com.belrivia.collector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.internal.mlkit_vision_barcode.AppHelpers;
import com.belrivia.tags.io.TagReadException;

import java.util.HashSet;

import decoder.TagDecoder;
import dialogs.MessageDialog;
import app.entity.Assignment;
import app.entity.BasicTag;
import app.entity.DecodedTag;
import app.entity.Equipment;
import app.entity.Medical;
import app.entity.Patient;
import app.entity.Responder;
import app.immutable.ImmutableMap;
import app.barcode.NfcFragment;
import app.barcode.ScanResult;
import app.values.ByteString2;

/**
 * This fragment acts as an NFC reader for activities that want to read NFC tags.
 */
public final class ScanSupportFragment extends NfcFragment
{
    /**
     * Set in onAttach from the host context, which must implement the interface.
     */
    public OnScanEventListener listener;
    /**
     * Dialog and fragment tag held back by acceptTag while the fragment is not resumed; onResume
     * shows it and clears it, and only the latest rejection is kept.
     */
    public Pair<? extends DialogFragment, String> pendingDialog;
    public TagDecoder tagReader;

    /**
     * Filled in onCreate and setAllowedTags; acceptTag accepts only tags whose exact runtime class
     * is in this set.
     */
    public final HashSet<Class<? extends DecodedTag>> allowedTagClasses = new HashSet<>(6);

    public final ImmutableMap<Class<? extends DecodedTag>, TagType<?>> tagTypes;

    public ScanSupportFragment()
    {
        final ImmutableMap.MapBuilder<Class<? extends DecodedTag>, TagType<?>> builder =
                new ImmutableMap.MapBuilder<>(6);
        // Each flag is a distinct power of two, so a set of types can be stored as their bitwise
        // OR; for example, Assignment and Equipment give 1 | 4 = 5.
        builder.put(Assignment.class, new TagType<>(1, R.string.tag_type_assignment, Assignment.class));
        builder.put(BasicTag.class, new TagType<>(2, R.string.tag_type_company, BasicTag.class));
        builder.put(Equipment.class, new TagType<>(4, R.string.tag_type_equipment, Equipment.class));
        builder.put(Medical.class, new TagType<>(8, R.string.tag_type_medical, Medical.class));
        builder.put(Patient.class, new TagType<>(16, R.string.tag_type_patient, Patient.class));
        builder.put(Responder.class, new TagType<>(32, R.string.tag_type_personnel, Responder.class));

        if (builder.map.isEmpty())
            tagTypes = ImmutableMap.EMPTY;
        else
        {
            tagTypes = new ImmutableMap<>(builder.map);
            builder.map = null;
        }
    }

    public final static class TagType<T extends DecodedTag>
    {
        public final int flag;
        public final int nameResId;
        public final Class<T> tagClass;

        public TagType(int flag, int nameResId, Class tagClass)
        {
            this.tagClass = tagClass;
            this.flag = flag;
            this.nameResId = nameResId;
        }
    }

    /**
     * A callback interface that all activities must implement to receive scan data.
     */
    public interface OnScanEventListener
    {
        /**
         * Indicates if the activity is ready to receive scan data.
         *
         * @return true if scan data may be sent to the activity; otherwise, false.
         */
        boolean isReady();

        /**
         * Handles a successful tag validation scan result.
         *
         * @param tag The normalized representation of the scanned tag
         */
        void onTagAccepted(DecodedTag tag);

        /**
         * Called when the NFC reading state changes.
         *
         * @param connected The new reading state
         */
        void onLoadingChanged(boolean connected);

        /**
         * Notifies the Activity that an error has occurred while trying to read an NFC tag
         * or barcode.
         *
         * @param errorMessage Message describing the error.
         */
        void showError(String errorMessage);
    }

    /**
     * Gets an existing ScanSupportFragment object from a {@link FragmentManager} or creates a new one
     * if it does not exist yet.
     *
     * @param fragmentManager The fragment manager
     * @param transaction The current transaction, or null
     * @return An object representing the scan fragment
     */
    public static ScanSupportFragment getOrCreate(FragmentManager fragmentManager,
            FragmentTransaction transaction)
    {
        final Fragment existing = fragmentManager.findFragmentByTag("fragment_scan_support");
        // An existing instance under the tag is returned as is; a fragment of another type under
        // that tag is removed in the same transaction that adds the new one.
        if (existing instanceof ScanSupportFragment)
            return (ScanSupportFragment) existing;

        final FragmentTransaction currentTransaction;
        if (transaction == null)
            currentTransaction = fragmentManager.beginTransaction();
        else
            currentTransaction = transaction;

        if (existing != null)
            currentTransaction.remove(existing);

        final ScanSupportFragment fragment = new ScanSupportFragment();
        currentTransaction.add(fragment, "fragment_scan_support");

        // A transaction supplied by the caller is left for the caller to commit. One begun here is
        // committed here, which only schedules it, so the returned fragment is not yet attached.
        if (currentTransaction != transaction)
            currentTransaction.commit();

        return fragment;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1:
                // Only request code 1 with RESULT_OK is handled; other result codes for that
                // request return without notifying the listener.
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        // Make sure that barcode data exists
                        ByteString2 barcodeData = data.getParcelableExtra("com.belrivia.barcode_bytes");
                        // A missing extra is replaced with ByteString2.EMPTY so the length check
                        // below can run without a null test.
                        if (barcodeData == null)
                            barcodeData = ByteString2.EMPTY;

                        if (barcodeData.data.length == 0)
                        {
                            Log.e("ScanSupportFragment", "Received null or empty barcode data.");
                            if (listener != null)
                                listener.showError(getString(R.string.msg_barcode_scan_invalid));

                            return;
                        }

                        // Only barcodes flagged as 2D are decoded into tags; any other barcode
                        // shows a generic scan dialog instead.
                        if (data.getBooleanExtra("com.belrivia.is_2d_barcode", false))
                        {
                            // The bytes are copied into a new array sized to the data before
                            // decoding.
                            final byte[] tagData = new byte[barcodeData.data.length];
                            barcodeData.copyTo(tagData, 0, barcodeData.data.length);

                            final DecodedTag tag;

                            try
                            {
                                tag = tagReader.decode(tagData, tagData.length);
                            }
                            catch (TagReadException e)
                            {
                                Log.e("ScanSupportFragment", "Barcode data could not be decoded.", e);
                                listener.showError(getString(AppHelpers.scanMessage(6)));
                                return;
                            }

                            // A null result from the decoder is reported as an error, while a
                            // decoded tag still passes through acceptTag, which shows its own
                            // dialog on rejection.
                            if (tag == null)
                                listener.showError(getString(AppHelpers.scanMessage(8)));
                            else if (acceptTag(tag))
                                listener.onTagAccepted(tag);
                        }
                        else
                        {
                            MessageDialog.newInstance(R.string.dialog_title_generic_scan, R.string.dialog_text_generic_scan)
                                    .show(getParentFragmentManager(), "dialog_generic_scan");
                        }
                        return;
                }
                return;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            listener = (OnScanEventListener) context;
        }
        catch (ClassCastException e)
        {
            // Rethrown with the context named, so a host that lacks the interface fails at attach
            // time with a clear message.
            throw new ClassCastException(context + " must implement OnScanEventListener.");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        tagReader = new TagDecoder();

        if (savedInstanceState != null)
        {
            // Rebuilds the set from the saved bits; for example, 24 (8 | 16) restores Medical and
            // Patient. A saved value of 0, or a missing key, leaves the set empty, so every tag is
            // then rejected.
            final int tagFilter = savedInstanceState.getInt("tag_filter");
            allowedTagClasses.clear();

            if (tagFilter != 0)
            {
                for (TagType<?> tagType : tagTypes.values())
                {
                    if ((tagFilter & tagType.flag) != 0)
                        allowedTagClasses.add(tagType.tagClass);
                }
            }
        }
        else
        {
            // Set the filter to allow all tag types.
            allowedTagClasses.clear();
            // A fresh instance starts with all six supported classes allowed.
            for (TagType<?> tagType : tagTypes.values())
                allowedTagClasses.add(tagType.tagClass);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Showing the held dialog here rather than in acceptTag keeps its transaction from being
        // committed while the fragment may have already saved its state.
        if (pendingDialog != null)
        {
            pendingDialog.first.show(getParentFragmentManager(), pendingDialog.second);
            pendingDialog = null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("last_received_nfc_state", nfcState);

        int flags = 0;
        // Each allowed class must be a key of tagTypes; a class added through setAllowedTags that
        // is not in the map makes this throw.
        for (Class<? extends DecodedTag> allowedTagClass : allowedTagClasses)
        {
            final TagType<?> tagType = tagTypes.get(allowedTagClass);
            if (tagType == null)
                throw new IllegalStateException("Tag filter contains an unsupported tag type.");

            flags |= tagType.flag;
        }

        outState.putInt("tag_filter", flags);
    }

    @Override
    public final void onTagResult(ScanResult result)
    {
        // A nonzero result code is an error and is turned into a message through
        // AppHelpers.scanMessage; only code 0 carries a tag.
        if (result.resultCode != 0)
        {
            listener.showError(getString(AppHelpers.scanMessage(result.resultCode)));
            return;
        }

        final DecodedTag tag = result.tag;
        if (acceptTag(tag))
            listener.onTagAccepted(tag);
    }

    @Override
    public final void onNfcStateChanged(boolean isReading)
    {
        listener.onLoadingChanged(isReading);
    }

    /**
     * Replaces the allowed tag classes with the given ones.
     */
    @SafeVarargs
    public final void setAllowedTags(Class<? extends DecodedTag>... tagClasses)
    {
        allowedTagClasses.clear();
        // Calling with no classes empties the set, after which every tag is rejected.
        for (Class<? extends DecodedTag> tagClass : tagClasses)
            allowedTagClasses.add(tagClass);
    }

    /**
     * Determines if the tag is acceptable by the current activity.
     *
     * @param tag The tag to check
     * @return true if the tag can be accepted; otherwise, false
     */
    public final boolean acceptTag(DecodedTag tag)
    {
        final Class<? extends DecodedTag> tagClass = tag.getClass();
        // getClass gives the exact runtime class, so a subclass of an allowed class is not
        // accepted.
        if (allowedTagClasses.contains(tagClass))
            return true;

        final TagType<?> tagType = tagTypes.get(tagClass);
        // Classes missing from tagTypes are named with the unrecognized-type string.
        final String tagTypeName = getString(tagType != null ? tagType.nameResId
                : R.string.tag_type_unrecognized);

        final String message = requireContext().getString(R.string.dialog_text_tag_not_allowed, tagTypeName);
        if (message == null)
            throw new NullPointerException("message is null.");
        if (message.length() <= 0)
            throw new IllegalArgumentException("message is empty.");

        final Bundle args = new Bundle(2);
        args.putInt("com.belrivia.title", R.string.dialog_title_scan_result);
        args.putCharSequence("com.belrivia.message", message);

        final MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);

        // When the fragment is not resumed, the dialog is stored and shown in onResume instead of now.
        if (!isResumed())
            pendingDialog = Pair.create(dialog, "dialog_tag_not_allowed");
        else
            dialog.show(getParentFragmentManager(), "dialog_tag_not_allowed");

        // A rejected tag always yields false, whether its dialog was shown now or held for
        // onResume.
        return false;
    }
}
