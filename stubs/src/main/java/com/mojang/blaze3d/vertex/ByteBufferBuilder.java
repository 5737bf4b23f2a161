// Stand-in for Mojang's ByteBufferBuilder (host, not available here): native memory for vertices; nothing is kept here.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {}

    @Override public void close() {}
}
