// Stand-in for NeoForge's DamageContainer (host, not available here): a hit's damage and what reduced or blocked it.
// The stand-in's hits have no invulnerability time, shield blocking or armor, so nothing is taken off.
package net.neoforged.neoforge.common.damagesource;

public class DamageContainer {
    private final float originalDamage;

    public DamageContainer(float damage) { this.originalDamage = damage; }

    public float getOriginalDamage() { return originalDamage; }
    public float getBlockedDamage() { return 0; }
    public float getReduction(Reduction type) { return 0; }

    /**
     * NeoForge's enum also has ARMOR, ENCHANTMENTS, MOB_EFFECTS and ABSORPTION.
     */
    public enum Reduction { INVULNERABILITY }
}
