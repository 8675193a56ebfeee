package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.belrivia.ui.scanning.DesfireException;
import com.belrivia.ui.scanning.IllegalContainerException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.entity.DecodedTag;
import app.entity.Equipment;
import app.entity.Location2;
import app.entity.Organization;
import app.tags.convert.TagSerializer;
import app.values.ByteString2;
import decoder.TagDecoder;

/**
 * Reading tags through the app's NFC tasks: a DESFire card written by DesfireSession.writeContainer
 * and read back by DesfireReadTask through a test-side card that answers the DESFire native
 * commands, and the error results of the NDEF and DESFire reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDesfireIsoDep.class)
public class NfcTagReadWriteTest {

    private static final String MIME = "application/vnd.com.belrivia.tag";

    private final TagDecoder decoder = new TagDecoder();
    private DesfireCard card;
    private ByteString2[] saved;

    @Before
    public void setUp() throws Exception {
        card = new DesfireCard();
        ShadowDesfireIsoDep.card = card;
        saved = DesfireCard.useTestKeys();
    }

    @After
    public void tearDown() throws Exception {
        DesfireCard.setKeys(saved[0], saved[1]);
    }


    private static Equipment equipment() {
        Organization.OrganizationBuilder org = new Organization.OrganizationBuilder();
        org.resourceCategory = 20;
        org.setCountryCode("US");
        org.setTerritoryCode("OR");
        org.setIdentityCode("ENGINE7");
        Equipment.Builder b = new Equipment.Builder();
        b.setIdentityCode("EQ-42");
        b.description = "Portable pump";
        b.make = "Acme";
        b.model = "P2";
        b.kind = 3;
        b.tagId = new Location2(7L, 9L);
        b.category = 20;
        b.setResourceType(2);
        b.organization = org;
        return b.create();
    }

    private static Intent ndefIntent(NdefRecord... records) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(records)});
    }

    private static Tag isoDepTag() {
        return Tag.createMockTag(new byte[]{4, 1, 2, 3, 4, 5, 6}, new int[]{3 /* TagTechnology.ISO_DEP */},
                new Bundle[]{new Bundle()}, 0L);
    }

    private ScanResult readCard(Tag tag) {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        if (tag != null) {
            intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        }
        return new DesfireReadTask(decoder, new TripleDesCrypto(), intent, null).doInBackground();
    }

    private void writeCard(byte[] data, int container) throws Exception {
        try (DesfireSession session = new DesfireSession(isoDepTag(), new TripleDesCrypto())) {
            session.isoDep.connect();
            session.writeContainer(data, container);
        }
    }

    @Test
    public void desfireCardIsProvisionedWrittenAndReadBack() throws Exception {
        Equipment equipment = equipment();
        byte[] bytes = TagSerializer.encode(equipment);

        writeCard(bytes, 1);

        // A blank card got the application, keyed with the application key, and both individual
        // containers; file 0 holds 'S', 0x10, the 16-bit length and the tag bytes.
        DesfireCard.App app = card.app(DesfireSession.appId.data);
        assertNotNull(app);
        assertTrue(Arrays.equals(DesfireSession.emptyKey.data, app.key));
        assertEquals(Arrays.asList(0, 1), new java.util.ArrayList<>(app.files.keySet()));
        byte[] file = app.files.get(0);
        assertEquals(512, file.length);
        assertEquals('S', file[0]);
        assertEquals(0x10, file[1]);
        assertEquals(bytes.length, (file[2] & 0xFF) << 8 | file[3] & 0xFF);
        assertTrue(Arrays.equals(bytes, Arrays.copyOfRange(file, 4, 4 + bytes.length)));

        ScanResult result = readCard(isoDepTag());

        assertEquals(0, result.resultCode);
        assertEquals(equipment, result.tag);
        assertEquals(equipment.description, ((Equipment) result.tag).description);
    }

    @Test
    public void writingAgainReusesTheApplicationAndItsFiles() throws Exception {
        writeCard("first".getBytes(StandardCharsets.US_ASCII), 1);
        byte[] bytes = TagSerializer.encode(equipment());
        writeCard(bytes, 2);

        // One application besides the card level; container 2 went to file 1.
        assertEquals(2, card.apps.size());
        byte[] file = card.app(DesfireSession.appId.data).files.get(1);
        assertEquals(0x12, file[1]);
        assertEquals(equipment(), decoder.decode(Arrays.copyOfRange(file, 4, 4 + bytes.length), bytes.length));
        // Container 1 is read first: it still holds the first write, which is no tag.
        assertEquals(6, readCard(isoDepTag()).resultCode);
    }

    @Test
    public void ndefErrorsGiveTheirResultCodes() throws Exception {
        byte[] bytes = TagSerializer.encode(equipment());
        // No message at all.
        assertEquals(2, new NdefReadTask(decoder, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED), null)
                .doInBackground().resultCode);
        // A well-known text record, and a MIME record of another type.
        assertEquals(1, new NdefReadTask(decoder, ndefIntent(NdefRecord.createTextRecord("en", "STI")), null)
                .doInBackground().resultCode);
        assertEquals(1, new NdefReadTask(decoder, ndefIntent(NdefRecord.createMime("text/plain", bytes)), null)
                .doInBackground().resultCode);
        // Only the first record counts.
        assertEquals(1, new NdefReadTask(decoder, ndefIntent(NdefRecord.createTextRecord("en", "x"),
                NdefRecord.createMime(MIME, bytes)), null).doInBackground().resultCode);
        // The right type with bytes that are no tag, or a truncated tag.
        assertEquals(6, new NdefReadTask(decoder, ndefIntent(NdefRecord.createMime(MIME,
                "hello".getBytes(StandardCharsets.US_ASCII))), null).doInBackground().resultCode);
        assertEquals(6, new NdefReadTask(decoder, ndefIntent(NdefRecord.createMime(MIME,
                Arrays.copyOf(bytes, bytes.length - 3))), null).doInBackground().resultCode);
    }

    @Test
    public void desfireErrorsGiveTheirResultCodes() throws Exception {
        // No tag in the intent.
        assertEquals(7, readCard(null).resultCode);
        // A blank card: the application is missing, so authentication fails.
        assertEquals(3, readCard(isoDepTag()).resultCode);

        // The application exists but holds no container.
        writeCard(TagSerializer.encode(equipment()), 4);
        card.app(DesfireSession.appId.data).files.clear();
        assertEquals(7, readCard(isoDepTag()).resultCode);

        // A container whose header is not 'S' reads as no data.
        writeCard(TagSerializer.encode(equipment()), 4);
        card.app(DesfireSession.appId.data).files.get(2)[0] = 'X';
        assertEquals(7, readCard(isoDepTag()).resultCode);

        // The card leaves the field during the read: the session fails and the read reports it.
        card.lost = true;
        assertEquals(3, readCard(isoDepTag()).resultCode);
    }

    @Test
    public void desfireWriteRejectsAContainerOfAnotherKind() throws Exception {
        writeCard(TagSerializer.encode(equipment()), 1);
        DesfireException e = assertThrows(DesfireException.class,
                () -> writeCard(TagSerializer.encode(equipment()), 4));
        assertTrue(e instanceof IllegalContainerException);
        assertThrows(IllegalArgumentException.class, () -> writeCard(new byte[]{1}, 3));
        assertFalse(card.app(DesfireSession.appId.data).files.containsKey(2));
    }

    @Test
    public void hasApplicationAndContainerTypeReportWhatTheCardHolds() throws Exception {
        try (DesfireSession session = new DesfireSession(isoDepTag(), new TripleDesCrypto())) {
            assertFalse(session.hasApplication(DesfireSession.appId));
        }
        writeCard(TagSerializer.encode(equipment()), 4);
        try (DesfireSession session = new DesfireSession(isoDepTag(), new TripleDesCrypto())) {
            assertTrue(session.hasApplication(DesfireSession.appId));
            assertTrue(session.selectApplication(DesfireSession.appId));
            assertEquals(4, session.readContainerType());
            assertEquals(2048, session.getContainerLength((byte) 2));
        }
    }
}
