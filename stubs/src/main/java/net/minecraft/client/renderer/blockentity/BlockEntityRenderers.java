// Stand-in for Minecraft's BlockEntityRenderers (host, not available here): the renderer provider of each block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderers {
    /** Host side: the providers registered, by block entity type. */
    public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) { PROVIDERS.put(type, provider); }
}
