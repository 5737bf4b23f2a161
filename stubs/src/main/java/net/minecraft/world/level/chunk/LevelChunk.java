// Stand-in for Minecraft's LevelChunk (host, not available here): a 16x16 column of its level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** The height of the column's top block that isn't air (every such stand-in block blocks motion), or one below the bottom. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Scans the column on every call and takes x, z unmasked; Minecraft reads its stored
        // heightmap at x & 15, z & 15.
        int y = level.getMaxBuildHeight() - 1;
        while (y >= level.getMinBuildHeight() && level.getBlockState(new BlockPos(pos.getMinBlockX() + x, y, pos.getMinBlockZ() + z)).isAir()) y--;
        return y;
    }
}
