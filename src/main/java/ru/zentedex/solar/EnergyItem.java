package ru.zentedex.solar;

import appeng.api.config.AccessRestriction;
import appeng.api.config.Actionable;
import appeng.api.implementations.items.IAEItemPowerStorage;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Shared AE2 energy-storage implementation for items, keeping the stored AE in the stack's custom data. */
public interface EnergyItem extends IAEItemPowerStorage {

    double capacity();

    @Override
    default double getAEMaxPower(ItemStack stack) {
        return capacity();
    }

    @Override
    default double getAECurrentPower(ItemStack stack) {
        // A missing key reads as 0. The value is clamped to 0..capacity, and non-finite values
        // read as 0.
        double value = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getDouble("WsAE");
        return Double.isFinite(value) ? Math.max(0, Math.min(capacity(), value)) : 0;
    }

    default void energy(ItemStack stack, double value) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Non-finite AE would poison every later read of this stack (max/min propagate NaN) - clamp it out at the source.
        tag.putDouble("WsAE", Double.isFinite(value) ? Math.max(0, Math.min(capacity(), value)) : 0);
        // The component is rewritten only when the stored value actually changes.
        if (!tag.equals(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag())) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    @Override
    default double injectAEPower(ItemStack stack, double amount, Actionable actionable) {
        // Non-finite or non-positive amounts are ignored and reported as nothing left over.
        if (!Double.isFinite(amount) || amount <= 0) return 0;
        double space = capacity() - getAECurrentPower(stack);
        double accepted = Math.min(amount, space);
        if (actionable == Actionable.MODULATE) {
            energy(stack, getAECurrentPower(stack) + accepted);
        }
        // Returns the part not accepted. At 900/1000 AE, injecting 250 accepts 100 and returns
        // 150.
        return amount - accepted;
    }

    @Override
    default double extractAEPower(ItemStack stack, double amount, Actionable actionable) {
        if (!Double.isFinite(amount) || amount <= 0) return 0;
        // Extraction never goes below zero. Asking for 500 from 300 stored extracts 300.
        double extracted = Math.min(amount, getAECurrentPower(stack));
        if (actionable == Actionable.MODULATE) {
            energy(stack, getAECurrentPower(stack) - extracted);
        }
        return extracted;
    }

    @Override
    default AccessRestriction getPowerFlow(ItemStack stack) {
        return AccessRestriction.READ_WRITE;
    }

    @Override
    default double getChargeRate(ItemStack stack) {
        // The same charge rate applies to every energy item, whatever its capacity.
        return 262144.0;
    }

    /** Stored AE on any stack; 0 for non-energy items. */
    static double stored(ItemStack stack) {
        return stack.getItem() instanceof EnergyItem e ? e.getAECurrentPower(stack) : 0;
    }

    /** Drains AE from a stack if it carries the stored energy; true only when the full amount was spent. */
    static boolean spend(ItemStack stack, double amount) {
        // The 1e-6 tolerance absorbs rounding. In that case extraction is capped at what is
        // stored, so slightly less may actually be spent.
        if (!(stack.getItem() instanceof EnergyItem e) || e.getAECurrentPower(stack) + 1e-6 < amount) return false;
        e.extractAEPower(stack, amount, Actionable.MODULATE);
        return true;
    }

    /** The shared stored-/capacity-AE tooltip line, so every energy item reads identically. */
    static void tooltip(ItemStack stack, List<Component> lines) {
        if (stack.getItem() instanceof EnergyItem e) {
            lines.add(Component.literal(
                    String.format(Locale.ROOT, "Энергия: %,.0f / %,.0f AE", e.getAECurrentPower(stack), e.capacity())));
        }
    }
}
