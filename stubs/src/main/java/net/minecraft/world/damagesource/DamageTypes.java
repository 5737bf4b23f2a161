// Stand-in for Minecraft's DamageTypes (host, not available here): the vanilla damage types this project and its runs use.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;

/**
 * Constants are DamageType values with only the tags named here, while Minecraft's are registry
 * keys.
 */
public final class DamageTypes {
    public static final DamageType GENERIC = new DamageType("generic", Set.of());
    public static final DamageType EXPLOSION = new DamageType("explosion", Set.of(DamageTypeTags.IS_EXPLOSION));
    public static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    public static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    public static final DamageType MAGIC = new DamageType("magic", Set.of());
    public static final DamageType FELL_OUT_OF_WORLD = new DamageType("outOfWorld", Set.of(DamageTypeTags.BYPASSES_INVULNERABILITY));
    public static final DamageType LAVA = new DamageType("lava", Set.of());

    private DamageTypes() {}
}
