// Stand-in for Minecraft's ChunkMap (host, not available here): the stand-in sends no chunks, so working out a player's
// chunk view does nothing. Mixins aren't applied here, so it implements the project's invoker mixin itself.
package net.minecraft.server.level;

import ru.zentedex.geran.mixin.FpvChunkMapAccess;

public class ChunkMap implements FpvChunkMapAccess {
    private void updateChunkTracking(ServerPlayer player) {}

    @Override public void fpvUpdateView(ServerPlayer player) { updateChunkTracking(player); }
}
