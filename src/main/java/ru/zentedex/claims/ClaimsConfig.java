/*
 * Declares the server config spec: claim radius, per-player claim limit, operator bypass,
 * explosion protection, spawn zone size, and the blocks anyone may break in claims. The static
 * block defines every value in order and then builds the spec.
 */
package ru.zentedex.claims;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClaimsConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue RADIUS;
    public static final ModConfigSpec.IntValue MAX_CLAIMS;
    public static final ModConfigSpec.BooleanValue OPS_BYPASS;
    public static final ModConfigSpec.BooleanValue PROTECT_EXPLOSIONS;
    public static final ModConfigSpec.IntValue SPAWN_CHUNKS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FREE_BLOCKS;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Range is 1 to 32; the side in chunks is 2×radius+1, so 32 gives 65 chunks, or 1040
        // blocks.
        RADIUS = b.comment("Радиус привата в чанках вокруг чанка игрока (10 -> 21×21 чанк, 336×336 блоков).")
                .defineInRange("radius", 10, 1, 32);

        MAX_CLAIMS = b.comment("Сколько приватов может создать один игрок.")
                .defineInRange("maxClaims", 5, 0, 100);

        OPS_BYPASS = b.comment("Операторы (уровень прав 2 и выше) не ограничены защитой приватов.")
                .define("opsBypass", true);

        PROTECT_EXPLOSIONS = b.comment("Взрывы (криперы, динамит, гасты, иссушители, кровати) не ломают блоки в приватах.")
                .define("protectExplosions", true);

        SPAWN_CHUNKS = b.comment(
                        "Защищённая зона спавна: сторона квадрата в чанках вокруг точки спавна мира (2 -> 2×2 чанка, 32×32 блока); 0 = выключено.",
                        "Менять там что-либо могут только операторы (opsBypass); на карте у всех подписана как «Спавн».")
                .defineInRange("spawnChunks", 2, 0, 16);

        // Each entry must be a string that parses as a resource location; an empty list is
        // accepted.
        FREE_BLOCKS = b.comment("Блоки, которые в приватах может ломать кто угодно (могилы: кто может их открыть, решает сам мод могил).")
                .defineListAllowEmpty("freeBlocks", List.of("gravestone:gravestone"), () -> "",
                        o -> o instanceof String s && ResourceLocation.tryParse(s) != null);

        // Built last so the spec holds every value defined above.
        SPEC = b.build();
    }

    private ClaimsConfig() {
    }
}
