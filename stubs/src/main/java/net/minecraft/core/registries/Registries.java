// Stand-in for Minecraft's Registries keys (host, not available here): only what this project calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class Registries {
    public static final ResourceKey<Registry<Level>> DIMENSION = key("dimension");
    public static final ResourceKey<Registry<Block>> BLOCK = key("block");

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(name));
    }

    private Registries() {}
}
