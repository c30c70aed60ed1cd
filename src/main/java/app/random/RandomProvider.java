/*
 * Holds two shared providers: a serializable default and randomProvider, whose type is chosen once
 * at class load.
 */
package app.random;

import java.io.Serializable;

public abstract class RandomProvider {
    public static final SerializableRandomProvider serializedDefault = new SerializableRandomProvider();
    /**
     * Set by the static block to ThreadLocalRandomSource when c6.a_2.a_3.a is non-null and below
     * 34; otherwise, including when that value is null, it is DefaultRandomSource.
     */
    public static final RandomSource randomProvider;

    static {
        // Older SDK levels use the thread-local fallback
        randomProvider = c6.a_2.a_3.a != null && c6.a_2.a_3.a < 34 ? new ThreadLocalRandomSource() : new random.DefaultRandomSource();
    }

    public static final class SerializableRandomProvider extends RandomProvider implements Serializable {
    }
}
