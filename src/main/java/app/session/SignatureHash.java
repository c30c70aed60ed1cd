/*
 * Fingerprints this app's own signing certificate: it takes the first signer from the package
 * manager, hashes its encoded bytes with SHA-256 and joins the 32 digest bytes into one string
 * through HexByteFormatter. Devices on API 28 and later use the signing-info API, and older ones
 * the legacy signatures array. Any failure or missing certificate yields an empty string instead
 * of an exception, so callers must treat "" as no hash. ArchiveIdentity pairs a package name with
 * such a signer digest as a plain value.
 */
package app.session;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import kotlin.collections.ArraysKt;
import logging.AppLogger;

import java.security.MessageDigest;
import kotlin.jvm.internal.Intrinsics;

public final class SignatureHash {

    @NonNull
    public static final SignatureHash INSTANCE = new SignatureHash();

    @NonNull
    public static String signatureHash(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            Signature sig;
            PackageInfo packageInfo;
            int i2 = Build.VERSION.SDK_INT;

            // GET_SIGNING_CERTIFICATES exists only from API 28; older devices must ask for
            // GET_SIGNATURES, which fills the field read below.
            packageInfo = i2 >= 28
                    ? context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                    : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            Signature[] signingCertificateHistory;
            if (i2 >= 28) {
                SigningInfo signingInfo = packageInfo.signingInfo;

                // getApkContentsSigners gives only the current signers, not earlier rotated
                // certificates; a null signingInfo falls through to the empty result.
                signingCertificateHistory = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
            } else {

                signingCertificateHistory = packageInfo.signatures;
            }

            // With several signers only the first is hashed, so the result follows the order in
            // which the platform returns them.
            sig = signingCertificateHistory != null && signingCertificateHistory.length != 0 ? signingCertificateHistory[0] : null;
            if (sig != null) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

                byte[] fingerprint = messageDigest.digest(sig.toByteArray());
                Intrinsics.checkNotNull(fingerprint);
                // There is no separator, prefix or suffix, and limit -1 means no truncation, so
                // every digest byte appears.
                return ArraysKt.joinToString(fingerprint, "", "", "", -1, "...", HexByteFormatter.instance);
            }
            AppLogger.logger.warn("No signing certificates found");
        } catch (Exception e) {
            AppLogger.logger.error(e, "Failed to get app signature hash");
        }
        return "";
    }

    /** The same hash under the names the callers use. */
    @NonNull
    public static String of(@NonNull Context context) {
        return signatureHash(context);
    }

    @NonNull
    public static String getSignatureHash(@NonNull Context context) {
        return signatureHash(context);
    }

    public static final class ArchiveIdentity {
        public final String packageName;
        public final String signerSha256;

        public ArchiveIdentity(String packageName, String signerSha256) {
            this.packageName = packageName;
            this.signerSha256 = signerSha256;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ArchiveIdentity)) {
                return false;
            }
            ArchiveIdentity archiveIdentity = (ArchiveIdentity) obj;
            if (!Intrinsics.areEqual(this.packageName, archiveIdentity.packageName)) {
                return false;
            }
            return Intrinsics.areEqual(this.signerSha256, archiveIdentity.signerSha256);
        }

        @Override
        public final int hashCode() {

            String str = this.packageName;
            String str2 = this.signerSha256;
            // Null fields hash as 0, so two nulls give 0; otherwise the result is packageName's
            // hash times 31 plus signerSha256's.
            return (str == null ? 0 : str.hashCode()) * 31 + (str2 != null ? str2.hashCode() : 0);
        }

        @NonNull
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder("ArchiveIdentity(packageName=");
            sb.append(this.packageName);
            sb.append(", signerSha256=");
            return sb.append(this.signerSha256).append(")").toString();
        }
    }

}
