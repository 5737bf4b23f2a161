/*
 * The mod entry point, which wires registration onto the mod event bus. It registers the
 * apparition entity type and its default mob attributes, plus the server and client config files.
 * It also registers four network payloads under protocol version "4": three sent to the client and
 * one consent message sent to the server. Last, it registers the game-bus handlers of three
 * classes.
 */
package ru.zentedex.herobrine;

import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(HerobrineMod.ID)
public final class HerobrineMod {
	public static final String ID = "zentedex_herobrine";
	public static final Logger LOG = LogUtils.getLogger();
	public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(
			Registries.ENTITY_TYPE,
			ID
	);
	/**
	 * The 0.6 by 1.8 size matches a player's hitbox. The type is not saved, cannot be summoned,
	 * and has a client tracking range of 0.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<Apparition>> APPARITION = ENTITIES.register(
			"apparition",
			() -> EntityType.Builder.of(Apparition::new, MobCategory.MISC)
					.sized(0.6F, 1.8F)
					.noSave()
					.noSummon()
					.clientTrackingRange(0)
					.build("zentedex_herobrine:apparition")
	);

	public HerobrineMod(IEventBus bus, ModContainer container) {
		ENTITIES.register(bus);
		container.registerConfig(ModConfig.Type.SERVER, HorrorConfig.SERVER, "zentedex-herobrine-server.toml");
		container.registerConfig(ModConfig.Type.CLIENT, HorrorConfig.CLIENT, "zentedex-herobrine-client.toml");

		// Every mob type needs an attribute map before an instance can be created, so this
		// registers the default mob attributes for the apparition.
		bus.addListener((EntityAttributeCreationEvent event) ->
				event.put(APPARITION.get(), Mob.createMobAttributes().build()));

		// Payload handlers are not called on the main game thread, so each handler uses
		// enqueueWork to run its client or server logic there.
		bus.addListener((RegisterPayloadHandlersEvent event) -> event.registrar("4")
				.playToClient(
						Manifestation.TYPE,
						Manifestation.CODEC,
						(message, context) -> context.enqueueWork(() -> HorrorClient.receive(message))
				)
				.playToClient(
						EchoMessage.TYPE,
						EchoMessage.CODEC,
						(message, context) -> context.enqueueWork(() -> HorrorClient.echo(message))
				)
				.playToClient(
						AttackScare.TYPE,
						AttackScare.CODEC,
						(message, context) -> context.enqueueWork(() -> HorrorClient.attack(message))
				)
				.playToServer(
						HorrorConsent.TYPE,
						HorrorConsent.CODEC,
						(message, context) -> context.enqueueWork(() -> {
							// Only a sender that is a server player is passed on to the consent
							// handler; anything else is ignored.
							if (context.player() instanceof ServerPlayer player) {
								HorrorServer.consent(player, message);
							}
						})
				)
		);

		NeoForge.EVENT_BUS.register(HorrorServer.class);
		NeoForge.EVENT_BUS.register(HorrorCommands.class);
		NeoForge.EVENT_BUS.register(OwnerHunt.class);
	}
}
