// Stand-in for JourneyMap's PolygonOverlay (host, not available here): a shaded area on the map with its texts.
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.model.TextProperties;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class PolygonOverlay {
    private final String modId;
    private final ResourceKey<Level> dimension;
    private final ShapeProperties shapeProperties;
    private final MapPolygon outerArea;
    private String overlayGroupName, title, label;

    public PolygonOverlay(String modId, ResourceKey<Level> dimension, ShapeProperties shapeProperties, MapPolygon outerArea) {
        this.modId = modId;
        this.dimension = dimension;
        this.shapeProperties = shapeProperties;
        this.outerArea = outerArea;
    }

    public String getModId() { return modId; }
    public ShapeProperties getShapeProperties() { return shapeProperties; }
    public MapPolygon getOuterArea() { return outerArea; }
    public String getOverlayGroupName() { return overlayGroupName; }
    public String getLabel() { return label; }

    public PolygonOverlay setOverlayGroupName(String name) { overlayGroupName = name; return this; }
    public PolygonOverlay setTitle(String title) { this.title = title; return this; }
    public PolygonOverlay setLabel(String label) { this.label = label; return this; }
    /**
     * Drops the properties here, where JourneyMap keeps them for drawing the label.
     */
    public PolygonOverlay setTextProperties(TextProperties properties) { return this; }
}
