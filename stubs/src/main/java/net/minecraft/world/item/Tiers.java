// Stand-in for Minecraft's Tiers (host, not available here): the vanilla tool materials this project uses.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public enum Tiers implements Tier {
    DIAMOND(8, 3, BlockTags.INCORRECT_FOR_DIAMOND_TOOL), NETHERITE(9, 4, BlockTags.INCORRECT_FOR_NETHERITE_TOOL);

    private final float speed, damage;
    private final TagKey<Block> incorrect;

    Tiers(float speed, float damage, TagKey<Block> incorrect) {
        this.speed = speed;
        this.damage = damage;
        this.incorrect = incorrect;
    }

    @Override public float getSpeed() { return speed; }
    @Override public float getAttackDamageBonus() { return damage; }
    @Override public TagKey<Block> getIncorrectBlocksForDrops() { return incorrect; }
}
