// Stand-in for Minecraft's BuiltInRegistries (host, not available here): only what this project calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);

    private BuiltInRegistries() {}
}
