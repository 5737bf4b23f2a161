// Stand-in for Minecraft's SoundEvents (host, not available here): the vanilla sounds this project plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = of("entity.firework_rocket.launch"), IRON_GOLEM_DAMAGE = of("entity.iron_golem.damage"),
            GENERIC_EXPLODE = of("entity.generic.explode"), LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");

    public static final SoundEvent AXE_STRIP = of("item.axe.strip"), AXE_SCRAPE = of("item.axe.scrape"), AXE_WAX_OFF = of("item.axe.wax_off"),
            SHIELD_BLOCK = of("item.shield.block");
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = Holder.direct(of("item.armor.equip_netherite"));
    public static final SoundEvent BELL_BLOCK = of("block.bell.use"), AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");

    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");

    private static SoundEvent of(String id) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(id)); }

    private SoundEvents() {}
}
