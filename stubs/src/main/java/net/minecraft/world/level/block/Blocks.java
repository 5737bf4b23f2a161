// Stand-in for Minecraft's Blocks (host, not available here): the vanilla blocks this project and its runs use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air().replaceable().noCollission());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5f, 6));
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().strength(0.5f));
    public static final Block CHEST = register("chest", BlockBehaviour.Properties.of().strength(2.5f));
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().replaceable().noCollission());
    public static final Block FARMLAND = register("farmland", BlockBehaviour.Properties.of().strength(0.6f));

    private static Block register(String id, BlockBehaviour.Properties p) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), new Block(p));
    }

    private Blocks() {}
}
