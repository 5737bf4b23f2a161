// Stand-in for Minecraft's AbstractTickableSoundInstance (host, not available here): a sound that updates itself each tick.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    protected float volume = 1, pitch = 1;
    protected double x, y, z;
    protected boolean looping;
    protected boolean relative;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected int delay;
    private boolean stopped;

    /**
     * The source and random are dropped here; the game keeps them for the sound's category and
     * variant choice.
     */
    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { this.sound = sound; }

    public abstract void tick();

    public ResourceLocation getLocation() { return sound.getLocation(); }
    public boolean isStopped() { return stopped; }
    public boolean canStartSilent() { return false; }

    protected final void stop() { stopped = true; looping = false; }
}
