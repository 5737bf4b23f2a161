// Stand-in for EMI's EmiStack (host, not available here): one item or fluid (its key), its name, amount and chance.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.network.chat.Component;

public class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(null, Component.empty(), 0);
    private final Object key;
    private final Component name;
    private final long amount;
    private float chance = 1;

    /** Host side: EMI makes these from an item or a fluid, whose name it reads. */
    public EmiStack(Object key, Component name, long amount) {
        this.key = key;
        this.name = name;
        this.amount = amount;
    }

    public Object getKey() { return key; }
    public Component getName() { return name; }
    @Override public long getAmount() { return amount; }
    @Override public float getChance() { return chance; }
    public EmiStack setChance(float chance) { this.chance = chance; return this; }
    @Override public List<EmiStack> getEmiStacks() { return List.of(this); }
    @Override public boolean isEmpty() { return key == null || amount == 0; }
}
