/*
 * Lists the two sounds played for each jump-scare variant, as vanilla sound event ids, each with a
 * delay and a pitch. The variant range is shared with ScareAnimation through its validate method,
 * so both classes accept the same ten indices.
 */
package ru.zentedex.herobrine;

import java.util.List;

public final class ScareSounds {
    /**
     * delay offsets a sound from the start of the scare; plan only describes the sounds and does
     * not schedule or play anything.
     */
    public record Sound(int delay, String event, float pitch) {}

    public static List<Sound> plan(int variant) {
        // Rejects out-of-range variants before the switch, so for valid input the default branch
        // is never reached; it is there because a switch expression over an int needs one.
        ScareAnimation.validate(variant);
        return switch (variant) {
            case 0 -> List.of(sound(0, "entity.enderman.scream", .65f), sound(0, "entity.warden.attack_impact", .70f));
            case 1 -> List.of(sound(0, "entity.phantom.bite", .68f), sound(2, "entity.vex.charge", .60f));
            case 2 -> List.of(sound(0, "entity.warden.sonic_boom", .70f), sound(3, "entity.enderman.scream", .90f));
            case 3 -> List.of(sound(0, "block.sculk_shrieker.shriek", .72f), sound(0, "entity.warden.attack_impact", .50f));
            case 4 -> List.of(sound(0, "entity.ghast.scream", .55f), sound(2, "entity.phantom.bite", .90f));
            case 5 -> List.of(sound(0, "entity.vex.charge", .45f), sound(0, "entity.elder_guardian.curse", .85f));
            case 6 -> List.of(sound(0, "entity.warden.roar", .65f), sound(4, "entity.vex.ambient", .50f));
            case 7 -> List.of(sound(0, "entity.warden.attack_impact", 1.25f), sound(0, "block.sculk_shrieker.shriek", 1.15f));
            case 8 -> List.of(sound(0, "entity.elder_guardian.curse", .60f), sound(3, "entity.enderman.scream", .55f));
            case 9 -> List.of(sound(0, "entity.warden.sonic_boom", .50f), sound(0, "entity.ghast.scream", .80f));
            default -> throw new IllegalArgumentException();
        };
    }

    /**
     * Small factory that keeps each plan line compact; pitch values below 1 play the sound lower
     * than normal.
     */
    private static Sound sound(int delay, String event, float pitch) {
        return new Sound(delay, event, pitch);
    }
}
