// Stand-in for Minecraft's BlockBehaviour (host, not available here): block properties and the hooks this project overrides.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    public static class Properties {
        public float destroyTime, explosionResistance;
        public boolean air, replaceable, noCollision, noOcclusion, noLootTable, requiresTool;
        public ToIntFunction<BlockState> light = s -> 0;

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = resist; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties lightLevel(ToIntFunction<BlockState> f) { light = f; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties noCollission() { noCollision = true; return this; }
        public Properties noOcclusion() { noOcclusion = true; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties instabreak() { return strength(0); }
        public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }
        public Properties air() { air = true; return this; }
    }
}
