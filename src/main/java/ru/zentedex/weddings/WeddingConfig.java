/*
 * Declares the server-side settings as one config spec, each with a default and an allowed range,
 * built once in the static initializer. The fields are handles that other code reads at the point
 * of use, so a value changed on the server takes effect without touching this class.
 */
package ru.zentedex.weddings;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Every bonus is server-authoritative. */
public final class WeddingConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue requestSeconds, ceremonySeconds, healSeconds, kissSeconds,
            teleportSeconds, warmupSeconds, combatSeconds, reissueHours, childrenPerParent, adoptionHours;
    public static final ModConfigSpec.DoubleValue range, partnerRange, health, speed, heal,
            childArmor, childRange;
    static {
        var b = new ModConfigSpec.Builder();
        b.comment("VIBE MINECRAFT Weddings — сервер определяет все бонусы и ограничения.");
        // Each entry gives key, default, minimum and maximum: here the default is 120 seconds and
        // the value is limited to 15–600.
        requestSeconds = b.defineInRange("requestTimeoutSeconds", 120, 15, 600);
        ceremonySeconds = b.defineInRange("ceremonyTimeoutSeconds", 180, 30, 900);
        range = b.defineInRange("interactionRange", 8.0, 2.0, 32.0);
        partnerRange = b.defineInRange("partnerBonusRange", 16.0, 2.0, 64.0);
        health = b.defineInRange("ringExtraHealth", 2.0, 0.0, 20.0);
        speed = b.defineInRange("partnerSpeedBonus", 0.05, 0.0, 0.30);
        healSeconds = b.defineInRange("healingIntervalSeconds", 20, 5, 600);
        heal = b.defineInRange("healingAmount", 1.0, 0.0, 4.0);
        childArmor = b.defineInRange("childArmorBonus", 1.0, 0.0, 5.0);
        childRange = b.defineInRange("childBonusRange", 16.0, 2.0, 64.0);
        kissSeconds = b.defineInRange("affectionCooldownSeconds", 10, 2, 600);
        teleportSeconds = b.defineInRange("teleportCooldownSeconds", 300, 10, 86400);
        warmupSeconds = b.defineInRange("teleportWarmupSeconds", 5, 1, 30);
        combatSeconds = b.defineInRange("combatLockSeconds", 10, 5, 300);
        reissueHours = b.defineInRange("ringReissueHours", 24, 1, 168);
        // The builder attaches a comment only to the entry defined right after it, so this text
        // belongs to the child limit alone.
        childrenPerParent = b.comment("Prevents creating an NPC army through repeated divorce/remarriage.")
                .defineInRange("maxChildrenPerParent", 3, 1, 10);
        adoptionHours = b.defineInRange("adoptionCooldownHours", 24, 1, 168);
        // The spec is built after every define call; an entry defined after this point would not
        // be part of SPEC.
        SPEC = b.build();
    }
}
