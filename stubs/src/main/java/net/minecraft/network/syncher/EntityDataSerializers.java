// Stand-in for Minecraft's EntityDataSerializers (host, not available here): only what this project calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = new EntityDataSerializer<>() {};

    private EntityDataSerializers() {}
}
