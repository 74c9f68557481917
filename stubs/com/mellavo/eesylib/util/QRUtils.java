// Stand-in for the maker's shared library QR helper (eesylib): profile text as "KEY:value" lines and its QR image (zxing). Not the real library.
package com.mellavo.eesylib.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

public class QRUtils {

    private static final int SIZE = 512;

    /**
     * One "KEY:value" line per non-empty field. The scanner's reader knows FN, LN, EMAIL, TEL,
     * COMPANY and POSITION (the nature of business) and skips PREFIX and COUNTRY.
     */
    public static String buildQRString(String prefix, String firstName, String lastName, String email, String contactNumber, String company, String businessNature, String country) {
        String[] keys = {"PREFIX", "FN", "LN", "EMAIL", "TEL", "COMPANY", "POSITION", "COUNTRY"};
        String[] values = {prefix, firstName, lastName, email, contactNumber, company, businessNature, country};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (!TextUtils.isEmpty(values[i])) {
                sb.append(keys[i]).append(':').append(values[i]).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * A scan is usable when it is a QR code holding at least a name or an email line.
     */
    public static boolean isQRStringValid(String format, String text) {
        if (!BarcodeFormat.QR_CODE.toString().equals(format) || TextUtils.isEmpty(text)) return false;
        for (String line : text.split("\n")) {
            if (line.startsWith("FN:") || line.startsWith("LN:") || line.startsWith("EMAIL:")) return true;
        }
        return false;
    }

    /**
     * Black on white; null when the text can't be encoded.
     */
    public static Bitmap buildQRImage(String text) {
        if (TextUtils.isEmpty(text)) return null;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
