package random;

import app.random.RandomSource;

import collections.k_2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomSource {
    @Override // app.random.RandomSource
    public final Random getRandom() {
        // The returned instance belongs to the calling thread; do not keep it for use on another
        // thread.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        k_2.e("current(...)", current);
        return current;
    }
}
