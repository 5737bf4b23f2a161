// Stand-in for NeoForge's PlayerEvent (host, not available here): only what this project calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class PlayerEvent extends EntityEvent {
    protected PlayerEvent(Player player) { super(player); }

    @Override public Player getEntity() { return (Player) super.getEntity(); }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    /**
     * NeoForge's respawn event also says whether the player came back from the End; this stub has
     * no such flag.
     */
    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Player player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }
}
