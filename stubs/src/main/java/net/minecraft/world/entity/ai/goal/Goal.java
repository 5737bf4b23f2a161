// Stand-in for Minecraft's Goal (host, not available here): a mob's behaviour; goals are kept, not run, here.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
