/*
 * Exposes ChunkMap's updateChunkTracking to mod code, so a server player's tracked chunks can be
 * recomputed on demand.
 */
package ru.zentedex.geran.mixin;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ChunkMap.class)
public interface FpvChunkMapAccess {
    @Invoker("updateChunkTracking")
    void fpvUpdateView(ServerPlayer player);
}
