// Stand-in for NeoForge's AttachmentType (host, not available here): data attached to a holder, with its default,
// the codec it is saved with and whether it survives the player's death.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

public final class AttachmentType<T> {
    final Supplier<T> defaultValue;
    final Codec<T> codec;
    final boolean copyOnDeath;

    private AttachmentType(Builder<T> b) {
        defaultValue = b.defaultValue;
        codec = b.codec;
        copyOnDeath = b.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> codec;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

        public Builder<T> serialize(Codec<T> codec) { this.codec = codec; return this; }
        public Builder<T> copyOnDeath() { copyOnDeath = true; return this; }
        /**
         * No check here; NeoForge's build() throws when copyOnDeath is set without a serializer.
         */
        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
