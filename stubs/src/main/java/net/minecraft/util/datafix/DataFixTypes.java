// Stand-in for Minecraft's DataFixTypes (host, not available here): no data fixing happens here.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
