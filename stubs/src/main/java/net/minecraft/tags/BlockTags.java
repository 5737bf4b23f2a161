// Stand-in for Minecraft's BlockTags (host, not available here): the vanilla block tags this project reads.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe"), MINEABLE_WITH_AXE = create("mineable/axe"),
            MINEABLE_WITH_SHOVEL = create("mineable/shovel"), MINEABLE_WITH_HOE = create("mineable/hoe"),
            INCORRECT_FOR_DIAMOND_TOOL = create("incorrect_for_diamond_tool"), INCORRECT_FOR_NETHERITE_TOOL = create("incorrect_for_netherite_tool");

    private static TagKey<Block> create(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)); }

    private BlockTags() {}
}
