// Stand-in for JourneyMap's TextProperties (host, not available here): how an overlay's label is drawn, which does nothing here.
package journeymap.api.v2.client.model;

/**
 * Every setter drops its value, where JourneyMap keeps it.
 */
public class TextProperties {
    public TextProperties setColor(int color) { return this; }
    public TextProperties setScale(float scale) { return this; }
    public TextProperties setBackgroundOpacity(float opacity) { return this; }
}
