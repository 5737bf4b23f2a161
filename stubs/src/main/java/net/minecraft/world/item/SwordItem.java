// Stand-in for Minecraft's SwordItem (host, not available here): only what this project calls.
package net.minecraft.world.item;

import net.minecraft.world.item.component.ItemAttributeModifiers;

public class SwordItem extends Item {
    /**
     * Tier ignored; no cobweb mining or wear on hits, unlike Minecraft's.
     */
    public SwordItem(Tier tier, Properties properties) { super(properties); }

    public static ItemAttributeModifiers createAttributes(Tier tier, int damage, float speed) {
        return DiggerItem.createAttributes(tier, damage, speed);
    }
}
