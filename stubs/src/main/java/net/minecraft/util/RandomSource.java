// Stand-in for Minecraft's RandomSource (host, not available here): only what this project calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    default int nextInt(int min, int max) { return min + nextInt(max - min); }

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    double nextGaussian();

    long nextLong();

    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) { return r.nextInt(bound); }
            public float nextFloat() { return r.nextFloat(); }
            public double nextDouble() { return r.nextDouble(); }
            public boolean nextBoolean() { return r.nextBoolean(); }
            public double nextGaussian() { return r.nextGaussian(); }
            public long nextLong() { return r.nextLong(); }
        };
    }
}
