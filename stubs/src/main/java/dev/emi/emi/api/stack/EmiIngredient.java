// Stand-in for EMI's EmiIngredient (host, not available here): the stacks a slot accepts, an amount and a chance.
package dev.emi.emi.api.stack;

import java.util.List;

public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    long getAmount();

    default float getChance() { return 1; }

    default boolean isEmpty() { return getEmiStacks().stream().allMatch(EmiStack::isEmpty); }

    /**
     * Always wraps; EMI returns EMPTY for an empty list and unwraps a single ingredient.
     */
    static EmiIngredient of(List<? extends EmiIngredient> list, long amount) {
        List<EmiStack> stacks = list.stream().flatMap(i -> i.getEmiStacks().stream()).toList();
        return new EmiIngredient() {
            @Override public List<EmiStack> getEmiStacks() { return stacks; }
            @Override public long getAmount() { return amount; }
        };
    }
}
