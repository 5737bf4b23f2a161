/*
 * Builds two NeoForge config specs in one static initializer: a server spec for the event
 * schedule, where events may happen, non-lethal attacks and echo chat, and a client spec for local
 * reception, apparitions, sounds, volume and chat display. The static accessors at the end merge
 * the two, so a true server-side mandatory flag makes every client toggle read as on and raises
 * the volume floor.
 */
package ru.zentedex.herobrine;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Server event settings plus client comfort options; random events are mandatory by default. */
public final class HorrorConfig {
    /**
     * Finished specs; every value field is attached to exactly one of them, through builder b for
     * SERVER or builder c for CLIENT.
     */
    public static final ModConfigSpec SERVER;
    public static final ModConfigSpec CLIENT;

    public static final ModConfigSpec.BooleanValue enabled;
    public static final ModConfigSpec.BooleanValue alone;
    public static final ModConfigSpec.BooleanValue nightOnly, receive, visual, sounds;
    public static final ModConfigSpec.IntValue minSeconds, maxSeconds, graceSeconds, safeRadius, durationTicks;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> dimensions;
    public static final ModConfigSpec.DoubleValue volume, attackChance, attackDamage;
    public static final ModConfigSpec.BooleanValue attacks, hauntedChat, chat, mandatory;

    static {
        // Each entry defined on b before build() becomes part of SERVER, so assignment order here
        // fixes which spec owns a value.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        enabled = b.comment("Включить хоррор-события. Постройки и инвентари не изменяются; редкие нелетальные атаки настраиваются отдельно.").define("enabled", true);
        mandatory = b.comment("Обязательные события: игрок не может отключить их командой или штатными настройками мода. Админская пауза и общая громкость игры сохраняются.").define("mandatoryEvents", true);
        minSeconds = b.comment("Минимальный интервал между событиями для одного игрока, секунды.").defineInRange("minIntervalSeconds", 360, 60, 86_400);
        // Both interval ranges are 60 to 86400, so validation accepts a maximum below the minimum
        // (for example 300 against 600); the spec itself does not order the two.
        maxSeconds = b.comment("Максимальный интервал; если меньше минимального, используется минимальный.").defineInRange("maxIntervalSeconds", 720, 60, 86_400);
        graceSeconds = b.comment("Не пугать новых игроков до этого наигранного времени, секунды.").defineInRange("newPlayerGraceSeconds", 1_200, 0, 86_400);
        safeRadius = b.comment("Безопасный радиус около мирового спавна, блоки.").defineInRange("spawnSafeRadius", 128, 0, 4_096);
        alone = b.comment("Случайные события только если в пределах 32 блоков нет другого игрока.").define("requireAlone", false);
        nightOnly = b.comment("Случайные силуэты только ночью; звуковые события возможны днём.").define("silhouettesOnlyAtNight", false);
        durationTicks = b.comment("Максимальное время видимости силуэта; при взгляде или приближении он исчезает раньше.").defineInRange("apparitionDurationTicks", 100, 20, 200);
        // An empty list is allowed, new list elements default to the overworld id, and the
        // validator accepts only Strings that parse as a resource location, so
        // "minecraft:the_nether" passes while a non-String entry is rejected.
        dimensions = b.comment("Измерения для случайных событий.")
                .defineListAllowEmpty("dimensions", List.of("minecraft:overworld"), () -> "minecraft:overworld",
                        o -> o instanceof String s && ResourceLocation.tryParse(s) != null);
        attacks = b.comment("Редкие нелетальные атаки. Требуется подтверждение включённых видений клиентом; проверяется безопасная площадка и здоровье.").define("attacksEnabled", true);
        hauntedChat = b.comment("Личные игровые эхо-сообщения с чужими никами и меткой [Эхо], не настоящий чат этих игроков.").define("hauntedChatEnabled", true);
        // Fraction from 0.0 to 1.0, where 0.12 is the default.
        attackChance = b.defineInRange("attackChance", 0.12, 0.0, 1.0);
        attackDamage = b.comment("HP за удар (2 HP = 1 сердце). Всегда оставляется минимум 4 HP; не более одной атаки в 10 минут.").defineInRange("attackDamage", 2.0, 0.0, 4.0);
        SERVER = b.build();

        // Client-only entries go on a separate builder so they land in CLIENT rather than SERVER.
        ModConfigSpec.Builder c = new ModConfigSpec.Builder();
        receive = c.comment("Локальное полное отключение видений и звуков, независимо от серверного расписания.").define("receiveEvents", true);
        visual = c.define("showApparitions", true);
        sounds = c.define("playSubtleSounds", true);
        volume = c.comment("Громкость хоррор-звуков; ограничена сверху, без внезапного максимума.").defineInRange("soundVolume", 0.35, 0.0, 0.7);
        chat = c.comment("Показывать личные эхо-сообщения Херобрина в чате.").define("showHauntedChat", true);
        CLIENT = c.build();
    }

    private HorrorConfig() {}

    /**
     * Each of these four accessors returns true whenever mandatory is on, ignoring the local
     * toggle; with mandatory true and receive false, receiveEvents() is still true.
     */
    public static boolean receiveEvents() { return mandatory.get() || receive.get(); }

    public static boolean showApparitions() { return mandatory.get() || visual.get(); }

    public static boolean playSounds() { return mandatory.get() || sounds.get(); }

    public static boolean showChat() { return mandatory.get() || chat.get(); }

    /**
     * With mandatory on, a configured 0.1 becomes 0.25 while 0.5 stays 0.5; with it off the value
     * is used as is, and the spec range caps it at 0.7 either way.
     */
    public static float soundVolume() {
        return (float) (mandatory.get() ? Math.max(0.25, volume.get()) : volume.get());
    }
}
