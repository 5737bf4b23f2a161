/*
 * Plays arcade sounds on the client through the game's sound manager: immediate one-shot effects,
 * effects delayed by wall-clock time, and two long-running loops for music and an engine. Delayed
 * effects wait in a list that fires only when tick() is called, so the owner must call it
 * regularly. Loops are tickable instances that the sound manager advances itself; each eases its
 * volume toward a target and stops itself after fading to zero. stopAll() clears the queue and
 * halts both loops at once.
 */
package ru.zentedex.slots.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

import ru.zentedex.slots.WsSlots;

/** Arcade audio pad: one-shot SFX, two ticking loops (music / engine) and
 *  a short schedule queue, all routed through the vanilla sound manager. */
final class ArcadeAudio {

    // --- sfx ------------------------------------------------------------------

    private record Later(long at, String name, float pitch, float volume) {
    }

    /**
     * Entries are not sorted; tick scans the whole list and fires and removes every due entry in
     * insertion order.
     */
    private final List<Later> queue = new ArrayList<>();

    void play(String name, float pitch, float volume) {
        sfx(name, pitch, volume);
    }

    void later(long delayMs, String name, float pitch, float volume) {
        this.queue.add(new Later(Util.getMillis() + delayMs, name, pitch, volume));
    }

    void tick() {
        long now = Util.getMillis();
        Iterator<Later> it = this.queue.iterator();
        while (it.hasNext()) {
            Later later = it.next();
            // An entry due exactly now fires, and one added with delay 0 waits for the next tick
            // rather than playing at once.
            if (later.at <= now) {
                sfx(later.name, later.pitch, later.volume);
                it.remove();
            }
        }
    }

    // Global gain for all arcade SFX.
    static final float SFX_GAIN = 0.6f;

    static void sfx(String name, float pitch, float volume) {
        // Only pitch is clamped to 0.5..2.0; volume is just scaled, so volume 1.0 plays at 0.6.
        float pitched = Mth.clamp(pitch, 0.5f, 2.0f);
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        sounds.play(SimpleSoundInstance.forUI(WsSlots.sfx(name), pitched, volume * SFX_GAIN));
    }

    // --- loops (music / engine) -----------------------------------------------

    /** Ticking loop the sound manager drives; eases toward target and stops once faded out at target 0. */
    static final class Loop extends AbstractTickableSoundInstance {
        float target;
        float duck = 1.0f;
        long duckUntil;

        Loop(SoundEvent event, float baseVolume) {
            super(event, SoundSource.MASTER, SoundInstance.createUnseededRandom());
            this.looping = true;
            this.delay = 0;
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            // Starting near silence makes the loop fade in instead of popping; 0.02 is also the
            // stop threshold in tick.
            this.volume = 0.02f;
            this.target = baseVolume;
        }

        @Override
        public void tick() {
            float want = this.target;
            float duck = Util.getMillis() < this.duckUntil ? this.duck : 1.0f;
            // Exponential easing closes 18% of the gap each tick: from 0.02 toward target 1.0, the
            // first tick gives 0.02 + 0.98 * 0.18 = 0.1964.
            this.volume += (want * duck - this.volume) * 0.18f;
            // Requiring a zero target keeps a loop that is still fading in from low volume from
            // being cut off.
            if (this.target <= 0.0f && this.volume < 0.02f) {
                this.stop();
            }
        }

        void pitch(float semitoneMul) {
            this.pitch = Mth.clamp(semitoneMul, 0.5f, 2.0f);
        }

        void fadeOut() {
            this.target = 0.0f;
        }
    }

    private Loop music;
    private String musicName;
    private Loop engine;

    void music(String sound, float volume) {
        // Requesting the track that is already playing only retargets its volume, so it continues
        // without restarting.
        if (sound != null && sound.equals(this.musicName) && this.music != null && !this.music.isStopped()) {
            this.music.target = volume;
            return;
        }
        if (this.music != null) {
            // The old loop is faded and dropped, not stopped; the sound manager keeps ticking it
            // until it stops itself.
            this.music.fadeOut();
        }
        this.musicName = sound;
        this.music = null;
        if (sound == null) {
            return;
        }
        this.music = new Loop(WsSlots.sfx(sound), volume);
        Minecraft.getInstance().getSoundManager().play(this.music);
    }

    /** Scale the music by the given factor now, restore it after durationMs. */
    void duck(float duckedTarget, long durationMs) {
        if (this.music != null) {
            // The factor scales the target only until the deadline; a new call replaces both the
            // factor and the end time.
            this.music.duck = duckedTarget;
            this.music.duckUntil = Util.getMillis() + durationMs;
        }
    }

    void engine(boolean on, float pitch, float volume) {
        if (on) {
            // A loop that faded out may have stopped itself, so a new instance starts; a live one
            // only gets a new target and pitch.
            if (this.engine == null || this.engine.isStopped()) {
                this.engine = new Loop(WsSlots.sfx("engine"), volume);
                Minecraft.getInstance().getSoundManager().play(this.engine);
            }
            this.engine.target = volume;
            this.engine.pitch(pitch);
        } else if (this.engine != null) {
            this.engine.fadeOut();
            // Clearing the field makes the next engine(true, ...) start a fresh loop even while
            // the old one is still fading.
            this.engine = null;
        }
    }

    void stopAll() {
        this.queue.clear();
        if (this.music != null) {
            // A hard stop skips the fade, giving immediate silence.
            Minecraft.getInstance().getSoundManager().stop(this.music);
        }
        if (this.engine != null) {
            Minecraft.getInstance().getSoundManager().stop(this.engine);
        }
        this.music = null;
        this.engine = null;
        this.musicName = null;
    }
}
