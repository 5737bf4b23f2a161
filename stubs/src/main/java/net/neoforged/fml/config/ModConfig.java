// Stand-in for NeoForge's ModConfig (host, not available here): a mod's config spec, its type and file name.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type getType, ModConfigSpec getSpec, String getFileName, String getModId) {
    public enum Type { CLIENT, SERVER }
}
