// Stand-in for Minecraft's Explosion (host, not available here): the centre, radius, source and the blocks to blow.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Entity source;
    private final Vec3 centre;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Entity source, Vec3 centre, float radius) { this.source = source; this.centre = centre; this.radius = radius; }

    public List<BlockPos> getToBlow() { return toBlow; }
}
