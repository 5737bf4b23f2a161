// Stand-in for Minecraft's GameEvent (host, not available here): what a level is told happened; nothing listens here.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> BLOCK_CHANGE = Holder.direct(new GameEvent(16));

    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity entity, BlockState state) { return new Context(entity, state); }
    }
}
