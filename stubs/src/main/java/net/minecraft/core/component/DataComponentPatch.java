// Stand-in for Minecraft's DataComponentPatch (host, not available here): the components an item string or a stack sets,
// by type, each with its value.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataComponentPatch {
    /** Host side: each component's type and its value. */
    public final Map<DataComponentType<Object>, Object> values;

    public DataComponentPatch(Map<DataComponentType<Object>, Object> values) { this.values = new LinkedHashMap<>(values); }

    /** Host side: the type of a component written by name, "minecraft:" when no namespace is given. */
    public static DataComponentType<Object> type(String name) {
        return new DataComponentType<>(name.contains(":") ? name : "minecraft:" + name);
    }
}
