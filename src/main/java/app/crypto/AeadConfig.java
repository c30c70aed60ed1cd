package app.crypto;

import java.security.GeneralSecurityException;

import k4.s_2;

import v4.j0_2;

public final class AeadConfig {
    public static final int AES_GCM_KEY_VERSION;

    // Loading this class registers the AEAD wrapper and, unless restricted, the key manager.
    static {
        AES_GCM_KEY_VERSION = 0;
        new AeadKeyManager();
        int configNameField = j0_2.CONFIG_NAME_FIELD_NUMBER;
        try {
            // A registration failure surfaces as ExceptionInInitializerError, so the class fails
            // to load and every later use of it fails too.
            s_2.g(AeadWrapper.INSTANCE);
            if (!o4.a_2.b.get()) {
                s_2.e(new AeadKeyManager(), true);
            }
        } catch (GeneralSecurityException e10) {
            throw new ExceptionInInitializerError(e10);
        }
    }
}
