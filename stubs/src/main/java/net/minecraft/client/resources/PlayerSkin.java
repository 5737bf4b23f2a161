// Stand-in for Minecraft's PlayerSkin (host, not available here): only what this project calls.
package net.minecraft.client.resources;

public record PlayerSkin() {
    public enum Model { SLIM, WIDE }
}
