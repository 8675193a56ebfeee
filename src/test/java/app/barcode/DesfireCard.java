/*
 * Emulates a DESFire card for tests. transceive takes an APDU with CLA 0x90, dispatches its
 * instruction byte to command, and returns any reply data followed by 0x91 and a status byte.
 * State persists across calls and is shared by every command: the selected application, the
 * authentication flag, RndB and the session key from the last authentication, and any WriteData in
 * progress. So a test must send commands in card order: select, authenticate in two frames, then
 * read, write or change the key. A 0xAF status asks for a further frame, which command routes by
 * the instruction kept in pendingCommand.
 */
package app.barcode;

import android.nfc.TagLostException;

import app.values.ByteString2;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test-side stand-in for a MIFARE DESFire card: answers the native commands, wrapped in ISO 7816
 * APDUs (CLA 0x90, reply data + 0x91 + status), that DesfireSession sends. It keeps applications
 * with one 2-key 3DES key each and standard data files, runs the legacy authentication, and
 * accepts CreateApplication, ChangeKey (CRC-checked cryptogram), CreateStdDataFile, GetFileIDs,
 * GetFileSettings, GetApplicationIDs, WriteData and ReadData (with 0xAF frames) as the public
 * DESFire native command set describes them. The card master key is the factory default.
 */
public final class DesfireCard {

    /**
     * One application: a single 16-byte key, and its standard data files keyed by file number. The
     * TreeMap keeps GetFileIDs in ascending order.
     */
    public static final class App {
        public byte[] key = new byte[16];
        public final Map<Integer, byte[]> files = new TreeMap<>();
    }

    /**
     * Map key of the card-level application, in the six-hex-digit form hex() gives a 3-byte AID.
     * GetApplicationIDs and CreateApplication need it selected, and GetApplicationIDs leaves it
     * out of its list.
     */
    private static final String MASTER = "000000";

    /**
     * Insertion order is kept, so GetApplicationIDs lists applications in the order they were
     * created.
     */
    public final Map<String, App> apps = new LinkedHashMap<>();
    /** When set, every exchange fails as if the card had left the field. */
    public boolean lost;

    private final SecureRandom random = new SecureRandom();
    private App selected;
    /**
     * Set only by a matching second authentication frame. Cleared by SelectApplication, by the
     * start of a new authentication and by a successful ChangeKey.
     */
    private boolean authenticated;
    private byte[] rndB;
    private byte[] sessionKey;
    /**
     * Instruction waiting for a 0xAF continuation frame. command() clears it on every call, so any
     * other command sent in between abandons the pending exchange.
     */
    private int pendingCommand;
    /**
     * A multi-frame WriteData fills this array; writeOffset advances with each chunk until it
     * reaches writeEnd.
     */
    private byte[] writeFile;
    private int writeOffset;
    private int writeEnd;

    /**
     * The real application key and id are withheld (DesfireSession holds them empty). Tests run
     * the flow with a random key and application id of their own; returns the values to restore.
     */
    public static ByteString2[] useTestKeys() throws Exception {
        // Captured before being replaced, so the caller can restore them with setKeys.
        ByteString2[] saved = {DesfireSession.emptyKey, DesfireSession.appId};
        byte[] key = new byte[16];
        byte[] aid = new byte[3];
        new SecureRandom().nextBytes(key);
        new SecureRandom().nextBytes(aid);
        setKeys(new ByteString2(key), new ByteString2(aid));
        return saved;
    }

    /**
     * Writes both DesfireSession static fields directly at their static base and offset through
     * sun.misc.Unsafe, not through Field.set.
     */
    public static void setKeys(ByteString2 key, ByteString2 appId) throws Exception {
        java.lang.reflect.Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        java.lang.reflect.Field keyField = DesfireSession.class.getField("emptyKey");
        java.lang.reflect.Field appIdField = DesfireSession.class.getField("appId");
        unsafe.putObject(unsafe.staticFieldBase(keyField), unsafe.staticFieldOffset(keyField), key);
        unsafe.putObject(unsafe.staticFieldBase(appIdField), unsafe.staticFieldOffset(appIdField), appId);
    }

    public DesfireCard() {
        apps.put(MASTER, new App());
        selected = apps.get(MASTER);
    }

    /**
     * Converts the raw AID to the same uppercase hex key the map uses; null when no such
     * application exists.
     */
    public App app(byte[] aid) {
        return apps.get(hex(aid));
    }

    public byte[] transceive(byte[] apdu) throws TagLostException {
        if (lost) {
            throw new TagLostException("Tag was lost.");
        }
        // An APDU shorter than CLA, INS, P1 and P2, or with another class byte, gets 6E 00 with no
        // 91 status.
        if (apdu.length < 4 || apdu[0] != (byte) 0x90) {
            return new byte[]{0x6E, 0x00};
        }
        // Byte 4 is Lc, and the data runs for Lc bytes from byte 5; copyOfRange zero-pads when the
        // APDU is shorter than Lc claims. For example, 90 5A 00 00 03, three AID bytes and Le
        // gives those three bytes. An APDU of 5 bytes or fewer gives no data.
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int status;
        try {
            status = command(apdu[1] & 0xFF, data, out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        out.write(0x91);
        out.write(status);
        return out.toByteArray();
    }

    private int command(int ins, byte[] data, ByteArrayOutputStream out) throws GeneralSecurityException {
        // The pending instruction is read and cleared first, so it only ever affects the very next
        // command.
        int pending = pendingCommand;
        pendingCommand = 0;
        switch (ins) {
            case 0x5A: { // SelectApplication
                // Only the first three data bytes form the AID. Authentication is cleared even
                // when the AID is unknown, and in that case the previous application stays
                // selected.
                App app = apps.get(hex(Arrays.copyOf(data, 3)));
                authenticated = false;
                if (app == null) {
                    return 0xA0;
                }
                selected = app;
                return 0x00;
            }
            case 0x0A: { // Authenticate (legacy), step 1: ek(RndB)
                authenticated = false;
                rndB = new byte[8];
                random.nextBytes(rndB);
                // Sends ek(RndB) under the selected application's key, then waits for the reader's
                // 16-byte continuation.
                out.write(des(Cipher.ENCRYPT_MODE, selected.key, rndB), 0, 8);
                pendingCommand = 0x0A;
                return 0xAF;
            }
            case 0xAF: {
                // A continuation frame is handled by whichever command asked for it; one nobody
                // asked for is rejected.
                if (pending == 0x0A) {
                    return authenticateStep2(data, out);
                }
                if (pending == 0x3D) {
                    return writeMore(data);
                }
                return 0x1C;
            }
            case 0x6A: { // GetApplicationIDs
                if (selected != apps.get(MASTER)) {
                    return 0x9D;
                }
                // Each AID other than the card-level one is written as its 3 raw bytes, so n
                // applications give 3n bytes.
                for (String aid : apps.keySet()) {
                    if (!aid.equals(MASTER)) {
                        out.write(unhex(aid), 0, 3);
                    }
                }
                return 0x00;
            }
            case 0xCA: { // CreateApplication
                // Creating an application needs the card-level application selected and
                // authenticated; a new application starts with a fresh App and its own 16-byte key
                // array.
                if (selected != apps.get(MASTER) || !authenticated) {
                    return 0xAE;
                }
                String aid = hex(Arrays.copyOf(data, 3));
                if (apps.containsKey(aid)) {
                    return 0xDE;
                }
                apps.put(aid, new App());
                return 0x00;
            }
            case 0xC4: // ChangeKey of the key used to authenticate
                return changeKey(data);
            case 0x6F: // GetFileIDs
                // Each file number becomes one byte of the reply.
                for (int id : selected.files.keySet()) {
                    out.write(id);
                }
                return 0x00;
            case 0xF5: { // GetFileSettings
                byte[] file = selected.files.get(data[0] & 0xFF);
                if (file == null) {
                    return 0xF0;
                }
                int size = file.length;
                // Seven bytes: four zero bytes, then the file size in three little-endian bytes. A
                // 32-byte file gives 00 00 00 00 20 00 00.
                out.write(new byte[]{0x00, 0x00, 0x00, 0x00, (byte) size, (byte) (size >> 8), (byte) (size >> 16)}, 0, 7);
                return 0x00;
            }
            case 0xCD: { // CreateStdDataFile: no, comm, rights(2), size(3)
                int id = data[0] & 0xFF;
                if (selected.files.containsKey(id)) {
                    return 0xDE;
                }
                // Bytes 4 to 6 hold the size, after the file number, the comm setting and two
                // access-right bytes, none of which are stored; the new file starts zero-filled.
                selected.files.put(id, new byte[int24(data, 4)]);
                return 0x00;
            }
            case 0x3D: { // WriteData: no, offset(3), length(3), data
                byte[] file = selected.files.get(data[0] & 0xFF);
                if (file == null) {
                    return 0xF0;
                }
                if (!authenticated) {
                    return 0xAE;
                }
                writeFile = file;
                // Offset and length are little-endian 24-bit values. Offset 10 with length 40
                // gives writeEnd 50, which must not exceed the file size.
                writeOffset = int24(data, 1);
                writeEnd = writeOffset + int24(data, 4);
                if (writeEnd > file.length) {
                    return 0xBE;
                }
                // Bytes after the 7-byte header are the first chunk, and writeMore asks for
                // further frames until the full length has arrived.
                return writeMore(Arrays.copyOfRange(data, 7, data.length));
            }
            case 0xBD: { // ReadData: no, offset(3), length(3)
                byte[] file = selected.files.get(data[0] & 0xFF);
                if (file == null) {
                    return 0xF0;
                }
                if (!authenticated) {
                    return 0xAE;
                }
                int offset = int24(data, 1);
                int length = int24(data, 4);
                // Length 0 reads from the offset to the end of the file: offset 4 in a 32-byte
                // file returns 28 bytes. The data goes back in a single reply.
                if (length == 0) {
                    length = file.length - offset;
                }
                if (offset + length > file.length) {
                    return 0xBE;
                }
                out.write(file, offset, length);
                return 0x00;
            }
            default:
                return 0x1C;
        }
    }

    private int authenticateStep2(byte[] data, ByteArrayOutputStream out) throws GeneralSecurityException {
        byte[] key = selected.key;
        // The reader sent D1 = dk(RndA), D2 = dk(RndB' ^ D1); the card enciphers them back.
        byte[] d1 = Arrays.copyOfRange(data, 0, 8);
        byte[] d2 = Arrays.copyOfRange(data, 8, 16);
        byte[] rndA = des(Cipher.ENCRYPT_MODE, key, d1);
        byte[] rndBRot = xor(des(Cipher.ENCRYPT_MODE, key, d2), d1);
        // A mismatch means the reader holds a different key, and the card stays unauthenticated.
        if (!Arrays.equals(rndBRot, rotateLeft(rndB))) {
            return 0xAE;
        }
        // Replies ek(RndA rotated left) so the reader can check that the card knew the key too.
        out.write(des(Cipher.ENCRYPT_MODE, key, rotateLeft(rndA)), 0, 8);
        authenticated = true;
        // The session key is RndA[0..3] and RndB[0..3], then RndA[4..7] and RndB[4..7].
        sessionKey = new byte[16];
        System.arraycopy(rndA, 0, sessionKey, 0, 4);
        System.arraycopy(rndB, 0, sessionKey, 4, 4);
        // When the two key halves are equal the key acts as single DES, so the session key's first
        // 8 bytes are repeated instead.
        if (Arrays.equals(Arrays.copyOf(key, 8), Arrays.copyOfRange(key, 8, 16))) {
            System.arraycopy(sessionKey, 0, sessionKey, 8, 8);
        } else {
            System.arraycopy(rndA, 4, sessionKey, 8, 4);
            System.arraycopy(rndB, 4, sessionKey, 12, 4);
        }
        return 0x00;
    }

    private int changeKey(byte[] data) throws GeneralSecurityException {
        // Accepted only after authentication, and only for key number 0 followed by exactly 24
        // bytes of cryptogram.
        if (!authenticated || data.length != 25 || data[0] != 0) {
            return 0xAE;
        }
        // The reader's send mode: C_i = dk(P_i ^ C_i-1), so P_i = ek(C_i) ^ C_i-1.
        byte[] plain = new byte[24];
        // The chain starts from 8 zero bytes, and each ciphertext block feeds the next block's
        // XOR.
        byte[] previous = new byte[8];
        for (int i = 0; i < 24; i += 8) {
            byte[] block = Arrays.copyOfRange(data, 1 + i, 9 + i);
            System.arraycopy(xor(des(Cipher.ENCRYPT_MODE, sessionKey, block), previous), 0, plain, i, 8);
            previous = block;
        }
        // The plaintext holds the new 16-byte key, then its CRC16 in two little-endian bytes; the
        // remaining 6 bytes are not checked.
        byte[] newKey = Arrays.copyOf(plain, 16);
        int crc = crc16(newKey);
        if ((plain[16] & 0xFF) != (crc & 0xFF) || (plain[17] & 0xFF) != (crc >> 8 & 0xFF)) {
            return 0x1E;
        }
        selected.key = newKey;
        // Changing the key ends the session; the next command that needs authentication must run
        // it again with the new key.
        authenticated = false;
        return 0x00;
    }

    private int writeMore(byte[] chunk) {
        // Copies no more than the bytes still owed, and extra bytes in the last frame are ignored.
        // With 40 bytes owed, frames of 30 and 20 bytes write 30 and then 10.
        int n = Math.min(chunk.length, writeEnd - writeOffset);
        System.arraycopy(chunk, 0, writeFile, writeOffset, n);
        writeOffset += n;
        if (writeOffset < writeEnd) {
            pendingCommand = 0x3D;
            return 0xAF;
        }
        return 0x00;
    }

    /** ISO/IEC 14443-3 type A CRC (initial value 0x6363). */
    static int crc16(byte[] data) {
        int crc = 0x6363;
        for (byte b : data) {
            int ch = (b ^ crc) & 0xFF;
            ch = (ch ^ (ch << 4)) & 0xFF;
            crc = ((crc >> 8) ^ (ch << 8) ^ (ch << 3) ^ (ch >> 4)) & 0xFFFF;
        }
        return crc;
    }

    /** One block with a 2-key 3DES key (K1 K2 K1). */
    static byte[] des(int mode, byte[] key16, byte[] block) throws GeneralSecurityException {
        // K1 K2 K1: the first 8 key bytes are appended as the third DES key. ECB without padding
        // needs the block to be exactly 8 bytes.
        byte[] key24 = new byte[24];
        System.arraycopy(key16, 0, key24, 0, 16);
        System.arraycopy(key16, 0, key24, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key24, "DESede"));
        return cipher.doFinal(block);
    }

    private static byte[] xor(byte[] a, byte[] b) {
        // Only the first 8 bytes of each input are combined.
        byte[] r = new byte[8];
        for (int i = 0; i < 8; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    private static byte[] rotateLeft(byte[] b) {
        byte[] r = new byte[8];
        // Moves byte 0 to the end: 01 02 … 08 becomes 02 … 08 01.
        System.arraycopy(b, 1, r, 0, 7);
        r[7] = b[0];
        return r;
    }

    private static int int24(byte[] b, int at) {
        // Little-endian: 10 00 00 gives 16, and 00 01 00 gives 256.
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            // Two uppercase digits per byte, so the same AID always maps to the same map key.
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    private static byte[] unhex(String s) {
        // Inverse of hex(): two digits per byte.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
