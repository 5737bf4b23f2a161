// Stand-in for PlayerAnimator's KeyframeAnimation (mod, not available here): an emote's length, loop and id; its moves
// are only drawn, so they are not kept.
package dev.kosmx.playerAnim.core.data;

import java.util.UUID;

public final class KeyframeAnimation {
    public final int stopTick;
    public final boolean isInfinite;
    private final UUID uuid;

    public KeyframeAnimation(int stopTick, boolean isInfinite, UUID uuid) {
        this.stopTick = stopTick;
        this.isInfinite = isInfinite;
        this.uuid = uuid;
    }

    public UUID getUuid() { return uuid; }
}
