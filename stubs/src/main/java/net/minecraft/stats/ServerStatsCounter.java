// Stand-in for Minecraft's ServerStatsCounter (host, not available here): a player's statistics.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) { return values.getOrDefault(stat, 0); }
    /**
     * Sums with no cap, unlike Minecraft, which stops at Integer.MAX_VALUE.
     */
    public void increment(Player player, Stat<?> stat, int amount) { values.merge(stat, amount, Integer::sum); }
}
