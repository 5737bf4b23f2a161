// Stand-in for Minecraft's CubeDeformation (host, not available here): how far a model's cubes are grown.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
}
