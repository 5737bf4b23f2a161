// Stand-in for Minecraft's DiggerItem (host, not available here): a tool that mines the blocks of its tag fast.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft's DiggerItem, hurtEnemy and postHurtEnemy are not overridden in this stub, so
 * hitting with it wears no durability.
 */
public class DiggerItem extends Item {
    protected final Tier tier;
    private final TagKey<Block> blocks;

    public DiggerItem(Tier tier, TagKey<Block> blocks, Properties properties) {
        super(properties);
        this.tier = tier;
        this.blocks = blocks;
    }

    /** Attack damage on top of the player's base (tier bonus included) and attack speed, in the main hand. */
    public static ItemAttributeModifiers createAttributes(Tier tier, float damage, float speed) {
        return new ItemAttributeModifiers(java.util.List.of(
                new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"),
                        damage + tier.getAttackDamageBonus(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND),
                new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED, new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"),
                        speed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)));
    }

    @Override public float getDestroySpeed(ItemStack stack, BlockState state) { return state.is(blocks) ? tier.getSpeed() : 1; }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return state.is(blocks) && !state.is(tier.getIncorrectBlocksForDrops());
    }
}
