/*
 * Draws every claim known to the client on the JourneyMap map as a filled, outlined polygon,
 * coloured by how the claim relates to the local player. JourneyMap calls initialize with its
 * client API. The API is stored, and redraw runs once at that point and again each time
 * ClientClaims notifies a change. Each redraw first removes everything shown under this mod id and
 * then adds one overlay per current claim, so shapes from an older claim set are dropped.
 */
package ru.zentedex.claims.client;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.model.TextProperties;
import journeymap.api.v2.common.JourneyMapPlugin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zentedex.claims.Claim;
import ru.zentedex.claims.ClientClaims;

/**
 * Отрисовывает все приваты в JourneyMap: спавн — золотым, свои — зелёным, приваты друзей —
 * голубым, чужие — красным.
 */
@JourneyMapPlugin(apiVersion = "2.0.0")
public final class ClaimsMapPlugin implements IClientPlugin {

    private static final Logger LOG = LoggerFactory.getLogger("zentedex_claims");
    /**
     * Null until JourneyMap calls initialize, and redraw does nothing before then.
     */
    private IClientAPI api;

    @Override public String getModId() { return "zentedex_claims"; }

    @Override
    public void initialize(IClientAPI api) {
        this.api = api;
        // The change listener does not redraw directly: it queues redraw on the Minecraft client
        // through execute.
        ClientClaims.listen(() -> Minecraft.getInstance().execute(this::redraw));
        redraw();
    }

    private void redraw() {
        if (api == null) return;
        // Removes all overlays registered under this mod id, so deleted or changed claims leave no
        // old shapes behind.
        api.removeAll("zentedex_claims");
        // When there is no local player, no claim counts as the player's own, and non-spawn claims
        // go on to the trust check.
        LocalPlayer me = Minecraft.getInstance().player;
        for (Claim c : ClientClaims.claims()) {
            String label;
            int color;
            // The order of checks sets priority: spawn beats ownership, and the player's own claim
            // beats trust, so each claim gets exactly one label and colour.
            if (c.isSpawn()) {
                label = "Спавн"; color = 0xFFD700;
            } else if (me != null && c.owner().equals(me.getUUID())) {
                label = "Твой приват"; color = 0x55FF55;
            } else if (ClientClaims.trusts(c.owner())) {
                label = "Приват " + c.ownerName() + " (ты в друзьях)"; color = 0x55AAFF;
            } else {
                label = "Приват " + c.ownerName(); color = 0xFF5555;
            }
            // Bounds are treated as chunk coordinates. Multiplying by 16 gives block coordinates,
            // and max+1 pushes the far edge past the last chunk so that chunk is covered too. For
            // example, minX=2 and maxX=3 give x from 32 to 64, which is two chunks wide.
            int x0 = c.minX() * 16, z0 = c.minZ() * 16;
            int x1 = (c.maxX() + 1) * 16, z1 = (c.maxZ() + 1) * 16;
            // The four corners follow the rectangle's edge in order, so the outline closes as a
            // rectangle.
            MapPolygon area = new MapPolygon(new BlockPos[]{
                    new BlockPos(x0, 0, z0), new BlockPos(x0, 0, z1),
                    new BlockPos(x1, 0, z1), new BlockPos(x1, 0, z0)});
            ShapeProperties shape = new ShapeProperties()
                    .setStrokeColor(color).setStrokeOpacity(0.9f).setStrokeWidth(2f)
                    .setFillColor(color).setFillOpacity(0.18f);
            // The overlay belongs to the claim's own dimension, using c.dimension() as a dimension
            // registry key.
            PolygonOverlay overlay = new PolygonOverlay(
                    "zentedex_claims", ResourceKey.create(Registries.DIMENSION, c.dimension()),
                    shape, area);
            // The title adds c.describe() on a second line under the label, and only the label
            // itself is drawn on the map.
            overlay.setOverlayGroupName("Приваты")
                    .setTitle(label + "\n" + c.describe())
                    .setLabel(label)
                    .setTextProperties(new TextProperties().setColor(color).setScale(1.2f)
                            .setBackgroundOpacity(0.4f));
            // When one claim cannot be shown, it is logged with its id and skipped, so the
            // remaining claims are still drawn.
            try {
                api.show(overlay);
            } catch (Exception e) {
                LOG.warn("Can't show claim {} on JourneyMap", c.id(), e);
            }
        }
    }
}
