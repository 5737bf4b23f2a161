// Stand-in for Minecraft's Holder (host, not available here): only what this project calls.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return () -> value; }

    record Reference<T>(T value) implements Holder<T> {}
}
