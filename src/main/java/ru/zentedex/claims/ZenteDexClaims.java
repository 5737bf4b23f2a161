/*
 * Entry point of the mod: the constructor registers the server config spec, adds a mod-bus
 * listener for payload registration, and subscribes four handler classes to the game event bus. On
 * a dedicated server it then loads a fixed list of third-party classes by name without
 * initializing them, and ignores the ones that are absent. Payload registration declares one
 * optional server-to-client sync message, whose handler queues a client-side claim update only on
 * the physical client.
 */
package ru.zentedex.claims;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod(ZenteDexClaims.MOD_ID)
public final class ZenteDexClaims {

    public static final String MOD_ID = "zentedex_claims";

    public ZenteDexClaims(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, ClaimsConfig.SPEC);
        modBus.addListener(ZenteDexClaims::registerPayloads);

        // Registering a Class subscribes only its static @SubscribeEvent methods, so every handler
        // in these classes must stay static.
        NeoForge.EVENT_BUS.register(ClaimCommands.class);
        NeoForge.EVENT_BUS.register(Protection.class);
        NeoForge.EVENT_BUS.register(PlayerEvents.class);
        NeoForge.EVENT_BUS.register(SpawnZone.class);

        // on the dedicated server, load the classes our mixins target early; missing mods are skipped
        if (FMLEnvironment.dist.isDedicatedServer()) loadMixinTargets();
    }

    private static void loadMixinTargets() {
        String[] targets = {
                "com.simibubi.create.content.kinetics.base.BlockBreakingKineticBlockEntity",
                "com.simibubi.create.content.contraptions.AbstractContraptionEntity",
                "com.simibubi.create.content.contraptions.Contraption",
                "dev.ryanhcode.sable.api.SubLevelAssemblyHelper",
                "dev.ryanhcode.offroad.handlers.server.MultiMiningServerManager",
                "rbasamoyai.createbigcannons.base.PartialBlockDamageManager"
        };
        for (String name : targets) {
            try {
                // Passing false loads the class without running its static initializers.
                Class.forName(name, false, ZenteDexClaims.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // the mod is not installed, there is nothing to patch
            }
        }
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string must match on both sides, and optional() lets a connection go ahead
        // when the other side does not have this channel.
        PayloadRegistrar registrar = event.registrar("2").optional();
        registrar.playToClient(ClaimsSync.TYPE, ClaimsSync.CODEC, (ClaimsSync msg, IPayloadContext ctx) -> {
            if (FMLEnvironment.dist.isClient()) {
                // enqueueWork runs the update on the main thread, because payload handlers may be
                // called off it.
                ctx.enqueueWork(() -> ClientClaims.update(msg));
            }
        });
    }
}
