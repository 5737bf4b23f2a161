// Stand-in for NeoForge's EntityRenderersEvent (host, not available here): posted on the mod bus at client start.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

/**
 * AddLayers in this stub gives only the player renderers by skin model, while NeoForge's also
 * looks up renderers by entity type.
 */
public abstract class EntityRenderersEvent extends Event {
    /** Lets mods add layers to the renderers, here the player renderers of each skin model. */
    public static class AddLayers extends EntityRenderersEvent {
        public java.util.Set<net.minecraft.client.resources.PlayerSkin.Model> getSkins() {
            return net.minecraft.client.renderer.entity.EntityRenderers.PLAYERS.keySet();
        }

        @SuppressWarnings("unchecked")
        public <R extends net.minecraft.client.renderer.entity.EntityRenderer<? extends net.minecraft.world.entity.player.Player>> R getSkin(
                net.minecraft.client.resources.PlayerSkin.Model model) {
            return (R) net.minecraft.client.renderer.entity.EntityRenderers.PLAYERS.get(model);
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            EntityRenderers.register(type, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            BlockEntityRenderers.register(type, provider);
        }
    }
}
