// Stand-in for JourneyMap's ShapeProperties (host, not available here): a shape's colours; opacity and width are drawing.
package journeymap.api.v2.client.model;

public class ShapeProperties {
    private int strokeColor, fillColor;

    public int getFillColor() { return fillColor; }

    public ShapeProperties setStrokeColor(int color) { strokeColor = color; return this; }
    /**
     * Opacity and width are dropped here, where JourneyMap keeps them.
     */
    public ShapeProperties setStrokeOpacity(float opacity) { return this; }
    public ShapeProperties setStrokeWidth(float width) { return this; }
    public ShapeProperties setFillColor(int color) { fillColor = color; return this; }
    public ShapeProperties setFillOpacity(float opacity) { return this; }
}
