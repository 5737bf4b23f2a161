// Stand-in for Minecraft's RandomLookAroundGoal (host, not available here): where a mob looks is only drawn.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    public RandomLookAroundGoal(Mob mob) {}
}
