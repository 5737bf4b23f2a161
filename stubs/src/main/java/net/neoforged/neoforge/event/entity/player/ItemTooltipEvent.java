// Stand-in for NeoForge's ItemTooltipEvent (host, not available here): posted with the lines of an item's tooltip.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class ItemTooltipEvent extends Event {
    private final ItemStack stack;
    private final List<Component> lines;

    public ItemTooltipEvent(ItemStack stack, List<Component> lines) {
        this.stack = stack;
        this.lines = lines;
    }

    public ItemStack getItemStack() { return stack; }
    public List<Component> getToolTip() { return lines; }
}
