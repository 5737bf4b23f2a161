// Stand-in for Minecraft's DamageType (host, not available here): a damage type and the tags the vanilla data puts it in.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/**
 * Tags ride on the type here, while Minecraft keeps them in the registry.
 */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
