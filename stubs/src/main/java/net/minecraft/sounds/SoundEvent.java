// Stand-in for Minecraft's SoundEvent (host, not available here): a sound's id; sound itself does nothing here.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation getLocation) {
    public static SoundEvent createVariableRangeEvent(ResourceLocation id) { return new SoundEvent(id); }
}
