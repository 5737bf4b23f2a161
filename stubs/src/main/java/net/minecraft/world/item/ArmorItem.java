// Stand-in for Minecraft's ArmorItem (host, not available here): a piece worn in its slot, put on by a right-click.
package net.minecraft.world.item;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item implements Equipable {
    protected final Type type;

    /**
     * The material is dropped here, so no defense or toughness modifiers come from it, unlike
     * Minecraft's ArmorItem.
     */
    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public Type getType() { return type; }
    @Override public EquipmentSlot getEquipmentSlot() { return type.slot; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11), CHESTPLATE(EquipmentSlot.CHEST, 16), LEGGINGS(EquipmentSlot.LEGS, 15), BOOTS(EquipmentSlot.FEET, 13);

        private final EquipmentSlot slot;
        private final int durability;

        Type(EquipmentSlot slot, int durability) {
            this.slot = slot;
            this.durability = durability;
        }

        public int getDurability(int multiplier) { return durability * multiplier; }
        public String getName() { return name().toLowerCase(Locale.ROOT); }
    }
}
