// Stand-in for NeoForge's FakePlayerFactory (host, not available here): one fake player per level and profile.
package net.neoforged.neoforge.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private static final Map<List<Object>, FakePlayer> PLAYERS = new HashMap<>();

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        return PLAYERS.computeIfAbsent(List.of(level, profile.getId()), k -> new FakePlayer(level, profile));
    }
}
