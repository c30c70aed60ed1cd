package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import logging.AppLogger;

/**
 * Builds the app's encrypted preference stores with AndroidX EncryptedSharedPreferences: keys are
 * encrypted with AES256-SIV, values with AES256-GCM, and both keysets live in the same preference
 * file, wrapped by the Android Keystore master key {@value MasterKey#DEFAULT_MASTER_KEY_ALIAS}.
 * Where the Android Keystore is not available (the JVM host), Tink keeps the keysets unwrapped and
 * logs that it did.
 */
@SuppressWarnings("deprecation")
public final class SecurePrefsFactory {

    /** Every store this factory creates; the recovery screen deletes them all. */
    public static final List<String> STORE_NAMES = Collections.unmodifiableList(Arrays.asList(
            "showbox_session", "activation_prefs_secure", "showbox_session_token"));

    private SecurePrefsFactory() {
    }

    /**
     * Opens (or first creates) the encrypted store [name]. A failure of the keysets or the
     * keystore comes out as a SecurityException.
     */
    public static synchronized SharedPreferences create(Context context, String name, boolean strongBox) {
        if (strongBox) {
            requestStrongBoxMasterKey(context);
        }
        try {
            return EncryptedSharedPreferences.create(name, MasterKey.DEFAULT_MASTER_KEY_ALIAS, context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            throw new SecurityException("SecurePrefsFactory: cannot open " + name, e);
        }
    }

    /** Creates the master key in StrongBox, where the device has one, when it does not exist yet. */
    private static void requestStrongBoxMasterKey(Context context) {
        try {
            new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .setRequestStrongBoxBacked(true).build();
        } catch (Exception e) {
            AppLogger.INSTANCE.warn("SecurePrefsFactory: no StrongBox master key (%s)", e.getClass().getSimpleName());
        }
    }
}
