// Stand-in for Minecraft's SoundEvents (host, not available here): the vanilla sounds this project plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = of("entity.firework_rocket.launch"), IRON_GOLEM_DAMAGE = of("entity.iron_golem.damage"),
            GENERIC_EXPLODE = of("entity.generic.explode"), LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");

    public static final SoundEvent AXE_STRIP = of("item.axe.strip"), AXE_SCRAPE = of("item.axe.scrape"), AXE_WAX_OFF = of("item.axe.wax_off"),
            SHIELD_BLOCK = of("item.shield.block");
    /**
     * A direct holder, unlike Minecraft's registry reference holder, so it carries no registry
     * key.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = Holder.direct(of("item.armor.equip_netherite"));
    public static final SoundEvent BELL_BLOCK = of("block.bell.use"), AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");

    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final Holder<SoundEvent> NOTE_BLOCK_BIT = Holder.direct(of("block.note_block.bit"));

    public static final SoundEvent ENDERMAN_STARE = of("entity.enderman.stare"), ENDERMAN_SCREAM = of("entity.enderman.scream"),
            STONE_STEP = of("block.stone.step"), WOODEN_DOOR_CLOSE = of("block.wooden_door.close"), GHAST_SCREAM = of("entity.ghast.scream"),
            VEX_AMBIENT = of("entity.vex.ambient"), VEX_CHARGE = of("entity.vex.charge"), PHANTOM_BITE = of("entity.phantom.bite"),
            ELDER_GUARDIAN_CURSE = of("entity.elder_guardian.curse"), SCULK_SHRIEKER_SHRIEK = of("block.sculk_shrieker.shriek");
    public static final SoundEvent WARDEN_ATTACK_IMPACT = of("entity.warden.attack_impact"), WARDEN_NEARBY_CLOSE = of("entity.warden.nearby_close"),
            WARDEN_LISTENING = of("entity.warden.listening"), WARDEN_HEARTBEAT = of("entity.warden.heartbeat"),
            WARDEN_SONIC_BOOM = of("entity.warden.sonic_boom"), WARDEN_ROAR = of("entity.warden.roar");
    public static final Holder<SoundEvent> AMBIENT_CAVE = Holder.direct(of("ambient.cave"));

    /** Each vanilla sound is registered under its id, as the game's bootstrap does. */
    private static SoundEvent of(String id) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        return BuiltInRegistries.SOUND_EVENT.register(location, SoundEvent.createVariableRangeEvent(location));
    }

    private SoundEvents() {}
}
