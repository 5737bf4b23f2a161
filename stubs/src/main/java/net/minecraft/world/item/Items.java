// Stand-in for Minecraft's Items (host, not available here): the vanilla items this project and its runs use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item EMERALD = register("emerald"), EMERALD_BLOCK = register("emerald_block");
    public static final Item GOLD_INGOT = register("gold_ingot"), GOLD_NUGGET = register("gold_nugget"), MAP = register("map");
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties())),
            COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE, new Item.Properties())),
            NETHERITE_SHOVEL = register("netherite_shovel", new ShovelItem(Tiers.NETHERITE, new Item.Properties())),
            NETHERITE_HOE = register("netherite_hoe", new HoeItem(Tiers.NETHERITE, new Item.Properties()));

    private static Item register(String id) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item(new Item.Properties()));
    }

    private static Item register(String id, Item item) { return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item); }

    private Items() {}
}
