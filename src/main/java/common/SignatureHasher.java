/*
 * Computes a hex fingerprint of the app's signing certificate with a MessageDigest algorithm that
 * the caller names.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureHasher {
    /**
     * The hex digest, with the given algorithm (such as "SHA1"), of the app's signing
     * certificate; null when the package or the algorithm is unknown.
     */
    public static String getSignature(Context context, String algorithm) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only signatures[0] is hashed; any further signers are ignored.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            // %02X writes each byte as two uppercase hex digits, so a byte of -1 becomes FF and a
            // 20-byte SHA1 digest becomes 40 characters.
            for (byte b : digest) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
