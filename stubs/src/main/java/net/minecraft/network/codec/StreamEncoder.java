// Stand-in for Minecraft's StreamEncoder (host, not available here): only what this project calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, V> {
    void encode(B buffer, V value);
}
