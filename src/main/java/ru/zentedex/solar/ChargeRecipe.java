/*
 * Recognises crafting grids with exactly one energy item plus a panel, servo, quantum servo or
 * quantum core. matches picks the case, assemble builds the output, and getRemainingItems decides
 * what stays in the grid. Each of the three finds the slots again with gear and source. Panel AE
 * lives in the stack's custom data under its own key and is read and written only through the two
 * panelEnergy overloads.
 */
package ru.zentedex.solar;

import appeng.api.config.Actionable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Shapeless energy recipes: a servo, quantum servo or quantum core upgrades powered armour to another armour
 * variant; a solar panel is attached to powered armour or charges any other energy item from its stored AE.
 * Advanced armour with a quantum core and a quantum servo becomes the advanced quantum variant.
 */
public final class ChargeRecipe extends CustomRecipe {

    public ChargeRecipe(CraftingBookCategory category) {
        super(category);
    }

    /** Stored AE on a panel stack, clamped to the panel tier's capacity; 0 for anything else. */
    static double panelEnergy(ItemStack s) {
        double value = s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getDouble("PanelAE");
        // Items that are not solar panel blocks get a cap of 0, so the clamp yields 0; stored
        // values that are NaN or infinite also read as 0.
        double cap = s.getItem() instanceof BlockItem b && b.getBlock() instanceof SolarBlock sb ? SolarPower.CAP[sb.tier] : 0;
        return Double.isFinite(value) ? Math.max(0, Math.min(value, cap)) : 0;
    }

    /**
     * Writes into a copy of the custom data and stores it back, keeping other keys; negative input
     * becomes 0, and the tier cap is only applied by the getter when reading.
     */
    static void panelEnergy(ItemStack s, double ae) {
        CompoundTag tag = s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putDouble("PanelAE", Math.max(0, ae));
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Index of the only energy item in the grid; -1 when there is none or more than one, so a grid
     * with two energy items never matches.
     */
    int gear(CraftingInput in) {
        int found = -1;
        for (int i = 0; i < in.size(); i++) {
            if (in.getItem(i).getItem() instanceof EnergyItem) {
                if (found >= 0) return -1;
                found = i;
            }
        }
        return found;
    }

    /** The source slot: a solar panel, a servo, a quantum servo or a quantum core. */
    int source(CraftingInput in) {
        for (int i = 0; i < in.size(); i++) {
            // && binds tighter than ||, so the panel test is one alternative beside the three item
            // checks; the first matching slot wins.
            if (in.getItem(i).getItem() instanceof BlockItem bi
                    && bi.getBlock() instanceof SolarBlock
                    || in.getItem(i).is(SolarMod.QUANTUM_SERVO.get())
                    || in.getItem(i).is(SolarMod.SERVO.get())
                    || in.getItem(i).is(SolarMod.QUANTUM_CORE.get())) return i;
        }
        return -1;
    }

    boolean has(CraftingInput in, Item item) {
        for (int i = 0; i < in.size(); i++) if (in.getItem(i).is(item)) return true;
        return false;
    }

    @Override
    public boolean matches(CraftingInput in, Level level) {
        // The energy item, the core and the servo fill all three ingredients, so nothing else can
        // share this grid.
        if (in.ingredientCount() == 3) {
            // Advanced non-quantum armour + quantum core + quantum servo.
            int g = gear(in);
            return g >= 0 && in.getItem(g).getItem() instanceof PoweredArmor pa && !pa.quantum && pa.advanced
                    && has(in, SolarMod.QUANTUM_CORE.get()) && has(in, SolarMod.QUANTUM_SERVO.get());
        }
        if (in.ingredientCount() != 2) return false;
        int g = gear(in), src = source(in);
        if (g < 0 || src < 0) return false;
        ItemStack gear = in.getItem(g);
        // Each upgrade part accepts only non-advanced armour: a servo or core needs non-quantum
        // armour, and a quantum servo needs quantum armour.
        if (in.getItem(src).is(SolarMod.SERVO.get())) return gear.getItem() instanceof PoweredArmor pa && !pa.advanced && !pa.quantum;
        if (in.getItem(src).is(SolarMod.QUANTUM_SERVO.get())) return gear.getItem() instanceof PoweredArmor pa && !pa.advanced && pa.quantum;
        if (in.getItem(src).is(SolarMod.QUANTUM_CORE.get())) return gear.getItem() instanceof PoweredArmor pa && !pa.quantum && !pa.advanced;
        // getRemainingItems treats a negative attached tier as no panel, so bare armour accepts
        // any panel tier; otherwise only a higher tier can replace the attached one.
        if (gear.getItem() instanceof PoweredArmor) return SolarAttachment.tier(gear) < ((SolarBlock) ((BlockItem) in.getItem(src).getItem()).getBlock()).tier;
        // Energy item + solar panel: charge from the panel's stored AE.
        return gear.getItem() instanceof EnergyItem ae && panelEnergy(in.getItem(src)) > 0 && ae.getAECurrentPower(gear) < ae.capacity();
    }

    @Override
    public ItemStack assemble(CraftingInput in, HolderLookup.Provider reg) {
        int g = gear(in), src = source(in);
        if (g < 0 || src < 0) return ItemStack.EMPTY;
        if (in.ingredientCount() == 3) return upgrade(in.getItem(g), true, true);
        ItemStack result = in.getItem(g).copyWithCount(1);
        if (in.getItem(src).is(SolarMod.QUANTUM_SERVO.get()) || in.getItem(src).is(SolarMod.SERVO.get())
                || in.getItem(src).is(SolarMod.QUANTUM_CORE.get())) {
            PoweredArmor from = (PoweredArmor) result.getItem();
            // Worked cases: a servo on plain armour gives quantum=false, advanced=true; a quantum
            // servo on quantum armour gives both true; a quantum core on plain armour gives
            // quantum=true, advanced=false.
            result = upgrade(result, from.quantum || in.getItem(src).is(SolarMod.QUANTUM_CORE.get()),
                    from.advanced || !in.getItem(src).is(SolarMod.QUANTUM_CORE.get()));
        } else if (result.getItem() instanceof PoweredArmor) {
            SolarAttachment.attach(result, ((SolarBlock) ((BlockItem) in.getItem(src).getItem()).getBlock()).tier, panelEnergy(in.getItem(src)));
        } else if (result.getItem() instanceof EnergyItem energyItem) {
            // Injection is capped at the item's free space; getRemainingItems uses the same
            // free-space formula to work out what the panel loses.
            energyItem.injectAEPower(result, panelEnergy(in.getItem(src)), Actionable.MODULATE);
        }
        return result;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput in) {
        // Every slot starts empty, so servos, cores and the energy item are consumed; only recipes
        // with a panel put anything back.
        NonNullList<ItemStack> rem = NonNullList.withSize(in.size(), ItemStack.EMPTY);
        int g = gear(in), src = source(in);
        if (g < 0 || src < 0 || !(in.getItem(src).getItem() instanceof BlockItem bi) || !(bi.getBlock() instanceof SolarBlock)) return rem;
        // The new panel goes into the armour, and any panel already attached comes back in the
        // panel's slot.
        if (in.getItem(g).getItem() instanceof PoweredArmor) {
            // A panel already attached to the armour is given back, carrying the armour's buffered AE.
            int tier = SolarAttachment.tier(in.getItem(g));
            if (tier >= 0) {
                ItemStack panel = new ItemStack(SolarMod.PANEL_ITEMS.get(tier).get());
                panelEnergy(panel, SolarAttachment.buffer(in.getItem(g)));
                rem.set(src, panel);
            }
            return rem;
        }
        // The panel comes back minus the AE the energy item accepts.
        ItemStack returned = in.getItem(src).copyWithCount(1);
        EnergyItem energyItem = (EnergyItem) in.getItem(g).getItem();
        double store = panelEnergy(returned);
        // Example: a panel with 1000 AE and an item with capacity 800 already at 500 gives taken =
        // min(1000, 300) = 300, so the panel returns with 700.
        double taken = Math.min(store, energyItem.capacity() - energyItem.getAECurrentPower(in.getItem(g)));
        panelEnergy(returned, Math.max(0, store - taken));
        rem.set(src, returned);
        return rem;
    }

    /**
     * Builds the variant for the two flags and the same armour type, copies the old stack's
     * component patch so its data carries over, forces count 1, then passes the result through
     * SolarEvents.stripJetpack.
     */
    public static ItemStack upgrade(ItemStack old, boolean quantum, boolean advanced) {
        var target = SolarMod.targetArmor(quantum, advanced, ((PoweredArmor) old.getItem()).getType());
        ItemStack result = new ItemStack(target);
        result.applyComponents(old.getComponentsPatch());
        result.setCount(1);
        SolarEvents.stripJetpack(result);
        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // The smallest recipe has two ingredients, so any grid of at least two slots can hold one.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SolarMod.CHARGE.get();
    }
}
