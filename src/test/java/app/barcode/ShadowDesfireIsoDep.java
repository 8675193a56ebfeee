package app.barcode;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

/**
 * Test-side IsoDep shadow that hands every APDU to the DesfireCard stand-in in the field.
 */
@Implements(IsoDep.class)
public class ShadowDesfireIsoDep extends ShadowIsoDep {
    public static DesfireCard card;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        return card.transceive(data);
    }
}
