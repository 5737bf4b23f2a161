// Stand-in for Minecraft's ItemParser (host, not available here): reads an item id and its [component=value,...] list
// against the registries; it knows the components the project's data writes (enchantments, stored_enchantments) and refuses others.
package net.minecraft.commands.arguments.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class ItemParser {
    public record ItemResult(Holder<Item> item, DataComponentPatch components) {}

    private static final List<String> ENCHANTMENT_LISTS = List.of("minecraft:enchantments", "minecraft:stored_enchantments");
    private static final Pattern LEVELS = Pattern.compile("\\{\\s*levels\\s*:\\s*\\{(.*)}\\s*}"),
            LEVEL = Pattern.compile("\\s*(['\"]?)([a-z0-9_.:/-]+)\\1\\s*:\\s*(\\d+)\\s*");
    private final HolderLookup.Provider registries;

    public ItemParser(HolderLookup.Provider registries) { this.registries = registries; }

    public ItemResult parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_-.:/".indexOf(reader.peek()) >= 0) reader.skip();
        ResourceLocation id = ResourceLocation.tryParse(reader.getString().substring(start, reader.getCursor()));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) throw new CommandSyntaxException("Unknown item '" + id + "'");
        Map<DataComponentType<Object>, Object> components = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                String name = reader.readUnquotedString();
                if (name.isEmpty() || !reader.canRead() || reader.read() != '=') throw new CommandSyntaxException("Expected component=value");
                DataComponentType<Object> type = DataComponentPatch.type(name);
                if (!ENCHANTMENT_LISTS.contains(type.name())) throw new CommandSyntaxException("Unknown component '" + type + "'");
                // A repeated component silently replaces the earlier one here; the game refuses it
                // as repeated.
                components.put(type, enchantments(value(reader)));
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            if (!reader.canRead()) throw new CommandSyntaxException("Expected ']'");
            reader.skip();
        }
        return new ItemResult(Holder.direct(BuiltInRegistries.ITEM.get(id)), new DataComponentPatch(components));
    }

    /** One value up to the next ',' or ']' outside braces, brackets and quotes. */
    private static String value(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor(), depth = 0;
        char quote = 0;
        while (reader.canRead()) {
            char c = reader.peek();
            if (quote != 0) { if (c == quote) quote = 0; }
            else if (c == '\'' || c == '"') quote = c;
            else if (c == '{' || c == '[') depth++;
            else if (c == '}' || c == ']') { if (depth == 0) break; depth--; }
            else if (c == ',' && depth == 0) break;
            reader.skip();
        }
        if (quote != 0 || depth != 0) throw new CommandSyntaxException("Unbalanced component value");
        return reader.getString().substring(start, reader.getCursor());
    }

    /** An enchantment list, {levels:{'id':level,...}}: each id a registered enchantment. */
    private ItemEnchantments enchantments(String text) throws CommandSyntaxException {
        Matcher all = LEVELS.matcher(text.strip());
        if (!all.matches()) throw new CommandSyntaxException("Expected {levels:{...}}: " + text);
        ItemEnchantments.Mutable levels = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (String entry : all.group(1).isBlank() ? new String[0] : all.group(1).split(",")) {
            Matcher m = LEVEL.matcher(entry);
            ResourceLocation id = m.matches() ? ResourceLocation.tryParse(m.group(2)) : null;
            var enchantment = id == null ? null : registries.lookupOrThrow(Registries.ENCHANTMENT).get(ResourceKey.create(Registries.ENCHANTMENT, id)).orElse(null);
            if (enchantment == null) throw new CommandSyntaxException("Unknown enchantment '" + entry.strip() + "'");
            levels.upgrade(enchantment, Integer.parseInt(m.group(3)));
        }
        return levels.toImmutable();
    }
}
