// Stand-in for NeoForge's RegisterEvent (host, not available here): posted on the mod bus once per registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) { this.registry = registry; }

    public Registry<?> getRegistry() { return registry; }
}
