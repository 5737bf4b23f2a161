// Stand-in for Minecraft's AbstractClientPlayer (host, not available here): a player in a client level.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }
}
