/*
 * Stores a solar tier and an energy buffer in an item's custom data, and runs one charging step
 * for a player's worn armor. Each tiered armor piece first adds generated energy to its own
 * buffer. The pieces then jointly fund a transfer to the player's equipment. Whatever is actually
 * moved is taken back from their buffers in proportion to what each piece offered.
 */
package ru.zentedex.solar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class SolarAttachment {
    public static int tier(ItemStack stack) {
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing tag gives -1, meaning no attachment. Stored values are clamped to -1..2.
        return tag.contains("SolarTier") ? Math.max(-1, Math.min(2, tag.getInt("SolarTier"))) : -1;
    }

    public static double buffer(ItemStack stack) {
        int tier = tier(stack);
        double raw = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getDouble("SolarAE");
        // Non-finite or negative stored values read as 0, and values above the tier cap read as
        // the cap.
        return tier < 0 || !Double.isFinite(raw) ? 0 : Math.max(0, Math.min(raw, SolarPower.CAP[tier]));
    }

    /**
     * tier must be 0..2 because it indexes SolarPower.CAP; stored is clamped into 0..cap.
     */
    public static void attach(ItemStack stack, int tier, double stored) {
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt("SolarTier", tier);
        tag.putDouble("SolarAE", Math.max(0, Math.min(stored, SolarPower.CAP[tier])));
        // The component is replaced only when the tag actually differs, so an unchanged buffer
        // leaves the stack's data untouched.
        if (!tag.equals(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()))
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Шаг заряда брони: генерация во внутренний буфер и передача в экипировку игрока. */
    public static double chargePlayer(ServerPlayer player) {
        // Nothing is generated or moved while SolarShield reports recovery.
        if (SolarShield.recovering(player)) return 0;
        List<ItemStack> stacks = new ArrayList<>();
        List<Double> weights = new ArrayList<>();
        double total = 0;
        for (ItemStack stack : player.getArmorSlots()) {
            int tier = tier(stack);
            if (tier < 0 || !(stack.getItem() instanceof PoweredArmor)) continue;
            double buffer = Math.min(SolarPower.CAP[tier],
                    buffer(stack) + SolarPower.embeddedGeneration(tier, SolarPower.day(player.serverLevel())));
            attach(stack, tier, buffer);
            double transfer = Math.min(buffer, SolarPower.TRANSFER[tier]);
            stacks.add(stack);
            weights.add(transfer);
            total += transfer;
        }
        if (total <= 0) return 0;
        double moved = SolarCharging.distribute(SolarCharging.equipment(player), total), left = moved;
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            // Example: offers of 30 and 10 (total 40) with 20 moved give the first piece 20 × 30 /
            // 40 = 15. The last piece takes the remaining 5, so rounding leaves nothing
            // unaccounted.
            double take = i == stacks.size() - 1 ? left : moved * weights.get(i) / total;
            // Clamped to the piece's buffer so it never goes below zero.
            take = Math.min(buffer(stack), take);
            attach(stack, tier(stack), buffer(stack) - take);
            left -= take;
        }
        if (moved > 0) SolarCharging.mark(player);
        return moved;
    }

    private SolarAttachment() {}
}
