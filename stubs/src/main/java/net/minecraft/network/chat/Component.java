// Stand-in for Minecraft's Component (host, not available here): only what this project calls.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().text());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    /**
     * Siblings are copied deeply here; Minecraft's copy shares the same sibling objects in a new
     * list.
     */
    default MutableComponent copy() {
        MutableComponent m = new MutableComponent(getContents()).setStyle(getStyle());
        getSiblings().forEach(c -> m.append(c.copy()));
        return m;
    }

    static MutableComponent literal(String text) { return new MutableComponent(() -> text); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, null, args)); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) { return new MutableComponent(new TranslatableContents(key, fallback, args)); }
}
