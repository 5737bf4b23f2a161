// Stand-in for Minecraft's Holder (host, not available here): only what this project calls.
package net.minecraft.core;

public interface Holder<T> {
    T value();
}
