// Stand-in for JourneyMap's MapPolygon (host, not available here): the corner points of an area.
package journeymap.api.v2.client.model;

import java.util.List;

import net.minecraft.core.BlockPos;

public class MapPolygon {
    private final List<BlockPos> points;

    public MapPolygon(BlockPos... points) { this.points = List.of(points); }

    public List<BlockPos> getPoints() { return points; }
}
