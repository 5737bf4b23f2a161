// Stand-in for Minecraft's GoalSelector (host, not available here): keeps a mob's goals by priority.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    /** Host side: the goals added, with their priorities. */
    public final List<Map.Entry<Integer, Goal>> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) { goals.add(Map.entry(priority, goal)); }
}
