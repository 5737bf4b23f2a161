// Stand-in for Minecraft's SimpleSoundInstance (host, not available here): a sound played once; nothing is heard here.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float volume, float pitch) implements SoundInstance {
    /**
     * Volume 1 here; the game's two-argument forUI uses 0.25.
     */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return forUI(sound, pitch, 1); }
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) { return new SimpleSoundInstance(sound, volume, pitch); }
}
