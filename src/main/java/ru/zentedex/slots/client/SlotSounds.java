/*
 * Plays client UI sounds in three ways: immediately, as delayed notes held in a list with absolute
 * due times, and as background music through an ArcadeAudio loop player. Delayed notes fire only
 * when tick runs, so tick must be called regularly. Music lasts only while music keeps being
 * called. Each call stamps the time, and tick silences the track once more than 300 ms pass
 * without a call. The composite effects at the end are fixed mixes of immediate sounds, delayed
 * sounds and loop ducking.
 */
package ru.zentedex.slots.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

import ru.zentedex.slots.WsSlots;

/** Петли + очередь отложенных нот + фоновые мелодии. */
final class SlotSounds {

    private record Note(long at, SoundEvent sound, float pitch, float volume) {}

    /**
     * Indexes into TRACKS; three of the five sets share the same bonus track.
     */
    static final int SKY = 0, SKY_FS = 1, ABYSS_FS = 2, PEARL = 3, PEARL_FS = 4;
    private static final String[] TRACKS = {"music_sky", "music_bonus", "music_bonus", "music_pearl", "music_bonus"};

    private final ArcadeAudio loops = new ArcadeAudio();
    private long musicCalled;
    private final List<Note> queue = new ArrayList<>();

    /** 2^(n/12) — полутоны для питча. */
    static float semis(int n) {
        // Example: n=12 gives 2.0, n=-12 gives 0.5, and n=7 gives about 1.498.
        return (float) Math.pow(2, n / 12.0);
    }

    void play(SoundEvent e, float pitch, float vol) {
        // Pitch is clamped to 0.5..2, so semis values beyond one octave either way end up at those
        // limits.
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(e, Mth.clamp(pitch, 0.5f, 2f), vol));
    }

    void later(long delayMs, SoundEvent e, float pitch, float vol) {
        // Stores an absolute time; the note plays at the first tick at or after it, never earlier.
        queue.add(new Note(Util.getMillis() + delayMs, e, pitch, vol));
    }

    private void sfx(String name, float pitch, float vol) {
        // Named effects play at 60% of the requested volume, and both sfx helpers apply this
        // scaling.
        play(WsSlots.sfx(name), pitch, vol * .6f);
    }

    private void sfxLater(long delayMs, String name, float pitch, float vol) {
        later(delayMs, WsSlots.sfx(name), pitch, vol * .6f);
    }

    void tick() {
        long now = Util.getMillis();
        // Removal goes through the iterator so due notes can be dropped mid-scan; notes due
        // together play in insertion order.
        var it = queue.iterator();
        while (it.hasNext()) {
            Note n = it.next();
            if (n.at() <= now) {
                play(n.sound(), n.pitch(), n.volume());
                it.remove();
            }
        }
        if (musicCalled > 0 && now - musicCalled > 300) {   // экран закрыли — музыка смолкает
            loops.music(null, 0);
            musicCalled = 0;
        }
    }

    /** Закрытие экрана: очередь, петли и мелодия сбрасываются. */
    void clear() {
        queue.clear();
        loops.stopAll();
        musicCalled = 0;
    }

    void music(int set, float vol) {
        musicCalled = Util.getMillis();
        // Out-of-range set values fall back to the first or last track instead of throwing, and
        // volume is scaled to 45%.
        loops.music(TRACKS[Mth.clamp(set, 0, TRACKS.length - 1)], 0.45f * vol);
        // Calling tick here also flushes due notes, and the stop check now sees the fresh
        // timestamp.
        tick();
    }

    // ---- составные эффекты ----

    /** Джингл выигрыша: множитель решает фанфару. */
    void winJingle(double mult, boolean surge) {
        // Example: mult 25 plays win_big; mult 5 plays win_medium plus coins 150 ms later; mult
        // 1.5 plays only win_small.
        sfx(mult >= 20 ? "win_big" : mult >= 3 ? "win_medium" : "win_small", surge ? 1.15f : 1f, 0.7f);
        if (mult >= 3) sfxLater(150, "coins", 1f, 0.35f);
    }

    void bigWin() {
        sfx("thunder", 1f, 0.5f);
        sfx("win_big", 1f, 0.8f);
        sfxLater(200, "coins", 1f, 0.6f);
        sfxLater(1600, "count_end", 1f, 0.7f);
        loops.duck(0.3f, 2500);
    }

    void jackpot() {
        sfx("thunder", 0.8f, 0.7f);
        sfx("victory", 1f, 0.9f);
        sfxLater(300, "coins", 0.9f, 0.8f);
        sfxLater(1500, "coins", 1.1f, 0.6f);
        sfxLater(3200, "count_end", 1f, 0.8f);
        loops.duck(0.2f, 4500);
    }

    void featureTrigger() {
        sfx("feature", 1f, 0.9f);
        loops.duck(0.25f, 2600);
    }

    void abyss() {
        play(WsSlots.SOUND_ABYSS.get(), 0.6f, 0.9f);
        sfxLater(150, "boom", 0.6f, 0.7f);
        sfxLater(500, "thunder", 0.6f, 0.5f);
    }

    /** Нарастающие удары грома, каждый со звуком множителя. */
    void wrath(int hits, long stepMs) {
        for (int i = 0; i < hits; i++) {
            // With hits=6 and stepMs=200, thunders fire from 0 to 1000 ms with pitch rising from
            // 1.2 to 1.5. Each is followed 30 ms later by mult_1, mult_2 or mult_3, and mult_4 for
            // every later hit.
            sfxLater(i * stepMs, "thunder", 1.2f + i * 0.06f, 0.4f);
            sfxLater(i * stepMs + 30, "mult_" + Math.min(4, 1 + i), 1f, 0.5f);
        }
    }
}
