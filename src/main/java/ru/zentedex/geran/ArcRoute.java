/*
 * Builds a sampled flight path between two points, where the horizontal track is a quadratic
 * Bezier curve and the height is a straight line plus a parabolic hump. advance moves a cursor
 * forward along such a path to the closest nearby sample. detour scores a fan of 12-block
 * candidate legs through a caller-supplied Probe when the way ahead is blocked. Every method is
 * static and keeps no state between calls.
 */
package ru.zentedex.geran;

import java.util.ArrayList;
import java.util.List;

/** Quadratic arc route with a climb profile, plus a local detour search. */
public final class ArcRoute {
    /**
     * Straight leg handed to a Probe for a passability test.
     */
    public record Segment(FlightRules.Point from, FlightRules.Point to) {}
    /**
     * Returns true when the segment is passable; detour calls it once for every candidate it
     * tries.
     */
    public interface Probe { boolean clear(Segment segment); }

    public static List<FlightRules.Point> build(FlightRules.Point start, FlightRules.Point end,
            double maxY, int sign) {
        double dx = end.x() - start.x(), dz = end.z() - start.z();
        double distance = Math.hypot(dx, dz);
        // Unit heading in the horizontal plane. When the endpoints are under .01 apart it falls
        // back to +x, so the sideways offset still has a direction.
        double tx = distance > .01 ? dx / distance : 1, tz = distance > .01 ? dz / distance : 0;
        // Short hops bend sideways, and the bend shrinks linearly to none at 160 blocks: a
        // distance of 100 with sign 1 gives 60, and with sign -1 gives -60. A sign of 0 keeps the
        // track straight.
        double sideOffset = Math.max(0, 160 - distance) * sign;
        // Hump height is 20% of the distance, clamped to 48..192; for example, 500 blocks gives
        // 100.
        double climb = Math.min(192, Math.max(48, distance * .2));
        // The hump peaks at the midpoint, so a peak no higher than the higher endpoint plus climb
        // stays at least 16 below maxY; it is floored at 0 if there is no room.
        double limitedClimb = Math.min(climb, maxY - 16 - Math.max(start.y(), end.y()));
        climb = Math.max(0, limitedClimb);
        // Control point is the midpoint pushed along the perpendicular (-tz, tx) by sideOffset.
        double cx = (start.x() + end.x()) / 2 - tz * sideOffset;
        double cz = (start.z() + end.z()) / 2 + tx * sideOffset;
        double length = distance + Math.abs(sideOffset) + 4 * climb;
        // About one sample per 6 blocks of rough length, clamped to 16..1024. For example,
        // distance 500 with no offset and climb 100 gives length 900 and 150 steps.
        int steps = Math.min(1024, Math.max(16, (int) Math.ceil(length / 6)));
        ArrayList<FlightRules.Point> path = new ArrayList<>();
        // Produces steps + 1 points, and progress 0 and 1 land exactly on start and end.
        for (int step = 0; step <= steps; step++) {
            double progress = step / (double) steps, inverse = 1 - progress;
            double x = inverse * inverse * start.x() + 2 * inverse * progress * cx + progress * progress * end.x();
            // Height is linear between the endpoints plus 4*climb*p*(1-p), which adds exactly
            // climb at p = .5.
            double y = inverse * start.y() + progress * end.y() + 4 * climb * progress * inverse;
            double z = inverse * inverse * start.z() + 2 * inverse * progress * cz + progress * progress * end.z();
            path.add(new FlightRules.Point(x, y, z));
        }
        return List.copyOf(path);
    }

    /**
     * Looks at the cursor and up to 16 samples after it, and returns the index closest to
     * position. It never goes backward, and on a tie it keeps the earlier index. The cursor must
     * be a valid index into the path.
     */
    public static int advance(List<FlightRules.Point> path, int cursor, FlightRules.Point position) {
        int best = cursor;
        double bestDistance = position.distance(path.get(cursor));
        for (int index = cursor + 1; index < Math.min(path.size(), cursor + 17); index++) {
            double candidate = position.distance(path.get(index));
            if (candidate < bestDistance) { bestDistance = candidate; best = index; }
        }
        return best;
    }

    /** Returns the best-scoring clear 12-block waypoint around the heading, or null if none is clear. */
    public static FlightRules.Point detour(FlightRules.Point from, FlightRules.Point to, double dx, double dz,
            int direction, double minY, double maxY, Probe clear) {
        double tx = to.x() - from.x(), tz = to.z() - from.z();
        double distance = Math.hypot(tx, tz);
        // When from and to coincide, it steers by the given (dx, dz) instead. The .001 floor
        // avoids dividing by zero if that heading is also zero.
        if (distance < .001) { tx = dx; tz = dz; distance = Math.max(.001, Math.hypot(tx, tz)); }
        tx /= distance; tz /= distance;
        // Vertical step toward the target is limited to ±8 blocks per waypoint.
        double desired = Math.max(-8, Math.min(8, to.y() - from.y()));
        FlightRules.Point best = null; double bestScore = -Double.MAX_VALUE;
        // Angles are tried from straight ahead outward, and direction picks which side comes
        // first. Because the score must be strictly greater to win, ties keep the earlier
        // candidate.
        for (int angle : new int[]{0, 20 * direction, -20 * direction, 45 * direction, -45 * direction,
                70 * direction, -70 * direction, 90 * direction, -90 * direction}) {
            for (double climb : new double[]{0, 6, 12, 20}) {
                double radians = Math.toRadians(angle);
                // Rotates the unit heading by angle in the horizontal plane.
                double tangentX = tx * Math.cos(radians) - tz * Math.sin(radians);
                double tangentZ = tx * Math.sin(radians) + tz * Math.cos(radians);
                FlightRules.Point candidate = new FlightRules.Point(from.x() + tangentX * 12,
                        Math.max(minY + 2, Math.min(maxY - 4, from.y() + desired + climb)),
                        from.z() + tangentZ * 12);
                if (!clear.clear(new Segment(from, candidate))) continue;
                // Score is blocks gained toward to, plus 6 times the alignment with (dx, dz),
                // minus small penalties for turning and climbing, plus .1 for the preferred side.
                // Straight ahead with no climb toward a target 100 away, with an aligned unit
                // heading, scores 12 + 6 = 18. A 90° turn scores about -0.72 - 0.72 + 0.1 ≈ -1.34.
                double score = from.distance(to) - candidate.distance(to) + 6 * (tangentX * dx + tangentZ * dz)
                        - Math.abs(angle) * .008 - climb * .03 + (angle * direction >= 0 ? .1 : 0);
                if (score > bestScore) { best = candidate; bestScore = score; }
            }
        }
        return best;
    }

    private ArcRoute() {}
}
