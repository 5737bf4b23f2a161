// Stand-in for Minecraft's EntityDataSerializers (host, not available here): only what this project calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /**
     * Empty markers here; Minecraft's serializers also encode the values.
     */
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};

    private EntityDataSerializers() {}
}
