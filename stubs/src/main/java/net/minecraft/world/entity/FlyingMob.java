// Stand-in for Minecraft's FlyingMob (host, not available here): only what this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) { super(type, level); }
}
