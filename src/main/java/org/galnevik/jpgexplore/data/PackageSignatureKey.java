/*
 * Computes the app's signing fingerprint and hands it to AndroidHeaderInitializer together with
 * the package name. The fingerprint is the SHA-1 digest of the first signing certificate, written
 * as base16 text. SHA-1 yields 20 bytes, so the text is 40 hex characters. If there are no
 * signatures, the package lookup fails, or SHA-1 is unavailable, the cause is logged and null is
 * passed instead.
 */
package org.galnevik.jpgexplore.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import androidx.annotation.Nullable;

import app.loader.AndroidHeaderInitializer;

import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PackageSignatureKey extends AndroidHeaderInitializer {

    private static final String TAG = "b";

    public PackageSignatureKey(Context context) {
        super(context.getPackageName(),
                computeSignature(context));
    }

    @Nullable
    @SuppressLint("PackageManagerGetSignatures")
    private static String computeSignature(Context context) {
        final String packageName = context.getPackageName();
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            @SuppressWarnings("deprecation")
            final Signature[] signatures = packageInfo.signatures;
            // Only the first certificate is hashed; any further signers are ignored.
            if (signatures != null && signatures.length > 0) {
                final MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digest.update(signatures[0].toByteArray());
                return BaseEncoding.base16().encode(digest.digest());
            } else {
                Log.w(TAG, "No signatures is found: " + packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package is not found: " + packageName, e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "SHA-1 is not supported: ", e);
        }
        // Every failure path falls through to here, so callers of the header initializer must
        // accept a null signature.
        return null;
    }

}
