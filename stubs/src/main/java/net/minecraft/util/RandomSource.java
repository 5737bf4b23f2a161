// Stand-in for Minecraft's RandomSource (host, not available here): only what this project calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    double nextDouble();

    long nextLong();

    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) { return r.nextInt(bound); }
            public double nextDouble() { return r.nextDouble(); }
            public long nextLong() { return r.nextLong(); }
        };
    }
}
