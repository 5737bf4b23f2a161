// Stand-in for Minecraft's DamageSources (host, not available here): the level's damage sources this project uses.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource lava() { return new DamageSource(DamageTypes.LAVA, null, null); }
    public DamageSource magic() { return new DamageSource(DamageTypes.MAGIC, null, null); }
}
