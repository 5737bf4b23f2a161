// Stand-in for NeoForge's FakePlayer (host, not available here): a server player with no connection, as machines use.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    /**
     * Overrides nothing here, so unlike NeoForge's FakePlayer it is not invulnerable and does not
     * ignore messages.
     */
    public FakePlayer(ServerLevel level, GameProfile profile) { super(level.getServer(), level, profile); }
}
