// Stand-in for Minecraft's Tier (host, not available here): a tool material.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public interface Tier {
    float getSpeed();

    float getAttackDamageBonus();

    TagKey<Block> getIncorrectBlocksForDrops();
}
