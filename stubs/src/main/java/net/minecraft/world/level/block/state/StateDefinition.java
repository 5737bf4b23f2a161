// Stand-in for Minecraft's StateDefinition (host, not available here): the properties a block's states carry.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<Property<?>> properties;

    private StateDefinition(List<Property<?>> properties) { this.properties = List.copyOf(properties); }

    public List<Property<?>> getProperties() { return properties; }

    /** Host side: the state with each property at its first value, set by its block. */
    public S first;

    /**
     * Gives whatever first was set to, null until set; Minecraft builds this default state itself
     * from the properties.
     */
    public S any() { return first; }

    public static class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder<O, S> add(Property<?>... props) {
            properties.addAll(List.of(props));
            return this;
        }

        public StateDefinition<O, S> create() { return new StateDefinition<>(properties); }
    }
}
