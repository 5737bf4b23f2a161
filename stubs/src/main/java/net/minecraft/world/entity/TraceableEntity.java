// Stand-in for Minecraft's TraceableEntity (host, not available here): an entity made by another, like an evoker's fangs.
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity getOwner();
}
