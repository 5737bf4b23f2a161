// Stand-in for Minecraft's DataComponentType (host, not available here): a typed key of an item stack's data.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
    @Override public String toString() { return name; }
}
