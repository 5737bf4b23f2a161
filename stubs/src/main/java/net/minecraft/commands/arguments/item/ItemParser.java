// Stand-in for Minecraft's ItemParser (host, not available here): reads an item id and its [component=value,...] list
// against the item registry.
package net.minecraft.commands.arguments.item;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemParser {
    public record ItemResult(Holder<Item> item, DataComponentPatch components) {}

    public ItemParser(HolderLookup.Provider registries) {}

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
                components.put(DataComponentPatch.type(name), value(reader));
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
}
