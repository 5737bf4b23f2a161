// Stand-in for NeoForge's IEntityExtension (host, not available here): only what this project calls.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.nbt.CompoundTag;

public interface IEntityExtension {
    /** Data mods keep on the entity; it is saved with it. */
    CompoundTag getPersistentData();
}
