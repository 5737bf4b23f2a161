/*
 * Builds, checks, powers and tears down a 58-block ramp of platform parts in front of a launch
 * stand, and gives the point a drone leaves from. cells() fixes the layout in stand-relative
 * coordinates, and position() turns each cell into a world position from the stand's facing, so
 * every other method walks the same list. A ramp is placed only when canBuild accepts every cell.
 * Each part is tied back to its stand through PlatformPartBlock.core, which intact and remove use
 * so they touch only that stand's blocks. REMOVING is shared static state marking anchors whose
 * ramp is being torn down.
 */
package ru.zentedex.geran;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import ru.zentedex.claims.Claim;
import ru.zentedex.claims.ClaimData;

public final class LaunchPlatform {
    /**
     * Keys of anchors whose ramp removal is running; the set is shared by all levels, so each key
     * includes the dimension.
     */
    private static final Set<String> REMOVING = new HashSet<>();

    static String key(Level level, BlockPos pos) {
        // Dimension id plus the packed position, so the same coordinates in two dimensions give
        // different keys.
        return level.dimension().location() + ":" + pos.asLong();
    }

    static boolean removing(Level level, BlockPos pos) {
        return REMOVING.contains(key(level, pos));
    }

    // Ramp cells: three columns wide, seven rows deep, height rising with tan(22.5°) per row.
    public static List<Cell> cells() {
        List<Cell> cells = new ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int z = 0; z < 7; z++) {
                // Row z gets ceil(0.65 + (z+1)·0.414) layers: rows 0–2 get 2, rows 3–4 get 3 and
                // rows 5–6 get 4, which makes 20 per column and 60 over the three columns.
                for (int y = 0; y < Math.ceil(0.65D + (z + 1) * 0.41421356D); y++) {
                    // The centre of row 0 is the stand and the block above it, so its 2 cells are
                    // left out and 58 remain.
                    if (x == 0 && z == 0) {
                        continue;
                    }
                    cells.add(new Cell(x, y, z));
                }
            }
        }
        return cells;
    }

    public static BlockPos position(BlockPos anchor, Direction facing, int x, int y, int z) {
        // x runs along the facing's counterclockwise side and z along the facing; for SOUTH the
        // side is EAST, so cell (1, y, 2) lands at anchor + (1, y, 2).
        Direction side = facing.getCounterClockWise();
        return anchor.offset(side.getStepX() * x + facing.getStepX() * z, y,
                side.getStepZ() * x + facing.getStepZ() * z);
    }

    public static Direction facing(BlockState state) {
        return state.hasProperty(LaunchStandBlock.FACING) ? state.getValue(LaunchStandBlock.FACING) : Direction.SOUTH;
    }

    /**
     * Succeeds only if every cell passes; the first failing cell ends the check, and no block has
     * been changed by then.
     */
    public static boolean canBuild(Level level, BlockPos anchor, Direction facing, Player player) {
        for (Cell cell : cells()) {
            BlockPos target = position(anchor, facing, cell.x, cell.y, cell.z);
            if (level.isOutsideBuildHeight(target) || !level.hasChunkAt(target)
                    || !level.getWorldBorder().isWithinBounds(target) || !level.mayInteract(player, target)) {
                return false;
            }
            BlockState state = level.getBlockState(target);
            // An occupied cell is accepted only when it already holds a part of this same anchor,
            // so a partly broken ramp can be rebuilt in place without overwriting anything else.
            if (!state.isAir() && (!state.is(GeranMod.PLATFORM.get())
                    || !PlatformPartBlock.core(target, state).equals(anchor))) {
                return false;
            }
            // Claim data comes from the server, so on a client level only the block checks apply.
            if (level instanceof ServerLevel serverLevel) {
                ClaimData data = ClaimData.get(serverLevel.getServer());
                Claim claim = data.at(level, target);
                if (claim != null && !data.isTrusted(claim.owner(), player.getUUID())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean build(Level level, BlockPos anchor, Player player) {
        // The facing comes from the stand's own state, and that state must carry RAMPED for the
        // final setValue.
        Direction facing = facing(level.getBlockState(anchor));
        if (!canBuild(level, anchor, facing, player)) {
            return false;
        }
        for (Cell cell : cells()) {
            level.setBlock(position(anchor, facing, cell.x, cell.y, cell.z),
                    GeranMod.PLATFORM.get().defaultBlockState()
                            .setValue(PlatformPartBlock.X, cell.x + 1)
                            .setValue(PlatformPartBlock.Y, cell.y)
                            .setValue(PlatformPartBlock.Z, cell.z)
                            .setValue(PlatformPartBlock.FACING, facing),
                    Block.UPDATE_ALL);
        }
        // RAMPED is set only after all parts are placed; intact and powered both depend on it.
        level.setBlock(anchor, level.getBlockState(anchor).setValue(LaunchStandBlock.RAMPED, true),
                Block.UPDATE_ALL);
        return true;
    }

    /**
     * Only parts whose core is this anchor are removed; a nested call for the same anchor returns
     * at once while one is running.
     */
    public static void remove(Level level, BlockPos anchor, Direction facing) {
        String key = key(level, anchor);
        if (!REMOVING.add(key)) {
            return;
        }
        try {
            for (Cell cell : cells()) {
                BlockPos target = position(anchor, facing, cell.x, cell.y, cell.z);
                BlockState state = level.getBlockState(target);
                if (state.is(GeranMod.PLATFORM.get())
                        && PlatformPartBlock.core(target, state).equals(anchor)) {
                    level.removeBlock(target, false);
                }
            }
        } finally {
            // Cleared in finally, so an exception during removal does not leave the anchor marked.
            REMOVING.remove(key);
        }
    }

    public static boolean intact(Level level, BlockPos anchor) {
        if (!level.getBlockState(anchor).hasProperty(LaunchStandBlock.RAMPED)
                || !level.getBlockState(anchor).getValue(LaunchStandBlock.RAMPED)) {
            return false;
        }
        Direction facing = facing(level.getBlockState(anchor));
        for (Cell cell : cells()) {
            BlockPos target = position(anchor, facing, cell.x, cell.y, cell.z);
            BlockState state = level.getBlockState(target);
            if (!state.is(GeranMod.PLATFORM.get())
                    || !PlatformPartBlock.core(target, state).equals(anchor)) {
                return false;
            }
        }
        return true;
    }

    public static boolean powered(Level level, BlockPos anchor) {
        // The stand and the block above it count even without a ramp; ramp cells are polled only
        // when RAMPED is set.
        if (level.hasNeighborSignal(anchor) || level.hasNeighborSignal(anchor.above())) {
            return true;
        }
        if (!level.getBlockState(anchor).hasProperty(LaunchStandBlock.RAMPED)
                || !level.getBlockState(anchor).getValue(LaunchStandBlock.RAMPED)) {
            return false;
        }
        Direction facing = facing(level.getBlockState(anchor));
        for (Cell cell : cells()) {
            if (level.hasNeighborSignal(position(anchor, facing, cell.x, cell.y, cell.z))) {
                return true;
            }
        }
        return false;
    }

    public static Vec3 launchPosition(LaunchStand stand) {
        Direction facing = facing(stand.getBlockState());
        boolean ramped = stand.getBlockState().getValue(LaunchStandBlock.RAMPED);
        // With a ramp the point is three blocks forward and three up from the bottom centre: a
        // stand at (10, 64, 10) facing SOUTH gives (10.5, 67, 13.5). Without one it is 2.8
        // straight up.
        return Vec3.atBottomCenterOf(stand.getBlockPos())
                .add(ramped ? facing.getStepX() * 3D : 0D, ramped ? 3D : 2.8D,
                        ramped ? facing.getStepZ() * 3D : 0D);
    }

    public record Cell(int x, int y, int z) {
    }
}
