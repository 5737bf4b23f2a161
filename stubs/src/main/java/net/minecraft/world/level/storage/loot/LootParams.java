// Stand-in for Minecraft's LootParams (host, not available here): what a loot roll knows, e.g. the broken block's entity.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    public static class Builder {
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public <T> Builder withOptionalParameter(LootContextParam<T> param, T value) {
            if (value != null) params.put(param, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T getOptionalParameter(LootContextParam<T> param) { return (T) params.get(param); }
    }
}
