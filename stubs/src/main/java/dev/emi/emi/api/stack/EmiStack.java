// Stand-in for EMI's EmiStack (host, not available here): one item or fluid (its key), its name, amount and chance.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(null, Component.empty(), 0);
    private final Object key;
    private final Component name;
    private final long amount;
    private float chance = 1;
    private ItemStack stack;

    /** Host side: EMI makes these from an item or a fluid, whose name it reads. */
    public EmiStack(Object key, Component name, long amount) {
        this.key = key;
        this.name = name;
        this.amount = amount;
    }

    /** The registries here give null for an id nobody registered, where the game gives air: both make the empty stack. */
    public static EmiStack of(ItemLike item) { return item == null ? EMPTY : new EmiStack(item.asItem(), new ItemStack(item).getHoverName(), 1); }

    /** An item stack, with its data. */
    public static EmiStack of(ItemStack stack) {
        EmiStack emi = new EmiStack(stack.getItem(), stack.getHoverName(), stack.getCount());
        emi.stack = stack.copy();
        return emi;
    }

    public ItemStack getItemStack() { return stack != null ? stack : key instanceof Item item ? new ItemStack(item, (int) amount) : ItemStack.EMPTY; }

    public Object getKey() { return key; }
    public Component getName() { return name; }
    @Override public long getAmount() { return amount; }
    @Override public float getChance() { return chance; }
    public EmiStack setChance(float chance) { this.chance = chance; return this; }
    @Override public List<EmiStack> getEmiStacks() { return List.of(this); }
    @Override public boolean isEmpty() { return key == null || amount == 0; }
}
