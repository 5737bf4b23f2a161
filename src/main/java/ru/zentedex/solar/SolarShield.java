package ru.zentedex.solar;

import appeng.api.config.Actionable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Energy shield that absorbs damage using the energy stored in worn powered armor. */
public final class SolarShield {
    private SolarShield() {}

    /**
     * Stored energy that equals one point of absorbed damage; quantum pieces need ten times as
     * much.
     */
    public static double rate(ItemStack stack) {
        return stack.getItem() instanceof PoweredArmor armor && armor.quantum ? SolarCosts.SHIELD_QUANTUM : SolarCosts.SHIELD_CARBON;
    }

    /** Absorbable health equivalent of all stored armor energy. */
    public static double budget(ServerPlayer player) {
        double total = 0;
        for (ItemStack stack : player.getArmorSlots()) if (stack.getItem() instanceof PoweredArmor) {
            // Example: a carbon piece holding 80,000 adds 2 to the budget.
            total += EnergyItem.stored(stack) / rate(stack);
        }
        return total;
    }

    /** Length of the shield recovery period, in ticks. */
    public static final int RECOVERY_TICKS = 160;

    public static boolean recovering(ServerPlayer player) {
        // With no stored key the value reads as 0, so a player is not recovering.
        return player.serverLevel().getGameTime() < SolarEvents.persistent(player).getLong("WsSolarRecoverUntil");
    }

    /**
     * Consumes armor energy for up to the incoming amount.
     * @return absorbed health-equivalent damage.
     */
    public static double absorb(ServerPlayer player, double damage) {
        // NaN, infinite and non-positive damage absorb nothing.
        if (!Double.isFinite(damage) || damage <= 0) return 0;
        double available = budget(player);
        // A near-empty budget returns early and avoids dividing by almost zero.
        if (available <= 1.0E-9) return 0;
        double absorbed = Math.min(damage, available);
        // Each piece loses this share of its charge. Example: budget 10 and damage 4 remove 40%
        // from each, so the budget drops by exactly 4.
        double remove = absorbed / available;
        // Drain every piece proportionally to its stored energy.
        for (ItemStack stack : player.getArmorSlots()) if (stack.getItem() instanceof PoweredArmor armor) {
            armor.extractAEPower(stack, EnergyItem.stored(stack) * remove, Actionable.MODULATE);
        }
        return absorbed;
    }
}
