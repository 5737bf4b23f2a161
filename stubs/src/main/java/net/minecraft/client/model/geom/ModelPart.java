// Stand-in for Minecraft's ModelPart (host, not available here): a baked model part; drawing does nothing here.
package net.minecraft.client.model.geom;

public final class ModelPart {
}
