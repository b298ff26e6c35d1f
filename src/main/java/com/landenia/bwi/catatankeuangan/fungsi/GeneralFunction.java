/*
 * Small helpers: md5 hashes text and does not use the stored Context, while getAppVersionName
 * reads this package's versionName through that Context.
 */
package com.landenia.bwi.catatankeuangan.fungsi;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GeneralFunction {
    Context context;

    public GeneralFunction(Context c) {
        context = c;
    }

    // MD5 dari teks, dalam hex huruf kecil (untuk password)
    public String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x prints each byte as two lowercase hex digits, with negative bytes shown
                // unsigned: 0x0a gives "0a" and (byte) -1 gives "ff", so the 16-byte digest yields
                // 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java guarantees MD5 and UTF-8, so these checked exceptions are only rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    public String getAppVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string instead of throwing when the package is not found.
            return "";
        }
    }
}
