// Stand-in for Minecraft's EntityRenderers (host, not available here): the renderer provider of each entity type.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderers {
    /** Host side: the providers registered, by entity type. */
    public static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    /** Host side: the player renderers, one per skin model, as the game makes them at start. */
    public static final Map<PlayerSkin.Model, PlayerRenderer> PLAYERS = Map.of(
            PlayerSkin.Model.WIDE, new PlayerRenderer(new EntityRendererProvider.Context(), false),
            PlayerSkin.Model.SLIM, new PlayerRenderer(new EntityRendererProvider.Context(), true));

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) { PROVIDERS.put(type, provider); }
}
