/*
 * Integer cost constants grouped in a holder class that cannot be instantiated.
 */
package ru.zentedex.solar;

public final class SolarCosts {

    public static final int BLOCK = 20;

    public static final int SMELT = 10;

    public static final int SHIELD_CARBON = 40_000;
    public static final int SHIELD_QUANTUM = 400_000;

    private SolarCosts() {
    }
}
