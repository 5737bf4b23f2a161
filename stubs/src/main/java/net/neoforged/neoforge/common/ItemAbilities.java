// Stand-in for NeoForge's ItemAbilities (host, not available here): the tool actions this project uses.
package net.neoforged.neoforge.common;

import java.util.Set;

public final class ItemAbilities {
    public static final ItemAbility AXE_DIG = new ItemAbility("axe_dig"), AXE_STRIP = new ItemAbility("axe_strip"),
            AXE_SCRAPE = new ItemAbility("axe_scrape"), AXE_WAX_OFF = new ItemAbility("axe_wax_off"),
            PICKAXE_DIG = new ItemAbility("pickaxe_dig"), SHOVEL_DIG = new ItemAbility("shovel_dig"),
            SHOVEL_FLATTEN = new ItemAbility("shovel_flatten"), HOE_DIG = new ItemAbility("hoe_dig"), HOE_TILL = new ItemAbility("till");

    public static final Set<ItemAbility> DEFAULT_AXE_ACTIONS = Set.of(AXE_DIG, AXE_STRIP, AXE_SCRAPE, AXE_WAX_OFF);
    public static final Set<ItemAbility> DEFAULT_PICKAXE_ACTIONS = Set.of(PICKAXE_DIG);
    /**
     * NeoForge's shovel set also holds SHOVEL_DOUSE, which this stub lacks.
     */
    public static final Set<ItemAbility> DEFAULT_SHOVEL_ACTIONS = Set.of(SHOVEL_DIG, SHOVEL_FLATTEN);
    public static final Set<ItemAbility> DEFAULT_HOE_ACTIONS = Set.of(HOE_DIG, HOE_TILL);

    private ItemAbilities() {}
}
