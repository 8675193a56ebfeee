/*
 * Drives one card over IsoDep with the card's native commands, each wrapped into an ISO 7816 APDU
 * by sendApdu. Reading goes selectApplication, authenticate, getFileTypes, then readFile. Writing
 * goes through writeContainer, which selects or provisions the application, authenticates, then
 * calls allocateContainer and writeData. authenticate must succeed before provisionApplication's
 * key change, because it fills sessionIv, the key material that change encrypts with. The caller
 * must connect isoDep before any command and close the session afterwards.
 */
package app.barcode;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import androidx.annotation.NonNull;

import app.values.ByteString2;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.ui.scanning.CryptoException;
import com.belrivia.ui.scanning.DesfireException;
import com.belrivia.ui.scanning.IllegalContainerException;

import java.io.Closeable;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;

public final class DesfireSession implements Closeable {

    public final IsoDep isoDep;
    public final TripleDesCrypto crypto;
    /**
     * Filled by authenticate from the two random challenges, so its contents belong to the most
     * recent successful authentication in this session. provisionApplication reads it.
     */
    public final byte[] sessionIv = new byte[16];
    public static final ByteString2 zeroKey = new ByteString2(new byte[16]);

    public static final ByteString2 emptyKey = ByteString2.copyFrom(new byte[]{});
    public static final ByteString2 masterAppId = new ByteString2(new byte[3]);
    public static final ByteString2 appId = ByteString2.copyFrom(new byte[]{});

    /**
     * Wraps a native command, with data[0] as the command byte and the rest as its parameters. The
     * layout is CLA 0x90, INS, P1 = P2 = 0, then Lc and the parameters when there are any, and a
     * trailing zero Le. Example: {0x6F} becomes 90 6F 00 00 00, and {0x5A, a, b, c} becomes 90 5A
     * 00 00 03 a b c 00. data must hold at least the command byte.
     */
    public final byte[] sendApdu(byte[] data) throws IOException {
        final byte[] apdu = new byte[data.length + (data.length > 1 ? 5 : 4)];
        apdu[0] = (byte) 0x90;
        apdu[1] = data[0];

        if (data.length > 1) {
            apdu[4] = (byte) (data.length - 1);
            System.arraycopy(data, 1, apdu, 5, data.length - 1);
        }
        final byte[] response = isoDep.transceive(apdu);
        if (response.length < 2) {
            return new byte[0];
        }
        // The reply is rearranged so index 0 holds the last status byte (SW2), followed by the
        // data, and SW1 is dropped: 01 02 91 00 becomes 00 01 02. A reply shorter than two bytes
        // yields an empty array, which every caller treats as failure.
        final byte[] fixedResponse = new byte[response.length - 1];
        fixedResponse[0] = response[response.length - 1];
        if (response.length > 2) {
            System.arraycopy(response, 0, fixedResponse, 1, response.length - 2);
        }
        return fixedResponse;
    }

    public DesfireSession(Tag tag, TripleDesCrypto crypto) {
        if (crypto == null) {
            throw new NullPointerException("crypto is null.");
        } else if (tag == null) {
            throw new NullPointerException("tag is null.");
        }
        this.crypto = crypto;
        isoDep = IsoDep.get(tag);
    }

    @Override
    public final void close() {
        // Close errors are swallowed so that ending the session never throws to the caller.
        try {
            isoDep.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Packs data behind a 4-byte header and stores it in the given container. Example: 3 bytes for
     * container 2 become 'S' 0x12 0x00 0x03 followed by the 3 bytes. Empty data writes nothing. An
     * unknown container throws IllegalArgumentException before any card traffic.
     */
    public final void writeContainer(byte[] data, int container) throws DesfireException {
        final int length = data.length;
        if (length == 0) {
            return;
        }

        // Format container header.
        final byte[] dataBlock = new byte[length + 4];
        dataBlock[0] = 'S';
        switch (container) {
            case 1:
                dataBlock[1] = 0x10;
                break;
            case 2:
                dataBlock[1] = 0x12;
                break;
            case 4:
                dataBlock[1] = 0x14;
                break;
            default:
                throw new IllegalArgumentException("Invalid card container.");
        }

        // Big-endian 16-bit length, which readFile reads back from bytes 2 and 3. Only the low 16
        // bits of length survive the short cast.
        dataBlock[2] = (byte) ((short) length >> 8);
        dataBlock[3] = (byte) (short) length;

        System.arraycopy(data, 0, dataBlock, 4, length);

        try {
            // If the application cannot be selected it is created first. Either way, a fresh
            // authenticate with emptyKey follows before allocation and writing.
            if (!selectApplication(appId)) {
                provisionApplication();
            }

            authenticate(emptyKey);

            allocateContainer(container);
            writeData(dataBlock, container);

        } catch (CryptoException | IOException e) {
            throw new DesfireException(e);
        }
    }

    /**
     * Creates files only when the application has none; otherwise it checks the requested
     * container against what exists. For 1 or 2 it is enough that either of those two exists, and
     * an empty application gets both files. A location other than 1, 2 or 4 does nothing.
     */
    public final void allocateContainer(int location) throws IllegalContainerException, IOException {
        // Determine the files that exist.
        final int fileTypes = getFileTypes();
        switch (location) {
            case 4:
                if (fileTypes == 0) {
                    // The application has no files allocated.
                    createFile(location);
                } else {
                    // Fail if the file does not exist.
                    if (!CodeTables.hasContainer(fileTypes, location)) {
                        throw new IllegalContainerException("File allocation for specified type is not allowed.");
                    }
                }
                break;

            case 1:
            case 2:
                if (fileTypes == 0) {
                    // The application has no files allocated.
                    // We need to create both files.
                    createFile(1);
                    createFile(2);

                } else if (!(CodeTables.hasContainer(fileTypes, 1) ||
                        CodeTables.hasContainer(fileTypes, 2))) {
                    throw new IllegalContainerException("File allocation for specified type is not allowed.");
                }
                break;
        }
    }

    /**
     * Three-pass challenge with key 0 of the currently selected application. The card's encrypted
     * rndB is decrypted and rotated left one byte, then sent behind a fresh rndA, both encrypted
     * together. The card must answer with rndA rotated left, which is checked after rotating it
     * back. Any unexpected status or mismatch throws DesfireException.
     */
    public final void authenticate(ByteString2 key) throws CryptoException, DesfireException, IOException {
        // Authenticate this session with the application key (legacy authenticate, key 0).
        byte[] buffer = sendApdu(new byte[]{(byte) 0x0A, 0x00});
        // The first step must answer with status 0xAF followed by at least 8 bytes, the encrypted
        // rndB.
        if (buffer.length < 9 || buffer[0] != (byte) 0xAF) {
            throw new DesfireException("SmartcardResult.Error_Unable to receive rndB");
        }

        final byte[] rndB = new byte[8];
        System.arraycopy(buffer, 1, rndB, 0, 8);
        crypto.decryptCbc(key, rndB);

        // rndBDec keeps the unrotated plaintext rndB for the sessionIv derivation at the end.
        final byte[] rndBDec = new byte[8];
        System.arraycopy(rndB, 0, rndBDec, 0, 8);

        byte[] rndBLeftLShift1Bit = new byte[8];
        // This is a byte rotation, not a bit shift: b0..b7 becomes b1..b7 b0.
        System.arraycopy(rndB, 1, rndBLeftLShift1Bit, 0, 7);
        rndBLeftLShift1Bit[7] = rndB[0];

        byte[] rndAB = new byte[17];
        rndAB[0] = (byte) 0xAF;

        byte[] rndA = new byte[8];
        new SecureRandom().nextBytes(rndA);
        byte[] rndABuf = new byte[16];
        System.arraycopy(rndA, 0, rndABuf, 0, 8);
        System.arraycopy(rndBLeftLShift1Bit, 0, rndABuf, 8, 8);

        // Built the same way as in TripleDesCrypto.decryptCbc: the key bytes at offset 0, then 8
        // of them again at offset 16. DESedeKeySpec needs all 24 bytes.
        byte[] keyData = new byte[24];
        key.copyTo(keyData, 0, key.data.length);
        key.copyTo(keyData, 16, 8);
        SecretKey secretKey = crypto.createKey(keyData);

        // rndA and the rotated rndB are chained through encryptCbc as one 16-byte message. The
        // result is sent behind the 0xAF continuation byte.
        crypto.encryptCbc(secretKey, rndABuf);
        System.arraycopy(rndABuf, 0, rndAB, 1, 16);
        buffer = sendApdu(rndAB);
        // Success needs status 0 and the 8-byte encrypted, rotated rndA.
        if (buffer.length < 9 || buffer[0] != 0) {
            throw new DesfireException("Unable to authenticate application!");
        }

        final byte[] rndAEnc = new byte[8];
        System.arraycopy(buffer, 1, rndAEnc, 0, 8);
        crypto.decryptCbc(key, rndAEnc);

        final byte[] rndALeftLShift1Bit = new byte[8];
        // Rotates right by one byte to undo the card's left rotation: a1..a7 a0 becomes a0..a7.
        System.arraycopy(rndAEnc, 0, rndALeftLShift1Bit, 1, 7);
        rndALeftLShift1Bit[0] = rndAEnc[7];

        for (int i = 0; i < 8; i++) {
            if (rndA[i] != rndALeftLShift1Bit[i]) {
                throw new DesfireException("Unable to authenticate application!");
            }
        }

        // The 16 bytes are rndA[0..3], rndB[0..3], rndA[0..3], rndB[0..3].
        System.arraycopy(rndA, 0, sessionIv, 0, 4);
        System.arraycopy(rndBDec, 0, sessionIv, 4, 4);
        System.arraycopy(rndA, 0, sessionIv, 8, 4);
        System.arraycopy(rndBDec, 0, sessionIv, 12, 4);
    }

    /**
     * Gets the file id from CodeTables.containerFile and sizes the file at 512 bytes for
     * containers 1 and 2 and 2048 for 4. Any other container throws before anything is sent. The
     * size goes out little-endian over 3 bytes, so 512 is sent as 00 02 00.
     */
    public final void createFile(int container) throws IOException {
        final byte fileId = CodeTables.containerFile(container);
        final int fileSize;
        switch (container) {
            case 1:
            case 2:
                fileSize = 512;
                break;
            case 4:
                fileSize = 2048;
                break;
            default:
                throw new IllegalArgumentException("Invalid card container.");
        }

        // Create a standard data file: plain communication, every access right with key 0.
        final byte[] response = sendApdu(new byte[]{(byte) 0xCD, fileId, 0x00, 0x00, 0x00,
                (byte) fileSize, (byte) (fileSize >> 8), (byte) (fileSize >> 16)});
        if (response.length == 1) {
            final byte status = response[0];
        }
    }

    /**
     * Writes the whole file, not only data: data is zero-padded to the size getContainerLength
     * reports, so old bytes past the payload are cleared. The first frame carries the command,
     * file id, offset 0, the length and the first 47 bytes. Each following 0xAF frame carries up
     * to 54 more, for as long as the card answers 0xAF. Example for a 512-byte file: 47, then
     * eight frames of 54 (479 in total), then 33.
     */
    public final void writeData(byte[] data, int container) throws DesfireException, IOException {
        final int dataLen = data.length;
        if (dataLen <= 0) {
            throw new IllegalArgumentException("No data to write.");
        }

        // Create the write command.
        final byte fileId = CodeTables.containerFile(container);
        final int fileSize = getContainerLength(fileId);
        // A missing file reports length 0, so any data throws here.
        if (dataLen > fileSize) {
            throw new IllegalArgumentException("Data length exceeds container length.");
        }
        byte[] buffer = new byte[fileSize];
        System.arraycopy(data, 0, buffer, 0, dataLen);

        // The frame is 55 bytes: an 8-byte header and 47 data bytes, with bytes 2 to 4 left zero
        // as the write offset. The copy below needs a file of at least 47 bytes; files made by
        // createFile hold 512 or 2048.
        byte[] chunk = new byte[55];
        chunk[0] = (byte) 0x3d;
        chunk[1] = (byte) fileId;
        // Little-endian 3-byte length of the full padded file.
        chunk[5] = (byte) (fileSize & 0xFF);
        chunk[6] = (byte) (fileSize >> 8 & 0xFF);
        chunk[7] = (byte) (fileSize >> 16 & 0xFF);
        System.arraycopy(buffer, 0, chunk, 8, chunk.length - 8);
        byte[] response = sendApdu(chunk);
        if (response.length == 0) {
            throw new DesfireException("Could not write data file block.");
        }
        if (response.length == 1) {
            if (response[0] == (byte) 0xBE) {
                throw new DesfireException("Buffer was too small.");
            }
            if (response[0] == (byte) 0xF0) {
                throw new DesfireException("Write not allowed.");
            }
        }

        // The loop ends when the card answers status 0. A 0xAF reply asks for the next frame, and
        // anything else throws inside the loop.
        for (int offset = chunk.length - 8;
             response[0] != 0;
        ) {
            int remaining = 0x36, readLen = fileSize;
            // The final frame takes only what is left of fileSize.
            if (offset + 0x36 > readLen) {
                remaining = readLen - offset;
            }
            chunk = new byte[remaining + 1];
            chunk[0] = (byte) 0xAF;
            System.arraycopy(buffer, offset, chunk, 1, chunk.length - 1);
            offset += remaining;

            response = sendApdu(chunk);
            if (response.length == 0 || response[0] != 0 && response[0] != (byte) 0xAF) {
                throw new DesfireException("Could not write data file block.");
            }
        }
    }

    /**
     * Creates the application from the master application, then changes the new application's key
     * 0. Both authenticates must succeed, since the key-change frame is encrypted with the
     * sessionIv left by the second one.
     */
    public final void provisionApplication() throws CryptoException, DesfireException, IOException {
        // Switch to master app and authenticate.
        if (!selectApplication(masterAppId)) {
            throw new DesfireException("The master application could not be selected.");
        }
        authenticate(zeroKey);

        // Create the application.
        final byte[] buffer = new byte[6];
        buffer[0] = (byte) 0xCA;                // command: create app
        buffer[4] = (byte) 0x0f;
        buffer[5] = (byte) 0x01;
        appId.copyTo(buffer, 1, 3);

        final byte[] responseData = sendApdu(buffer);
        if (responseData.length != 1 || responseData[0] != 0) {
            throw new DesfireException("The application could not be created.");
        }

        // Switch to user app and authenticate.
        if (!selectApplication(appId)) {
            throw new DesfireException("The application could not be selected.");
        }
        authenticate(zeroKey);
        final byte[] newKey = new byte[24];
        // The key block is 16 key bytes from emptyKey, a 2-byte CRC, then zero padding to 24
        // bytes, giving three whole 8-byte blocks for encryptCbc.
        emptyKey.copyTo(newKey, 0, 16);
        // Calculate CRC and add to payload.
        final byte[] data = emptyKey.data;
        // 16-bit CRC seeded with 0x6363, the ISO/IEC 14443-3 CRC_A update. It runs over every byte
        // of emptyKey.data and is stored low byte first at indices 16 and 17.
        int keyCrc = 0x6363;
        final int crcMask = 0xffff;
        for (int i = 0; i < data.length; i++) {

            int value = data[i] ^ keyCrc & 0xFF;
            value = (value ^ value << 4) & 0xFF;
            keyCrc = keyCrc >> 8 & crcMask ^ (value << 8 & crcMask) ^ (value << 3 & crcMask) ^ (value >> 4 & 0xF);
            keyCrc &= crcMask;
        }

        newKey[16] = (byte) keyCrc;
        newKey[17] = (byte) (keyCrc >> 8);

        final TripleDesCrypto crypto = this.crypto;
        final byte[] newKeyEnc = new byte[24];
        // The key is the 16 sessionIv bytes followed by their first 8 again, making the 24 bytes
        // DESedeKeySpec requires.
        System.arraycopy(sessionIv, 0, newKeyEnc, 0, sessionIv.length);
        System.arraycopy(sessionIv, 0, newKeyEnc, 16, 8);
        final SecretKey key = crypto.createKey(newKeyEnc);
        crypto.encryptCbc(key, newKey);

        final byte[] apdu = new byte[26];
        apdu[0] = (byte) 0xc4;    // command: change key
        apdu[1] = (byte) 0x00;    // Key index.
        System.arraycopy(newKey, 0, apdu, 2, 24);

        final byte[] data2 = sendApdu(apdu);
        if (data2.length != 1 || data2[0] != 0) {
            throw new DesfireException("The application key could not be changed.");
        }
    }

    /**
     * Returns a mask of the containers whose files exist. File ids 0, 1 and 2 stand for containers
     * 1, 2 and 4, and each is confirmed by a file-settings query (0xF5) answering status 0.
     * Example: ids 0 and 2 both answering 0 give 1 | 4 = 5. No files gives 0, which
     * allocateContainer reads as an empty application.
     */
    public final int getFileTypes() throws IOException {
        int fileTypes = 0;

        // Get available file Ids
        final byte[] fileIds = sendApdu(new byte[]{(byte) 0x6F});

        // Index 0 of the reply is the status byte, so the ids start at index 1.
        for (int fileId = 1; fileId < fileIds.length; fileId++) {
            // Get file Id.
            final byte fileIdInt = fileIds[fileId];

            // Get location of containers.
            byte location;
            switch (fileIdInt) {
                case 0:
                    location = 1;
                    break;
                case 1:
                    location = 2;
                    break;
                case 2:
                    location = 4;
                    break;
                default:
                    location = 0;
                    break;
            }

            if (location == 0 ||
                    // Do not consider the file if already found.
                    CodeTables.hasContainer(fileTypes, location)) {
                continue;
            }

            // Check if the file exists.
            final byte[] buffer = {(byte) 0xf5, fileIdInt};
            final byte[] response = sendApdu(buffer);

            // Consider the file as missing if the status is not 0.
            if (response.length > 0 && response[0] == 0) {
                fileTypes |= location;
            }
        }

        return fileTypes;
    }

    /**
     * On status 0, bytes 5 to 7 of the file-settings reply hold the size little-endian, so 00 02
     * 00 is 512. An error status or a reply under 8 bytes gives 0.
     */
    public final int getContainerLength(byte fileType) throws IOException {
        final byte[] buffer = {(byte) 0xf5, fileType};
        final byte[] response = sendApdu(buffer);

        // Consider the file as having no length if the status is not 0.
        if (response.length >= 8 && response[0] == 0) {
            return ((int) response[7] & 0xFF) << 16 | ((int)response[6] & 0xFF) << 8 | ((int)response[5] & 0xFF);
        } else {
            return 0;
        }
    }

    /**
     * Picks the first entry of containers, in the caller's order, that CodeTables.hasContainer
     * finds in the mask from getFileTypes, and reads that file. An empty list, or no listed
     * container present, gives an empty array. Transport and crypto errors come back as
     * DesfireException.
     */
    public final byte[] readFirstAvailable(@NonNull int[] containers) throws DesfireException {
        int location = 0;

        final int len = containers.length;
        if (len < 1) return new byte[0];

        try {
            // Select application.
            selectApplication(appId);
            authenticate(emptyKey);

            final int fileTypes = getFileTypes();

            for (int i = 0; i < len && location == 0; i++) {
                final int container = containers[i];
                if (CodeTables.hasContainer(fileTypes, container)) {
                    location = container;
                }
            }

            if (location == 0) {
                // Nothing was found.
                return new byte[0];
            }

            return readFile(location);
        } catch (IOException | CryptoException e) {
            throw new DesfireException(e);
        }
    }

    /**
     * Reads the whole file in frames, then unpacks the 'S' container written by writeContainer.
     * The first read asks for 54 bytes at offset 0, and both the reply and the file must be at
     * least that long. Later reads ask for up to 54 bytes each at the running offset until
     * fileSize is reached.
     */
    public final byte[] readFile(int location) throws DesfireException, IOException {
        final byte fileId = CodeTables.containerFile(location);
        final int bufLen = 0x36;
        byte[] buffer = new byte[]{(byte) 0xBD, fileId, 0x00, 0x00, 0x00, (byte) bufLen, 0x00, 0x00};

        byte[] fileData = sendApdu(buffer);
        if (fileData.length == 0 || fileData[0] != 0) {
            throw new DesfireException("Could not read data file block.");
        }

        int fileOffset = bufLen;
        int fileLen = fileOffset;
        final int fileSize = getContainerLength(fileId);
        if (fileData.length - 1 < fileLen || fileSize < fileLen) {
            throw new DesfireException("Could not read data file block.");
        }
        // Create array to receive the file's data.
        final byte[] fileBuf = new byte[fileSize];
        System.arraycopy(fileData, 1, fileBuf, 0, fileLen);
        int remaining = fileSize - fileLen;
        // fileLen counts one byte more than is requested, so fileLen - 1 is both the request size
        // and the offset step. Example for a 512-byte file: 54 first, then eight reads of 54 (486
        // in total), then one of 26.
        while (fileData[0] == 0 && remaining > 0) {
            if (remaining > 0x37) {
                fileLen = 0x37;
            } else {
                fileLen = remaining + 1;
            }

            // Update buffer with new offset (shift length 8-bits each time).
            buffer[2] = (byte) (fileOffset & 0xFF);
            buffer[3] = (byte) (fileOffset >> 8 & 0xFF);
            buffer[4] = (byte) (fileOffset >> 16 & 0xFF);
            buffer[5] = (byte) (fileLen - 1);

            fileData = sendApdu(buffer);

            if (fileData.length == 0 || fileData[0] != 0) {
                throw new DesfireException("Could not read data file block.");
            }

            final int fileDataContentLen = fileData.length - 1;
            // A reply longer than the space left would overrun fileBuf, so it is rejected.
            if (fileDataContentLen > fileSize - fileOffset) {
                throw new DesfireException("Could not read data file block.");
            }
            System.arraycopy(fileData, 1, fileBuf, fileOffset, fileDataContentLen);
            fileOffset += fileLen - 1;
            remaining = fileSize - fileOffset;
        }

        byte[] buffer2 = null;
        // Only data starting with 'S' (0x53) is unpacked; otherwise null is returned. The
        // big-endian length in bytes 2 and 3 is clamped to what follows the 4-byte header, so a
        // 512-byte file claiming 600 yields 508 bytes plus a warning.
        if (fileBuf[0] == (byte) 0x53) {
            final int readLen = fileBuf[3] & 0xFF | (fileBuf[2] & 0xFF) << 8;
            final int maxReadLen = fileBuf.length - 4;
            if (readLen > maxReadLen) {
                // The length of the content exceeds the allowed length.
                Log.w("", String.format("Value of length field (%d) exceeds remaining container length (%d).", readLen, maxReadLen));

                buffer = new byte[maxReadLen];
                System.arraycopy(fileBuf, 4, buffer, 0, maxReadLen);
            } else {
                buffer = new byte[readLen];
                System.arraycopy(fileBuf, 4, buffer, 0, readLen);
            }
            buffer2 = buffer;
        }

        return buffer2;
    }

    // Returns true if the card lists the application (GetApplicationIDs on the card level).
    public final boolean hasApplication(ByteString2 appId) throws IOException {
        // Application ids arrive as 3 bytes each after the status byte. A 0xAF status means more
        // ids follow, and they are fetched with a bare 0xAF frame. The first match returns true.
        if (!selectApplication(masterAppId)) {
            return false;
        }
        byte[] response = sendApdu(new byte[]{(byte) 0x6A});
        while (response.length > 0) {
            for (int i = 1; i + 3 <= response.length; i += 3) {
                if (response[i] == appId.data[0] && response[i + 1] == appId.data[1] && response[i + 2] == appId.data[2]) {
                    return true;
                }
            }
            if (response[0] != (byte) 0xAF) {
                break;
            }
            response = sendApdu(new byte[]{(byte) 0xAF});
        }
        return false;
    }

    // The containers (1, 2, 4) the selected application holds, after authenticating with its key.
    public final int readContainerType() throws CryptoException, DesfireException, IOException {
        // The application must already be selected, because authenticate talks to whichever
        // application is current.
        authenticate(emptyKey);
        return getFileTypes();
    }

    // Returns true if the application was selected.
    public final boolean selectApplication(ByteString2 appId) throws IOException {
        // Sends 0x5A with the 3-byte id. Only status 0 counts as selected, and an empty reply from
        // sendApdu gives false.
        final byte[] cmd = new byte[4];
        cmd[0] = (byte) 0x5A;
        appId.copyTo(cmd, 1, 3);
        final byte[] selectAppId = sendApdu(cmd);
        if (selectAppId.length == 0) {
            return false;
        }
        final int err = selectAppId[0];
        return err == 0;
    }
}
