// Stand-in for Minecraft's DamageSource (host, not available here): only what this project calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity direct, causing;

    public DamageSource(DamageType type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public boolean is(TagKey<DamageType> tag) { return type.tags().contains(tag); }
    public boolean is(DamageType t) { return type == t; }
    public Entity getEntity() { return causing; }
}
