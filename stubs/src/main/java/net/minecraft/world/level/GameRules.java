// Stand-in for Minecraft's GameRules (host, not available here): the world's rules, each at its default until set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_DOMOBLOOT = new Key<>("doMobLoot", true);
    private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

    public BooleanValue getRule(Key<BooleanValue> key) { return rules.computeIfAbsent(key, k -> new BooleanValue(key.defaultValue)); }
    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public record Key<T>(String id, boolean defaultValue) {
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }
        /**
         * Only stores the value; the game's also runs the rule's change callback with the server.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }
    }
}
