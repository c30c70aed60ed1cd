/*
 * Base for sources that supply a Random; nextInt delegates to whichever Random getRandom returns.
 */
package app.random;

import java.util.Random;

public abstract class RandomSource
extends RandomProvider {
    public final int nextInt() {
        return this.getRandom().nextInt();
    }

    public abstract Random getRandom();
}
