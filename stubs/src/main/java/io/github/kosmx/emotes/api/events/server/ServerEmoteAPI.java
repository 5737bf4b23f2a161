// Stand-in for the Emotes mod's ServerEmoteAPI (mod, not available here): which emote each player plays, with the tick
// it is at; playing itself is only drawn.
package io.github.kosmx.emotes.api.events.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Pair;

/**
 * Records the emote at tick 0 and plays or sends nothing, unlike the mod, which plays it for
 * clients.
 */
public final class ServerEmoteAPI {
    private static final Map<UUID, Pair<KeyframeAnimation, Float>> PLAYED = new HashMap<>();

    public static Pair<KeyframeAnimation, Float> getPlayedEmote(UUID player) { return PLAYED.get(player); }

    public static void forcePlayEmote(UUID player, KeyframeAnimation emote) { playEmote(player, emote, true); }

    /** A null emote stops the one playing. */
    public static void playEmote(UUID player, KeyframeAnimation emote, boolean isForced) {
        if (emote == null) PLAYED.remove(player);
        else PLAYED.put(player, new Pair<>(emote, 0f));
    }

    private ServerEmoteAPI() {}
}
