// Stand-in for DataFixerUpper's MapCodec (host library, not available here): blocks name their codec; nothing here decodes.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
