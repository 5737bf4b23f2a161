// Stand-in for Minecraft's DamageTypeTags (host, not available here): only what this project calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /**
     * No registry key, unlike Minecraft's tag, made for Registries.DAMAGE_TYPE.
     */
    public static final TagKey<DamageType> IS_EXPLOSION = new TagKey<>(null, ResourceLocation.withDefaultNamespace("is_explosion"));
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = new TagKey<>(null, ResourceLocation.withDefaultNamespace("bypasses_invulnerability"));

    private DamageTypeTags() {}
}
