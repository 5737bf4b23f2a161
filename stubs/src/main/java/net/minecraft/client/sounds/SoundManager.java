// Stand-in for Minecraft's SoundManager (host, not available here): keeps and ticks the sounds playing; nothing is heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Host side: the sounds playing. */
    public final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) { playing.add(sound); }
    public void stop(SoundInstance sound) { playing.remove(sound); }

    /** Each client tick: the tickable sounds update, and the stopped ones end. */
    public void tick(boolean paused) {
        // The paused flag is ignored here; the game does not tick its sounds while paused.
        for (SoundInstance s : List.copyOf(playing))
            if (s instanceof AbstractTickableSoundInstance t) {
                t.tick();
                if (t.isStopped()) playing.remove(s);
            }
    }
}
