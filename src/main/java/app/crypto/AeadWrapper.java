/*
 * Turns a set of keyed primitives into one d_2 that encrypts with a single entry and decrypts by
 * trying candidate entries in turn. Encryption takes the entry held in the set's b field and runs
 * its a method on the plaintext. It then passes a copy of that entry's identifier bytes, together
 * with the result, to f_2.a. Decryption first uses the leading five bytes of the input to look up
 * matching entries, then retries the whole input with the entries listed under k4.c_2.a, returning
 * the first plaintext that succeeds. AeadConfig passes the shared INSTANCE to s_2.g while its
 * class loads.
 */
package app.crypto;

import com.google.crypto.tink.internal.g_2;
import com.google.crypto.tink.internal.h_2;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.logging.Logger;

import k4.d_2;
import k4.p_2;
import k4.q_2;

import w4.f_2;

public final class AeadWrapper implements q_2 {
    public static final Logger logger = Logger.getLogger(AeadWrapper.class.getName());
    public static final AeadWrapper INSTANCE = new AeadWrapper();

    public static final class AeadPrimitive implements d_2 {
        public final t4.b_2.a_2 decryptMonitor;
        public final t4.b_2.a_2 encryptMonitor;
        public final p_2<d_2> primitiveSet;

        public AeadPrimitive(p_2<d_2> primitives) {
            this.primitiveSet = primitives;
            // Both branches assign g_2.a to encryptMonitor; the non-empty branch also looks up a
            // monitoring client, falling back to h_2.c when the lookup yields null.
            if (!primitives.c.a.isEmpty()) {
                t4.b_2 monitoringClient = h_2.b.a.get();
                if (monitoringClient == null) {
                    monitoringClient = h_2.c;
                }
                g_2.a(this.primitiveSet);
                monitoringClient.a();
                this.encryptMonitor = g_2.a;
                monitoringClient.a();
            } else {
                this.encryptMonitor = g_2.a;
            }
            this.decryptMonitor = g_2.a;
        }

        @Override
        public final byte[] a(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
            t4.b_2.a_2 monitor = this.encryptMonitor;
            p_2<d_2> primitives = this.primitiveSet;
            try {
                byte[] identifier = primitives.b.c;
                // A null identifier stays null; otherwise a copy is passed on rather than the
                // array held by the set.
                byte[] prefix = identifier == null ? null : Arrays.copyOf(identifier, identifier.length);
                byte[] ciphertext = ((d_2) primitives.b.b).a(plaintext, associatedData);
                byte[][] parts = {prefix, ciphertext};
                byte[] result = f_2.a(parts);
                int outputPrefixType = primitives.b.f;
                int length = plaintext.length;
                monitor.getClass();
                return result;
            } catch (GeneralSecurityException e10) {
                monitor.getClass();
                throw e10;
            }
        }

        @Override
        public final byte[] b(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
            t4.b_2.a_2 monitor = this.decryptMonitor;
            p_2<d_2> primitives = this.primitiveSet;
            int length = ciphertext.length;
            // The first 5 bytes of a prefixed ciphertext select the candidate keys.
            if (length > 5) {
                // For a 20-byte input, prefix holds bytes 0 to 4 and payload the other 15; an
                // input of exactly 5 bytes skips this path.
                byte[] prefix = Arrays.copyOf(ciphertext, 5);
                byte[] payload = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);
                for (p_2.b_2<d_2> entry : primitives.a(prefix)) {
                    try {
                        byte[] plaintext = entry.b.b(payload, associatedData);
                        int payloadLength = payload.length;
                        monitor.getClass();
                        return plaintext;
                    } catch (GeneralSecurityException e10) {
                        // A failure is only logged, so later candidates and then the raw entries
                        // still get a chance.
                        logger.info("ciphertext prefix matches a key, but cannot decrypt: " + e10);
                    }
                }
            }
            // Fall back to the keys without a prefix.
            for (p_2.b_2<d_2> rawEntry : primitives.a(k4.c_2.a)) {
                try {
                    // Raw entries receive the complete input, prefix bytes included.
                    byte[] plaintext = rawEntry.b.b(ciphertext, associatedData);
                    monitor.getClass();
                    return plaintext;
                } catch (GeneralSecurityException e11) {
                    // try the next raw key
                }
            }
            monitor.getClass();
            // Reached when every candidate and raw entry threw, or when none matched.
            throw new GeneralSecurityException("decryption failed");
        }
    }

    @Override
    public final Class<d_2> a() {
        return d_2.class;
    }

    @Override
    public final Class<d_2> b() {
        return d_2.class;
    }

    @Override
    public final Object c(p_2 primitives) throws GeneralSecurityException {
        return new AeadPrimitive(primitives);
    }
}
