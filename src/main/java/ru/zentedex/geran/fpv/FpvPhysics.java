/*
 * Stateless drone math: the per-tick velocity step used by FpvDrone.tick, a linear signal strength
 * by distance, and a finiteness check for floats.
 */
package ru.zentedex.geran.fpv;

public final class FpvPhysics {
    // Плавно подтягивает скорость к заданной органами управления; при падении только гасит горизонталь.
    public static Velocity step(Velocity current, float forward, float side, float lift,
                         float heading, double forwardSpeed, boolean falling) {
        if (falling) {
            return new Velocity(current.x * 0.98, Math.max(-2.8, current.y - 0.065),
                    current.z * 0.98);
        }
        // Divides by the input's length only above 1, so a diagonal of forward 1 and side 1 uses
        // length √2 and is not faster, while small inputs are not boosted.
        double length = Math.max(1, Math.hypot(forward, side));
        double yaw = Math.toRadians(heading);
        double targetX = (-Math.sin(yaw) * forward - Math.cos(yaw) * side) / length * forwardSpeed;
        double targetZ = (Math.cos(yaw) * forward - Math.sin(yaw) * side) / length * forwardSpeed;
        // From rest, with forward 1, heading 0, speed 0.5 and lift 1, this gives z = 0.5 * 0.16 =
        // 0.08 and y = 0.325 * 0.2 = 0.065.
        return new Velocity(
                current.x + (targetX - current.x) * 0.16,
                current.y + (lift * forwardSpeed * 0.65 - current.y) * 0.2,
                current.z + (targetZ - current.z) * 0.16);
    }

    // Уровень сигнала от 1 рядом до 0 на предельной дистанции.
    public static double signal(double distance, int antennaDistance) {
        // Linear falloff: 50 blocks with a 100-block antenna gives 0.5, and 150 clamps to 0.
        return Math.max(0, Math.min(1, 1 - distance / antennaDistance));
    }

    public static boolean valid(float value) {
        // Rejects NaN and both infinities.
        return Float.isFinite(value);
    }

    public record Velocity(double x, double y, double z) {
        public double length() {
            return Math.sqrt(x * x + y * y + z * z);
        }
    }

    private FpvPhysics() {}
}
