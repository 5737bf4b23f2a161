// Stand-in for Minecraft's Attributes (host, not available here): the attributes this project uses, with their defaults.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = register(0);
    public static final Holder<Attribute> FOLLOW_RANGE = register(32);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register(0);
    public static final Holder<Attribute> MAX_HEALTH = register(20);
    public static final Holder<Attribute> MOVEMENT_SPEED = register(0.7);
    public static final Holder<Attribute> ATTACK_DAMAGE = register(2), ATTACK_SPEED = register(4), JUMP_STRENGTH = register(0.42),
            STEP_HEIGHT = register(0.6);

    /**
     * Keeps only the default, while host attributes also clamp values to a range.
     */
    private static Holder<Attribute> register(double defaultValue) {
        Attribute attribute = new Attribute(defaultValue);
        return () -> attribute;
    }

    private Attributes() {}
}
