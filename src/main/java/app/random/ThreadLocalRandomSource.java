/*
 * RandomSource whose getRandom returns what its ThreadLocalRandomHolder's get() yields, cast to
 * Random.
 */
package app.random;

import java.util.Random;

public final class ThreadLocalRandomSource
extends RandomSource {
    public final ThreadLocalRandomHolder randomHolder = new ThreadLocalRandomHolder();

    @Override
    public final Random getRandom() {
        return (Random)this.randomHolder.get();
    }
}
