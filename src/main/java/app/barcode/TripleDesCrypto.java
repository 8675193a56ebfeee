/*
 * Implements CBC chaining by hand over a single-block Triple-DES ECB cipher, with a zero IV and no
 * padding, working in place on the caller's array. decryptCbc builds its key from a ByteString2,
 * while encryptCbc takes a SecretKey from createKey. Both send every block through processBlock,
 * which initializes the cipher in decrypt mode. The encrypt side therefore XORs before that step
 * and the decrypt side after it. The Cipher and SecretKeyFactory are created on first use and
 * reused.
 */
package app.barcode;

import app.values.ByteString2;

import com.belrivia.ui.scanning.CryptoException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESedeKeySpec;

public final class TripleDesCrypto {
    /**
     * Re-initializes the cipher with key for every block and transforms exactly 8 bytes from input
     * into output at outputOffset. With ECB and no padding, update returns those 8 bytes at once.
     */
    public static void processBlock(Cipher cipher, SecretKey key, byte[] iv, byte[] input, byte[] output, int outputOffset) throws CryptoException {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            throw new CryptoException("Unable to init cipher.", e);
        }

        try {
            cipher.update(input, 0, 8, output, outputOffset);
        } catch (ShortBufferException e) {
            throw new CryptoException("Programming error.", e);
        }
    }

    public SecretKeyFactory keyFactory;

    public Cipher cipher;

    public final void decryptCbc(ByteString2 keyBytes, byte[] data) throws CryptoException {
        // Only whole 8-byte blocks are processed, and trailing bytes are left as they are.
        // previousBlock starts as zeros and so acts as the IV.
        final int blockCount = data.length / 8;
        final byte[] keyData = new byte[24];
        keyBytes.copyTo(keyData, 0, keyBytes.data.length);
        keyBytes.copyTo(keyData, 16, 8);
        final SecretKey key = createKey(keyData);

        final Cipher cipher = getCipher();
        final byte[] blockBuffer = new byte[16];
        final byte[] previousBlock = new byte[8];
        final byte[] decryptedBlock = new byte[8];

        // Plain block i is D(C_i) XOR C_(i-1). blockBuffer keeps the ciphertext so that it can
        // become previousBlock after data is overwritten in place.
        for (int offset, blockIndex = offset = 0; blockIndex < blockCount; blockIndex++, offset = blockIndex * 8) {
            // Copy next 8-byte block.
            System.arraycopy(data, offset, blockBuffer, 0, 8);

            // Decrypt the 8-byte block.
            processBlock(cipher, key, previousBlock, blockBuffer, decryptedBlock, 0);

            // Update data with result block.
            for (int i = 0; i < 8; i++) {
                data[offset + i] = (byte) (decryptedBlock[i] ^ previousBlock[i]);
            }

            // Save previous block.
            System.arraycopy(blockBuffer, 0, previousBlock, 0, 8);
        }
    }

    public final void encryptCbc(SecretKey key, byte[] data) throws CryptoException {
        final int blockCount = data.length / 8;
        final Cipher cipher = getCipher();
        final byte[] iv = new byte[8];
        final byte[] processBlock = new byte[16];

        int i, blockIndex = i = 0;
        while (blockIndex < blockCount) {
            // XOR the next 8-byte block with the IV.
            for (i = 0; i < 8; i++) {
                // The chaining value is the previous output block, starting at zero, so out_i =
                // D(P_i XOR out_(i-1)), written back into data at the same offset.
                processBlock[i] = (byte) (data[blockIndex * 8 + i] ^ iv[i]);
            }

            // Process the 8-byte block.
            processBlock(cipher, key, iv, processBlock, data, blockIndex * 8);

            // Save IV for next round.
            System.arraycopy(data, blockIndex * 8, iv, 0, 8);
            blockIndex++;
        }
    }

    /**
     * Created once, then shared by every later call on this instance.
     */
    public final Cipher getCipher() throws CryptoException {
        if (this.cipher == null) {
            try {
                this.cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new CryptoException("Unable to create cipher.", e);
            }
        }
        return this.cipher;
    }

    public final SecretKey createKey(byte[] data) throws CryptoException {
        if (this.keyFactory == null) {
            try {
                this.keyFactory = SecretKeyFactory.getInstance("DESede");
            } catch (NoSuchAlgorithmException e) {
                throw new CryptoException("Could not create key factory.", e);
            }
        }

        DESedeKeySpec keySpec;

        try {
            // DESedeKeySpec uses the first 24 bytes and rejects shorter arrays, which surfaces
            // here as CryptoException.
            keySpec = new DESedeKeySpec(data);
        } catch (InvalidKeyException e) {
            throw new CryptoException("Error creating key spec.", e);
        }

        try {
            return this.keyFactory.generateSecret(keySpec);
        } catch (InvalidKeySpecException e) {
            throw new CryptoException("Unable to generate key.", e);
        }
    }
}
