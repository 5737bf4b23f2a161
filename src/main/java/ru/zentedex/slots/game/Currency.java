package ru.zentedex.slots.game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import ru.zentedex.slots.SlotsConfig;
import ru.zentedex.slots.WsSlots;

/**
 * What counts as money: the items configured as "item=value" entries, each
 * worth a fixed number of credits.
 */
public final class Currency {
    public record Coin(Item item, long value) {}

    private static List<Coin> cached;
    private static List<? extends String> cachedFrom;

    private Currency() {}

    /** Configured coins, biggest first. Never empty: falls back to emeralds when no configured item is installed. */
    public static synchronized List<Coin> coins() {
        List<? extends String> config = SlotsConfig.CURRENCY.get();
        // The cache holds only while the config list has equal contents. Any edit triggers a
        // reparse.
        if (cached != null && config.equals(cachedFrom)) {
            return cached;
        }
        List<Coin> coins = new ArrayList<>();
        for (String e : config) {
            int eq = e.indexOf('=');
            // Entries are "item=value". Ids that do not parse or are not registered are skipped.
            ResourceLocation id = ResourceLocation.tryParse(e.substring(0, eq).trim());
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                continue;
            }
            coins.add(new Coin(BuiltInRegistries.ITEM.get(id), Long.parseLong(e.substring(eq + 1).trim())));
        }
        if (coins.isEmpty()) {
            WsSlots.LOGGER.info("No configured slot currency is installed, falling back to emeralds");
            coins.add(new Coin(Items.EMERALD, 1));
            coins.add(new Coin(Items.EMERALD_BLOCK, 9));
        }
        // Biggest-first order is what makes the greedy change in stacks work.
        coins.sort(Comparator.comparingLong(Coin::value).reversed());
        cached = List.copyOf(coins);
        cachedFrom = List.copyOf(config);
        return cached;
    }

    /** Credit value of a stack (0 for anything that is not configured currency). */
    public static long valueOf(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        for (Coin c : coins()) {
            if (stack.is(c.item())) {
                return c.value() * stack.getCount();
            }
        }
        return 0;
    }

    /** Greedy change for {@code credits}, biggest coins first, split into max-size stacks. */
    public static List<ItemStack> stacks(long credits) {
        List<ItemStack> out = new ArrayList<>();
        long left = credits;
        for (Coin c : coins()) {
            // Example: with coins worth 9 and 1, 30 credits gives 3 of the 9-coin and 3 of the
            // 1-coin. Without a 1-value coin, a remainder can be left over.
            long n = left / c.value();
            left -= n * c.value();
            while (n > 0) {
                // Splits into stacks of the item's max size; 100 emeralds become 64 + 36.
                int take = (int) Math.min(n, c.item().getDefaultMaxStackSize());
                n -= take;
                out.add(new ItemStack(c.item(), take));
            }
        }
        return out;
    }

    /**
     * Gives the credits to the player as coins; whatever does not fit in the
     * inventory is dropped. Returns the credits that could not be expressed
     * in coins.
     */
    public static long payOut(Player player, long credits) {
        long given = 0;
        for (ItemStack stack : stacks(credits)) {
            // The value is read before the inventory add, since the add may shrink the stack.
            // Anything left in the stack is dropped.
            given += valueOf(stack);
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        // Returns what the coins could not express, which is 0 when a 1-credit coin exists.
        return credits - given;
    }

}
