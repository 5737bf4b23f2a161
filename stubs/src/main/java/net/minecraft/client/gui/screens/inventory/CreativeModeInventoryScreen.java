// Stand-in for Minecraft's CreativeModeInventoryScreen (host, not available here): the player's inventory screen; its slots are not drawn.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * A plain Screen here, unlike the game's container screen.
 */
public class CreativeModeInventoryScreen extends Screen {
    public CreativeModeInventoryScreen(Player player) { super(Component.translatable("container.crafting")); }
}
