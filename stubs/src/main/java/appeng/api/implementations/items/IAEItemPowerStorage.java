// Stand-in for AE2's IAEItemPowerStorage (host, not available here): what AE2's chargers call on an item that holds AE.
package appeng.api.implementations.items;

import appeng.api.config.AccessRestriction;
import appeng.api.config.Actionable;

import net.minecraft.world.item.ItemStack;

public interface IAEItemPowerStorage {
    double injectAEPower(ItemStack stack, double amount, Actionable mode);

    double extractAEPower(ItemStack stack, double amount, Actionable mode);

    double getAEMaxPower(ItemStack stack);

    double getAECurrentPower(ItemStack stack);

    AccessRestriction getPowerFlow(ItemStack stack);

    double getChargeRate(ItemStack stack);
}
