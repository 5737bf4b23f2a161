// Stand-in for Mojang DataFixerUpper's Codec (host, not available here): turns a value into a tag and back, as the host
// does when it saves what a codec describes.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public interface Codec<A> {
    /** Host side: the value as a tag. */
    Tag toTag(A value);

    /** Host side: the value read back from its tag. */
    A fromTag(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encode, Function<Tag, A> decode) {
        return new Codec<>() {
            @Override public Tag toTag(A value) { return encode.apply(value); }
            @Override public A fromTag(Tag tag) { return decode.apply(tag); }
        };
    }
}
