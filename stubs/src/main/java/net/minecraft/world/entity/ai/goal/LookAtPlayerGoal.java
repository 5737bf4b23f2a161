// Stand-in for Minecraft's LookAtPlayerGoal (host, not available here): where a mob looks is only drawn.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAt, float distance) {}
}
