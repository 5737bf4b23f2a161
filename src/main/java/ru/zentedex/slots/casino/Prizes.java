package ru.zentedex.slots.casino;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.item.ItemParser;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/**
 * Turns a stored case prize (an item string and a count) into the item stack
 * a player gets when withdrawing.
 */
public final class Prizes {

    private Prizes() {}

    /**
     * Parse an item string: an id plus optional command-style item
     * components. The count is at least 1; bad or missing input gives
     * {@link ItemStack#EMPTY}.
     */
    public static ItemStack parse(String text, int count, HolderLookup.Provider provider) {
        // Null or empty text and a missing registry give EMPTY without parsing.
        if (text == null || text.isEmpty() || provider == null) {
            return ItemStack.EMPTY;
        }
        try {
            ItemParser.ItemResult result = new ItemParser(provider)
                    .parse(new StringReader(text));
            // A count of 0 or below still yields one item.
            return new ItemStack(result.item(), Math.max(1, count), result.components());
        } catch (CommandSyntaxException | RuntimeException e) {
            return ItemStack.EMPTY;
        }
    }
}
