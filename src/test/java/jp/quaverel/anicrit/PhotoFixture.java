/*
 * Builds a small, real JPEG in memory for the photo tests to upload, pick from the gallery or
 * write as a camera shot.
 */
package jp.quaverel.anicrit;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/** A small real JPEG, as a camera or the gallery would give. */
final class PhotoFixture {
    private PhotoFixture() {
    }

    static byte[] jpeg() {
        // A 64 by 48 single-colour bitmap keeps the encoded bytes small.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
