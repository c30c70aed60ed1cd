package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.daead.DeterministicAeadConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.KeyGenerator;

import logging.AppLogger;

/**
 * Builds the app's encrypted preference stores with Tink, in the layout of AndroidX
 * EncryptedSharedPreferences: keys are encrypted with AES256-SIV, values with AES256-GCM, and both
 * keysets live in the same preference file, wrapped by the Android Keystore master key
 * {@value #MASTER_KEY_ALIAS}. Where the Android Keystore is not available (the JVM host), Tink
 * keeps the keysets unwrapped and logs that it did.
 */
public final class SecurePrefsFactory {

    /** Every store this factory creates; the recovery screen deletes them all. */
    public static final List<String> STORE_NAMES = Collections.unmodifiableList(Arrays.asList(
            "showbox_session", "activation_prefs_secure", "showbox_session_token"));

    public static final String MASTER_KEY_ALIAS = "_androidx_security_master_key_";

    private static final String KEY_KEYSET = "__androidx_security_crypto_encrypted_prefs_key_keyset__";
    private static final String VALUE_KEYSET = "__androidx_security_crypto_encrypted_prefs_value_keyset__";

    private SecurePrefsFactory() {
    }

    /**
     * Opens (or first creates) the encrypted store [name]. A failure of the keysets or the
     * keystore comes out as a SecurityException.
     */
    public static synchronized SharedPreferences create(Context context, String name, boolean strongBox) {
        try {
            return open(context, name, strongBox);
        } catch (GeneralSecurityException | IOException e) {
            throw new SecurityException("SecurePrefsFactory: cannot open " + name, e);
        }
    }

    private static SharedPreferences open(Context context, String name, boolean strongBox)
            throws GeneralSecurityException, IOException {
        AeadConfig.register();
        DeterministicAeadConfig.register();
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (strongBox) {
            generateStrongBoxMasterKey();
        }
        String masterKeyUri = "android-keystore://" + MASTER_KEY_ALIAS;
        KeysetHandle keyKeyset = new AndroidKeysetManager.Builder()
                .withKeyTemplate(KeyTemplates.get("AES256_SIV"))
                .withSharedPref(appContext, KEY_KEYSET, name)
                .withMasterKeyUri(masterKeyUri)
                .build()
                .getKeysetHandle();
        KeysetHandle valueKeyset = new AndroidKeysetManager.Builder()
                .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
                .withSharedPref(appContext, VALUE_KEYSET, name)
                .withMasterKeyUri(masterKeyUri)
                .build()
                .getKeysetHandle();
        @SuppressWarnings("deprecation")
        DeterministicAead keyCipher = keyKeyset.getPrimitive(DeterministicAead.class);
        @SuppressWarnings("deprecation")
        Aead valueCipher = valueKeyset.getPrimitive(Aead.class);
        return new EncryptedPrefs(name, appContext.getSharedPreferences(name, Context.MODE_PRIVATE), keyCipher, valueCipher);
    }

    /** Creates the master key in StrongBox when it does not exist yet; Tink creates it otherwise. */
    private static void generateStrongBoxMasterKey() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (keyStore.containsAlias(MASTER_KEY_ALIAS)) {
                return;
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(MASTER_KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .setIsStrongBoxBacked(true)
                    .build());
            generator.generateKey();
        } catch (Exception e) {
            AppLogger.INSTANCE.warn("SecurePrefsFactory: no StrongBox master key (%s)", e.getClass().getSimpleName());
        }
    }

    /** A SharedPreferences whose keys and values are stored encrypted in a plain preference file. */
    static final class EncryptedPrefs implements SharedPreferences {
        private static final int TYPE_STRING = 0;
        private static final int TYPE_STRING_SET = 1;
        private static final int TYPE_INT = 2;
        private static final int TYPE_LONG = 3;
        private static final int TYPE_FLOAT = 4;
        private static final int TYPE_BOOLEAN = 5;

        private final String name;
        private final SharedPreferences backing;
        private final DeterministicAead keyCipher;
        private final Aead valueCipher;
        private final List<OnSharedPreferenceChangeListener> listeners = new CopyOnWriteArrayList<>();

        EncryptedPrefs(String name, SharedPreferences backing, DeterministicAead keyCipher, Aead valueCipher) {
            this.name = name;
            this.backing = backing;
            this.keyCipher = keyCipher;
            this.valueCipher = valueCipher;
        }

        String encryptKey(String key) {
            try {
                byte[] out = this.keyCipher.encryptDeterministically(
                        (key == null ? "__NULL__" : key).getBytes(StandardCharsets.UTF_8),
                        this.name.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new SecurityException("Could not encrypt key", e);
            }
        }

        private String decryptKey(String encrypted) throws GeneralSecurityException {
            byte[] out = this.keyCipher.decryptDeterministically(
                    Base64.decode(encrypted, Base64.NO_WRAP), this.name.getBytes(StandardCharsets.UTF_8));
            String key = new String(out, StandardCharsets.UTF_8);
            return "__NULL__".equals(key) ? null : key;
        }

        String encryptValue(String encryptedKey, int type, Object value) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeByte(type);
                switch (type) {
                    case TYPE_STRING:
                        out.writeUTF((String) value);
                        break;
                    case TYPE_STRING_SET: {
                        @SuppressWarnings("unchecked")
                        Set<String> set = (Set<String>) value;
                        out.writeInt(set.size());
                        for (String s : set) {
                            out.writeUTF(s);
                        }
                        break;
                    }
                    case TYPE_INT:
                        out.writeInt((Integer) value);
                        break;
                    case TYPE_LONG:
                        out.writeLong((Long) value);
                        break;
                    case TYPE_FLOAT:
                        out.writeFloat((Float) value);
                        break;
                    default:
                        out.writeBoolean((Boolean) value);
                        break;
                }
                out.flush();
                byte[] cipher = this.valueCipher.encrypt(bytes.toByteArray(),
                        encryptedKey.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(cipher, Base64.NO_WRAP);
            } catch (GeneralSecurityException | IOException e) {
                throw new SecurityException("Could not encrypt value", e);
            }
        }

        private Object decryptValue(String encryptedKey, String stored) {
            if (stored == null) {
                return null;
            }
            try {
                byte[] plain = this.valueCipher.decrypt(Base64.decode(stored, Base64.NO_WRAP),
                        encryptedKey.getBytes(StandardCharsets.UTF_8));
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
                int type = in.readByte();
                switch (type) {
                    case TYPE_STRING:
                        return in.readUTF();
                    case TYPE_STRING_SET: {
                        int n = in.readInt();
                        Set<String> set = new HashSet<>();
                        for (int i = 0; i < n; i++) {
                            set.add(in.readUTF());
                        }
                        return set;
                    }
                    case TYPE_INT:
                        return in.readInt();
                    case TYPE_LONG:
                        return in.readLong();
                    case TYPE_FLOAT:
                        return in.readFloat();
                    default:
                        return in.readBoolean();
                }
            } catch (GeneralSecurityException | IOException e) {
                throw new SecurityException("Could not decrypt value", e);
            }
        }

        private Object read(String key) {
            if (isReserved(key)) {
                throw new SecurityException(key + " is a reserved key for the encryption keyset.");
            }
            String encryptedKey = encryptKey(key);
            return decryptValue(encryptedKey, this.backing.getString(encryptedKey, null));
        }

        private static boolean isReserved(String key) {
            return KEY_KEYSET.equals(key) || VALUE_KEYSET.equals(key);
        }

        @Override
        public Map<String, ?> getAll() {
            Map<String, Object> all = new HashMap<>();
            for (Map.Entry<String, ?> entry : this.backing.getAll().entrySet()) {
                if (isReserved(entry.getKey())) {
                    continue;
                }
                try {
                    all.put(decryptKey(entry.getKey()),
                            decryptValue(entry.getKey(), (String) entry.getValue()));
                } catch (GeneralSecurityException e) {
                    throw new SecurityException("Could not decrypt key", e);
                }
            }
            return all;
        }

        @Override
        public String getString(String key, String defValue) {
            Object value = read(key);
            return value instanceof String ? (String) value : defValue;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Set<String> getStringSet(String key, Set<String> defValues) {
            Object value = read(key);
            return value instanceof Set ? (Set<String>) value : defValues;
        }

        @Override
        public int getInt(String key, int defValue) {
            Object value = read(key);
            return value instanceof Integer ? (Integer) value : defValue;
        }

        @Override
        public long getLong(String key, long defValue) {
            Object value = read(key);
            return value instanceof Long ? (Long) value : defValue;
        }

        @Override
        public float getFloat(String key, float defValue) {
            Object value = read(key);
            return value instanceof Float ? (Float) value : defValue;
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            Object value = read(key);
            return value instanceof Boolean ? (Boolean) value : defValue;
        }

        @Override
        public boolean contains(String key) {
            if (isReserved(key)) {
                throw new SecurityException(key + " is a reserved key for the encryption keyset.");
            }
            return this.backing.contains(encryptKey(key));
        }

        @Override
        public Editor edit() {
            return new EncryptedEditor(this);
        }

        @Override
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            this.listeners.add(listener);
        }

        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            this.listeners.remove(listener);
        }

        /** Writes encrypted entries into the backing file and tells listeners which keys changed. */
        private static final class EncryptedEditor implements Editor {
            private final EncryptedPrefs prefs;
            private final Editor editor;
            private final List<String> changed = new CopyOnWriteArrayList<>();
            private final Set<String> putKeys = new HashSet<>();

            EncryptedEditor(EncryptedPrefs prefs) {
                this.prefs = prefs;
                this.editor = prefs.backing.edit();
            }

            private Editor put(String key, int type, Object value) {
                if (isReserved(key)) {
                    throw new SecurityException(key + " is a reserved key for the encryption keyset.");
                }
                if (value == null) {
                    return remove(key);
                }
                String encryptedKey = this.prefs.encryptKey(key);
                this.editor.putString(encryptedKey, this.prefs.encryptValue(encryptedKey, type, value));
                this.putKeys.add(encryptedKey);
                this.changed.add(key);
                return this;
            }

            @Override
            public Editor putString(String key, String value) {
                return put(key, TYPE_STRING, value);
            }

            @Override
            public Editor putStringSet(String key, Set<String> values) {
                return put(key, TYPE_STRING_SET, values);
            }

            @Override
            public Editor putInt(String key, int value) {
                return put(key, TYPE_INT, value);
            }

            @Override
            public Editor putLong(String key, long value) {
                return put(key, TYPE_LONG, value);
            }

            @Override
            public Editor putFloat(String key, float value) {
                return put(key, TYPE_FLOAT, value);
            }

            @Override
            public Editor putBoolean(String key, boolean value) {
                return put(key, TYPE_BOOLEAN, value);
            }

            @Override
            public Editor remove(String key) {
                if (isReserved(key)) {
                    throw new SecurityException(key + " is a reserved key for the encryption keyset.");
                }
                this.editor.remove(this.prefs.encryptKey(key));
                this.changed.add(key);
                return this;
            }

            /**
             * Like a plain editor's clear, it drops every entry except those put in this edit; the
             * keysets stay, so the store remains readable.
             */
            @Override
            public Editor clear() {
                for (String key : this.prefs.backing.getAll().keySet()) {
                    if (!isReserved(key) && !this.putKeys.contains(key)) {
                        this.editor.remove(key);
                    }
                }
                return this;
            }

            @Override
            public boolean commit() {
                boolean ok = this.editor.commit();
                notifyListeners();
                return ok;
            }

            @Override
            public void apply() {
                this.editor.apply();
                notifyListeners();
            }

            private void notifyListeners() {
                for (OnSharedPreferenceChangeListener listener : this.prefs.listeners) {
                    for (String key : this.changed) {
                        listener.onSharedPreferenceChanged(this.prefs, key);
                    }
                }
                this.changed.clear();
            }
        }
    }
}
