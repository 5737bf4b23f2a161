// Stand-in for Minecraft's SoundInstance (host, not available here): a sound playing; sound itself does nothing here.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    static net.minecraft.util.RandomSource createUnseededRandom() { return net.minecraft.util.RandomSource.create(); }

    enum Attenuation { NONE, LINEAR }
}
