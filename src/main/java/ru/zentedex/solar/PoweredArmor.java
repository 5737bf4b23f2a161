/*
 * Energy-storing armour piece. The quantum flag raises capacity, durability factor and
 * enchantability, and advanced doubles capacity. It is unbreakable and cannot be repaired, and it
 * always shows a charge bar for its stored energy. Its texture comes from both flags plus the
 * attached panel tier, and its tooltip lists shield, variant and panel details.
 */
package ru.zentedex.solar;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.neoforge.common.extensions.IItemExtension;

public final class PoweredArmor extends ArmorItem implements EnergyItem, IItemExtension {
    public final boolean quantum;
    public final boolean advanced;

    public PoweredArmor(Holder<ArmorMaterial> material, Type type, boolean quantum) {
        this(material, type, quantum, false);
    }

    public PoweredArmor(Holder<ArmorMaterial> material, Type type, boolean quantum, boolean advanced) {
        super(
                material,
                type,
                new Item.Properties().durability(type.getDurability(quantum ? 80 : 40)).component(DataComponents.UNBREAKABLE, new Unbreakable(false))
        );
        this.quantum = quantum;
        this.advanced = advanced;
    }

    public boolean isRepairable(ItemStack stack) {
        return false;
    }

    public double capacity() {
        // For example, advanced carbon armour holds 1,000,000 × 2 = 2,000,000, and advanced
        // quantum holds 40,000,000.
        return (double) (quantum ? 20000000 : 1000000) * (advanced ? 2 : 1);
    }

    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    public int getEnchantmentValue() {
        return quantum ? 20 : 14;
    }

    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    public int getBarWidth(ItemStack stack) {
        // Scales stored energy onto the 13-pixel bar: 500,000 of 1,000,000 gives 6.5, which rounds
        // to 7.
        return (int) Math.round(13.0 * getAECurrentPower(stack) / capacity());
    }

    public int getBarColor(ItemStack stack) {
        return quantum ? 6979839 : 5097176 + 2430573;
    }

    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        // For example, advanced quantum armour with attachment tier 0, outer layer, gives
        // textures/models/armor/advanced_quantum_solar1_layer_1.png, and inner models use layer_2.
        return SolarMod.id(
                "textures/models/armor/"
                        + (advanced ? "advanced_" : "")
                        + (quantum ? "quantum" : "carbon")
                        + "_solar"
                        + (SolarAttachment.tier(stack) + 1)
                        + "_layer_"
                        + (innerModel ? 2 : 1)
                        + ".png"
        );
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        EnergyItem.tooltip(stack, tooltip);
        tooltip.add(Component.literal("Щит: " + (quantum ? "400 000" : "40 000") + " AE за 1 ед. урона; солнечная зарядка через 8 с без урона"));
        tooltip.add(Component.literal(advanced ? "Улучшенная: усиленные приводы и двойной аккумулятор" : "Базовая энергоброня"));
        // Panel details appear only for a non-negative attachment tier, which then indexes both
        // the name array and SolarPower.EMBEDDED.
        if (SolarAttachment.tier(stack) >= 0) {
            tooltip.add(
                    Component.literal(
                            "Панель: "
                                    + new String[]{"обычная", "улучшенная", "ночная"}[SolarAttachment.tier(stack)]
                                    + " • "
                                    + SolarPower.EMBEDDED[SolarAttachment.tier(stack)]
                                    + " AE/т"
                    )
            );
        }
    }
}
