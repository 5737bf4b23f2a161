package ru.zentedex.claims;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Прямоугольная зона привата в чанках. Обычно создаётся как квадрат: центр и радиус.
 * Радиус 2 ⇒ 5×5 чанков (80×80 блоков), радиус 1 ⇒ 3×3 (48×48).
 * Координаты границ хранятся уже в чанках — с ними дальше и работаем.
 */
public record Claim(
        UUID id,
        /** Владелец. {@link #SPAWN_OWNER} для спавновой зоны — такой игрок не существует. */
        UUID owner,
        /** Ник владельца для списков. */
        String ownerName,
        ResourceLocation dimension,
        int minX, int minZ, int maxX, int maxZ
) {

    /** Фальшивый владелец спавновой зоны. */
    public static final UUID SPAWN_OWNER = new UUID(0, 1);

    /** id спавновой зоны: настоящие генерируются случайно. */
    public static final UUID SPAWN_ID = new UUID(0, 2);

    /** Квадратный клейм радиусом {@code radius} чанков вокруг центра. */
    public static Claim square(UUID id, UUID owner, String ownerName, ResourceLocation dim,
            int centreX, int centreZ, int radius) {
        // Bounds are inclusive, so the side is 2·radius+1 chunks: radius 2 around chunk (10, 4)
        // gives X 8..12 and Z 2..6. Radius 0 is a single chunk; a negative radius makes min
        // greater than max, and then contains never matches.
        return new Claim(id, owner, ownerName, dim,
                centreX - radius, centreZ - radius, centreX + radius, centreZ + radius);
    }

    public boolean isSpawn() {
        return SPAWN_OWNER.equals(owner);
    }

    public boolean contains(int chunkX, int chunkZ) {
        // All four bounds are inclusive.
        return chunkX >= minX && chunkX <= maxX && chunkZ >= minZ && chunkZ <= maxZ;
    }

    /** Пересекается ли этот клейм с прямоугольником в чанках {@code [minX..maxX, minZ..maxZ]}. */
    public boolean overlaps(ResourceLocation dim, int minX, int minZ, int maxX, int maxZ) {
        // Inclusive test: rectangles sharing even one edge chunk overlap. Neighbours with
        // this.maxX + 1 == minX do not.
        return dimension.equals(dim)
                && minX <= this.maxX && maxX >= this.minX
                && minZ <= this.maxZ && maxZ >= this.minZ;
    }

    /** Человекочитаемые границы в блоках — для сообщений игроку. */
    public String describe() {
        // The +15 reaches the last block of the max chunk. Chunk -1 spans blocks -16..-15+0, that
        // is -16 to -1.
        return "%d %d — %d %d".formatted(
                minX * 16, minZ * 16,
                maxX * 16 + 15, maxZ * 16 + 15);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putUUID("owner", owner);
        tag.putString("ownerName", ownerName);
        tag.putString("dim", dimension.toString());
        tag.putInt("x1", minX);
        tag.putInt("z1", minZ);
        tag.putInt("x2", maxX);
        tag.putInt("z2", maxZ);
        // поля старого формата: центр и радиус
        tag.putInt("x", (minX + maxX) / 2);
        tag.putInt("z", (minZ + maxZ) / 2);
        tag.putInt("r", (maxX - minX) / 2);
        return tag;
    }

    public static Claim load(CompoundTag tag) {
        UUID id = tag.getUUID("id");
        UUID owner = tag.getUUID("owner");
        String name = tag.getString("ownerName");
        ResourceLocation dim = ResourceLocation.parse(tag.getString("dim"));
        // Tags without x1 use the centre-and-radius format and are rebuilt as a square.
        if (!tag.contains("x1")) {
            return square(id, owner, name, dim, tag.getInt("x"), tag.getInt("z"), tag.getInt("r"));
        }
        return new Claim(id, owner, name, dim,
                tag.getInt("x1"), tag.getInt("z1"), tag.getInt("x2"), tag.getInt("z2"));
    }

    /**
     * The field order and the 64-character name limit must match read.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeUUID(id);
        buf.writeUUID(owner);
        buf.writeUtf(ownerName, 64);
        buf.writeResourceLocation(dimension);
        buf.writeVarInt(minX);
        buf.writeVarInt(minZ);
        buf.writeVarInt(maxX);
        buf.writeVarInt(maxZ);
    }

    /**
     * Arguments are evaluated left to right, so the reads follow the order of write.
     */
    public static Claim read(FriendlyByteBuf buf) {
        return new Claim(buf.readUUID(), buf.readUUID(), buf.readUtf(64),
                buf.readResourceLocation(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }
}
