/*
 * Checks the two screens that present a stored equipment row's tag: one as a QR code in an image
 * view, one by writing it to a DESFire card reached through a mock ISO-DEP tag. setUp inserts an
 * organization and one equipment row and switches DesfireCard to test keys, and tearDown restores
 * the keys it saved. Each test starts the screen with the row's descriptor and polls until the
 * background load fills in the tag bytes. It then either decodes the shown bitmap or reads the
 * card's stored file, and decodes the payload back into equipment fields.
 */
package com.belrivia.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import com.belrivia.util.EntityType;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.barcode.DesfireCard;
import app.barcode.DesfireSession;
import app.barcode.ShadowDesfireIsoDep;
import app.entity.Equipment;
import app.sync.SyncFixture;
import app.values.ByteString2;
import app.values.EntityDescriptor;
import decoder.TagDecoder;

/**
 * The two screens that put a stored entity's tag somewhere: ActivityDisplayBarcode shows it as a
 * QR code, ActivityWriteNfc writes it to a DESFire card held to the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDesfireIsoDep.class)
public class TagActivitiesTest {

    /**
     * Fixture over the application's content resolver; rows inserted through it are what the
     * screens load.
     */
    private SyncFixture db;
    /**
     * Row id of the equipment inserted in setUp, carried in every intent this class builds.
     */
    private long equipment;
    /**
     * Keys in force before useTestKeys, as a two-element array that tearDown hands back to setKeys
     * in the same order.
     */
    private ByteString2[] saved;

    @Before
    public void setUp() throws Exception {
        db = new SyncFixture(RuntimeEnvironment.getApplication().getContentResolver());
        long org = db.organization("RFD01", 10, "Riverside Fire", 1001L);
        // Arguments after the table name are column/value pairs; "Engine" is the description that
        // the display test expects as the screen title.
        equipment = db.insert("equipment", "organization_id", org, "identity_code", "E3001", "make", "Pierce",
                "model", "Enforcer", "description", "Engine", "nims_kind", 2);
        // Swapping keys per test and restoring them in tearDown keeps a card written here readable
        // only under the test keys, whatever the next test expects.
        saved = DesfireCard.useTestKeys();
    }

    @After
    public void tearDown() throws Exception {
        DesfireCard.setKeys(saved[0], saved[1]);
    }


    /**
     * Both screens read the entity from the same extra, so one builder serves both; the descriptor
     * pairs the EQUIPMENT kind with the row id from setUp.
     */
    private Intent intentFor(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity)
                .putExtra("com.belrivia.entity", new EntityDescriptor(EntityType.EQUIPMENT, equipment));
    }

    /** Lets the activity's background tasks finish and their results reach the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most 60 seconds, idling the main looper each round so results
        // posted from worker threads get delivered; the final assert fails the test if the
        // deadline passed first.
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Tag isoDepTag() {
        // Config registers ShadowDesfireIsoDep, so the ISO-DEP tech on this mock tag is served by
        // whatever card a test assigned to ShadowDesfireIsoDep.card.
        return Tag.createMockTag(new byte[]{4, 9, 9, 9, 9, 9, 9}, new int[]{3 /* TagTechnology.ISO_DEP */},
                new Bundle[]{new Bundle()}, 0L);
    }

    private static Equipment stored(byte[] bytes) throws Exception {
        // Decodes the whole array; the cast throws if the bytes describe an entity other than
        // equipment.
        return (Equipment) new TagDecoder().decode(bytes, bytes.length);
    }

    @Test
    public void displayScreenShowsTheEntityTagAsAQrCode() throws Exception {
        ActivityController<ActivityDisplayBarcode> controller =
                Robolectric.buildActivity(ActivityDisplayBarcode.class, intentFor(ActivityDisplayBarcode.class)).setup();
        ActivityDisplayBarcode activity = controller.get();

        // The QR bitmap is built off the main thread, so the drawable is null until the result
        // arrives.
        await(() -> activity.imageView.getDrawable() != null);

        assertEquals("Engine", activity.getTitle().toString());
        Bitmap bitmap = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Reads the QR back from the rendered pixels, which exercises the image the user would see
        // rather than the activity's fields.
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        @SuppressWarnings("unchecked")
        byte[] bytes = ((List<byte[]>) result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)).get(0);
        assertTrue(Arrays.equals(activity.tagData.data, bytes));
        Equipment tag = stored(bytes);
        assertEquals("E3001", tag.identityCode);
        assertEquals(Arrays.asList("Engine", "Pierce", "Enforcer"), Arrays.asList(tag.description, tag.make, tag.model));
        // Runs the remaining lifecycle so the activity is torn down before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void writeScreenWritesTheTagToACardAndAsksBeforeOverwriting() throws Exception {
        DesfireCard card = new DesfireCard();
        ShadowDesfireIsoDep.card = card;
        ActivityController<ActivityWriteNfc> controller =
                Robolectric.buildActivity(ActivityWriteNfc.class, intentFor(ActivityWriteNfc.class)).setup();
        ActivityWriteNfc activity = controller.get();
        // Waits for the loaded tag bytes so the card intent arrives when there is data to write.
        await(() -> activity.tagData != null);

        // A blank card is written at once, and the screen closes.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, isoDepTag()));
        await(activity::isFinishing);
        // The written container is the first file of the application with DesfireSession.appId.
        byte[] file = card.app(DesfireSession.appId.data).files.get(0);
        // Bytes 2 and 3 are a big-endian payload length; for example 0x01 and 0x2C give 300, so
        // the payload is file[4] up to file[304].
        int length = (file[2] & 0xFF) << 8 | file[3] & 0xFF;
        assertTrue(Arrays.equals(activity.tagData.data, Arrays.copyOfRange(file, 4, 4 + length)));
        assertEquals("E3001", stored(activity.tagData.data).identityCode);

        // A card that already holds an individual container: the screen asks first.
        ActivityController<ActivityWriteNfc> again =
                Robolectric.buildActivity(ActivityWriteNfc.class, intentFor(ActivityWriteNfc.class)).setup();
        ActivityWriteNfc second = again.get();
        await(() -> second.tagData != null);
        again.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, isoDepTag()));
        // One idle is enough for the question dialog to be shown, and the screen must not finish
        // while it waits for an answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(second.getSupportFragmentManager().findFragmentByTag("dialog_ask_write"));
        assertFalse(second.isFinishing());
    }

    @Test
    public void writeScreenRefusesACardOfAnotherKindAndReportsACardError() throws Exception {
        DesfireCard card = new DesfireCard();
        ShadowDesfireIsoDep.card = card;
        // The card holds a team container.
        try (DesfireSession session = new DesfireSession(isoDepTag(), new app.barcode.TripleDesCrypto())) {
            session.isoDep.connect();
            session.writeContainer(new byte[]{1, 2, 3}, 4);
        }
        ActivityController<ActivityWriteNfc> controller =
                Robolectric.buildActivity(ActivityWriteNfc.class, intentFor(ActivityWriteNfc.class)).setup();
        ActivityWriteNfc activity = controller.get();
        await(() -> activity.tagData != null);

        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, isoDepTag()));
        // The refusal message is formatted with the equipment type name, the kind this screen
        // writes.
        assertEquals(activity.getString(R.string.msg_encode_to_nfc_invalid_container,
                activity.getString(R.string.tag_type_equipment)), activity.messageView.getText().toString());

        // The card leaves the field.
        card.lost = true;
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, isoDepTag()));
        assertEquals(activity.getString(R.string.msg_encode_to_nfc_failed), activity.messageView.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
