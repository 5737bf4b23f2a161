// Stand-in for Minecraft's StreamDecoder (host, not available here): only what this project calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<B, V> {
    V decode(B buffer);
}
