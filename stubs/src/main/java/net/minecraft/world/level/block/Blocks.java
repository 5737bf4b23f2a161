// Stand-in for Minecraft's Blocks (host, not available here): the vanilla blocks this project and its runs use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air().replaceable().noCollission());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5f, 6));
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().strength(0.5f));
    /**
     * Chest is a plain Block here with no block entity, unlike Minecraft's ChestBlock.
     */
    public static final Block CHEST = register("chest", BlockBehaviour.Properties.of().strength(2.5f));
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().replaceable().noCollission());
    public static final Block FARMLAND = register("farmland", BlockBehaviour.Properties.of().strength(0.6f));
    public static final Block LAVA = register("lava", BlockBehaviour.Properties.of().replaceable().noCollission());
    public static final Block MAGMA_BLOCK = register("magma_block", BlockBehaviour.Properties.of().strength(0.5f));
    public static final Block POWDER_SNOW = register("powder_snow", BlockBehaviour.Properties.of().strength(0.25f).noCollission());
    public static final Block NETHER_PORTAL = register("nether_portal", BlockBehaviour.Properties.of().strength(-1).noCollission());
    public static final Block END_PORTAL = register("end_portal", BlockBehaviour.Properties.of().strength(-1, 3600000).noCollission());
    public static final Block END_GATEWAY = register("end_gateway", BlockBehaviour.Properties.of().strength(-1, 3600000).noCollission());

    /**
     * Iron ore and stone lack requiresCorrectToolForDrops here, and iron ore is not tagged
     * mineable with a pickaxe, unlike Minecraft.
     */
    public static final Block IRON_ORE = register("iron_ore", BlockBehaviour.Properties.of().strength(3, 3));

    public static final Block COBBLESTONE = register("cobblestone", BlockBehaviour.Properties.of().strength(2, 6).requiresCorrectToolForDrops());
    public static final Block DIRT_PATH = register("dirt_path", BlockBehaviour.Properties.of().strength(0.65f));

    static {
        BuiltInRegistries.BLOCK.tag(BlockTags.MINEABLE_WITH_PICKAXE, STONE, COBBLESTONE);
        BuiltInRegistries.BLOCK.tag(BlockTags.MINEABLE_WITH_SHOVEL, DIRT);
        for (String tag : new String[]{"ores", "ores/iron"})
            BuiltInRegistries.BLOCK.tag(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", tag)), IRON_ORE);
    }

    private static Block register(String id, BlockBehaviour.Properties p) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), new Block(p));
    }

    private Blocks() {}
}
