// Stand-in for NeoForge's ModContainer (host, not available here): a loaded mod, its bus and its configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus bus;
    /** Host side: the configs this mod registered. */
    public final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus bus) { this.modId = modId; this.bus = bus; }

    public IEventBus getEventBus() { return bus; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName, modId));
    }
}
