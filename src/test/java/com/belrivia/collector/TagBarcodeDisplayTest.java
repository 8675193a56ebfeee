package com.belrivia.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import app.entity.Equipment;
import app.entity.Location2;
import app.entity.Organization;
import app.tags.convert.TagSerializer;
import app.values.ByteString2;
import decoder.TagDecoder;

/**
 * The QR code QrCodeEncoder draws for an entity's tag bytes holds exactly those bytes, so a reader
 * gets the entity back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagBarcodeDisplayTest {

    static Equipment equipment() {
        Organization.OrganizationBuilder org = new Organization.OrganizationBuilder();
        org.resourceCategory = 10;
        org.setCountryCode("US");
        org.setTerritoryCode("WA");
        org.setIdentityCode("STATION9");
        Equipment.Builder b = new Equipment.Builder();
        b.setIdentityCode("HOSE-3");
        b.description = "Hose reel";
        b.make = "Reelco";
        b.model = "H9";
        b.kind = 2;
        b.tagId = new Location2(-1L, 0x7fL);
        b.category = 10;
        b.setResourceType(5);
        b.organization = org;
        return b.create();
    }

    @Test
    public void qrCodeOfAnEntityTagDecodesToTheEntity() throws Exception {
        Equipment equipment = equipment();
        byte[] bytes = TagSerializer.encode(equipment);

        Bitmap bitmap = QrCodeEncoder.encodeQrCode(new ByteString2(bytes), 400);

        assertEquals(400, bitmap.getWidth());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Result result = new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE)));
        @SuppressWarnings("unchecked")
        List<byte[]> segments = (List<byte[]>) result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS);
        byte[] read = segments.get(0);

        assertTrue(java.util.Arrays.equals(bytes, read));
        Equipment back = (Equipment) new TagDecoder().decode(read, read.length);
        assertEquals(equipment, back);
        assertEquals(equipment.description, back.description);
    }
}
