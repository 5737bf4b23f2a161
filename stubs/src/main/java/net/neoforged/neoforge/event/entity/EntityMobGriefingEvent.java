// Stand-in for NeoForge's EntityMobGriefingEvent (host, not available here): asked before a mob changes the world.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityMobGriefingEvent extends EntityEvent {
    private boolean canGrief;

    public EntityMobGriefingEvent(Level level, Entity entity) {
        super(entity);
        this.canGrief = true;
    }

    public boolean canGrief() { return canGrief; }
    public void setCanGrief(boolean canGrief) { this.canGrief = canGrief; }
}
