// Stand-in for NeoForge's RegisterGuiLayersEvent (host, not available here): posted on the mod bus at client start.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    /** Host side: the mods' layers, in drawing order. */
    public static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { LAYERS.put(id, layer); }
}
