// Stand-in for Minecraft's EnderDragon (host, not available here): after death it plays its 200-tick death animation,
// then leaves the level killed.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public int dragonDeathTime;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) { super(type, level); }

    @Override
    public void tick() {
        super.tick();
        if (getHealth() <= 0 && ++dragonDeathTime == 200) remove(RemovalReason.KILLED);
    }
}
