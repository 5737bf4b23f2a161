// Stand-in for Minecraft's EquipmentSlot (host, not available here): the armor slots, by their index in the inventory's armor.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    /**
     * Lacks Minecraft's hand and body slots.
     */
    FEET(0), LEGS(1), CHEST(2), HEAD(3);

    private final int index;

    EquipmentSlot(int index) { this.index = index; }

    public int getIndex() { return index; }
}
