// Stand-in for Minecraft's BlockEntityRendererProvider (host, not available here): makes a block entity type's renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        public net.minecraft.client.gui.Font getFont() { return net.minecraft.client.Minecraft.getInstance().font; }
        public net.minecraft.client.renderer.entity.ItemRenderer getItemRenderer() { return net.minecraft.client.Minecraft.getInstance().getItemRenderer(); }
    }
}
