// Stand-in for Minecraft's ContainerData (host, not available here): numbered int values a menu keeps its client in step with.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
