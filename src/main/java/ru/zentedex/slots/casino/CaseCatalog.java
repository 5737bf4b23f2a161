/*
 * Loads the casino's case definitions from a hand-edited JSON file in the config directory and
 * turns them into immutable lists of cases and upgrade targets. The `load` method is synchronized;
 * it publishes its results through two volatile fields, so `cases()`, `upgradeTargets()` and
 * `clientTag()` read whatever snapshot was last published without locking. When the file is
 * missing or its format is older than `FORMAT`, `defaults()` builds a stock set with `caseJson`,
 * writes it to disk, and then feeds it through the same parsing as a hand-written file. Each prize
 * is checked with `Prizes.parse`, scaled by `valueScale` and weighted. A case without an explicit
 * price gets the average value of its prizes divided by the configured case RTP. `clientTag`
 * serializes the current snapshot to NBT, with each prize's chance precomputed.
 */
package ru.zentedex.slots.casino;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.neoforged.fml.loading.FMLPaths;

import ru.zentedex.slots.SlotsConfig;
import ru.zentedex.slots.WsSlots;

/**
 * Дропы кейсов. Лежит в config/wsslots-cases.json и правится руками: формат 2 несёт явную ценность каждого
 * приза (в кредитах), а цена кейса без явного price выводится из средней ценности призов и caseRtp.
 */
public final class CaseCatalog {

    /**
     * Files whose "format" is missing or lower than this value are backed up and replaced with
     * `defaults()`, so raising it overwrites every existing config at the next load.
     */
    public static final int FORMAT = 2;

    /** Один дроп: сам предмет (в формате give, с компонентами), число штук, ценность в кредитах и вес. */
    public record Prize(String item, int count, long value, double weight) {
        /**
         * Writes compact keys: item string, count and value, without the weight. `clientTag` uses
         * this both for case prizes, where it adds a "chance" key, and for upgrade targets, which
         * carry no chance.
         */
        CompoundTag tag() {
            CompoundTag t = new CompoundTag();
            t.putString("id", item);
            t.putInt("n", count);
            t.putLong("v", value);
            return t;
        }
    }

    /**
     * `totalWeight` is the sum of the prize weights, cached so that chances can be computed as
     * weight / `totalWeight`. `price` is 0 for daily cases and at least 1 for all others. `color`
     * is an RGB int parsed from a hex string. `prizes` never holds a non-positive weight and is
     * never empty once built by `load`.
     */
    public record Case(String id, String nameRu, String nameEn, int color, List<Prize> prizes,
                       double totalWeight, long price, boolean daily, int minLevel) {
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Starts empty until the first successful `load`, then is replaced wholesale with an
     * unmodifiable list. A failed load leaves the previous list in place.
     */
    private static volatile List<Case> cases = List.of();
    private static volatile List<Prize> upgradeTargets = List.of();

    /**
     * Returns the current unmodifiable snapshot; callers can keep iterating it safely while a
     * reload swaps in a new list.
     */
    public static List<Case> cases() {
        return cases;
    }

    /** Цели улучшайзера: призы всех платных кейсов без повторов, по возрастанию ценности. */
    public static List<Prize> upgradeTargets() {
        return upgradeTargets;
    }

    /**
     * Resolved on every call from the loader's config directory, so it always points next to the
     * other server configs.
     */
    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("wsslots-cases.json");
    }

    /** Перечитывает файл, пересобирает дропы и кэш улучшайзера. Возвращает строку итога для /casino reload. */
    public static synchronized String load(HolderLookup.Provider lookup) {
        Path f = file();
        try {
            // Gson returns null for an empty file, so an empty file is treated like a missing one.
            // Malformed JSON throws and ends up in the catch block below.
            JsonObject root = Files.exists(f)
                    ? GSON.fromJson(Files.readString(f, StandardCharsets.UTF_8), JsonObject.class) : null;
            // Нет файла или старый формат: старый сохраняем копией и пишем дефолты.
            if (root == null || !root.has("format") || root.get("format").getAsInt() < FORMAT) {
                if (root != null) {
                    // Only one backup is kept: `REPLACE_EXISTING` means each format upgrade
                    // overwrites the previous `.v1.bak`.
                    Files.copy(f, f.resolveSibling("wsslots-cases.json.v1.bak"),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                root = defaults();
                // The defaults are written first and then parsed like any user file, so the stock
                // set is subject to the same item checks and price derivation.
                Files.writeString(f, GSON.toJson(root), StandardCharsets.UTF_8);
            }
            // One factor multiplies every prize value and every explicit price. For example, a
            // scale of 2 turns a value of 20 into 40 and an explicit price of 100 into 200.
            double scale = root.has("valueScale") ? root.get("valueScale").getAsDouble() : 1.0;
            List<Case> built = new ArrayList<>();
            List<String> skipped = new ArrayList<>();
            // `getAsJsonArray` returns null when "cases" is absent; the loop then throws a
            // `NullPointerException`, which the catch block turns into an error result.
            for (var el : root.getAsJsonArray("cases")) {
                JsonObject co = el.getAsJsonObject();
                List<Prize> prizes = new ArrayList<>();
                for (var ie : co.getAsJsonArray("items")) {
                    JsonObject io = ie.getAsJsonObject();
                    String item = io.get("item").getAsString();
                    // A missing count means 1, and a count of 0 or below is raised to 1.
                    int n = io.has("count") ? Math.max(1, io.get("count").getAsInt()) : 1;
                    // An empty result from `Prizes.parse` means the item string or its components
                    // could not be resolved against the registries in `lookup`. That single prize
                    // is dropped while the rest of the file still loads.
                    if (Prizes.parse(item, n, lookup).isEmpty()) {
                        // Сломанный предмет — не роняем загрузку, а пишем в журнал и в результат.
                        skipped.add(item.length() > 40 ? item.substring(0, 40) + "…" : item);
                        continue;
                    }
                    // Missing "value" or "weight" keys make `get` return null and throw, failing
                    // the whole load. Values round to at least 1; for example, 20 × 0.01 = 0.2
                    // rounds to 0 and becomes 1.
                    long value = Math.max(1, Math.round(io.get("value").getAsDouble() * scale));
                    double w = io.get("weight").getAsDouble();
                    // Non-positive weights drop the prize silently; unlike unknown items, they are
                    // not reported in the summary.
                    if (w <= 0) {
                        continue;
                    }
                    prizes.add(new Prize(item, n, value, w));
                }
                // A case with no usable prizes is left out entirely, which also keeps
                // `totalWeight` above zero for the chance division in `clientTag`.
                if (prizes.isEmpty()) {
                    continue;
                }
                boolean daily = co.has("daily") && co.get("daily").getAsBoolean();
                double totalWeight = prizes.stream().mapToDouble(Prize::weight).sum();
                // This is the weight-averaged prize value, already scaled. For example, prizes
                // worth 100 (weight 3) and 400 (weight 1) give (300 + 400) / 4 = 175.
                double expected = prizes.stream().mapToDouble(p -> p.value() * p.weight()).sum() / totalWeight;
                // A daily case costs 0. An explicit price is scaled and rounded. Otherwise the
                // price is the expected value divided by the RTP, rounded up, so the average
                // payout does not exceed the RTP share of the price; with the 175 above and an RTP
                // of 0.9, that is ceil(194.4) = 195.
                long price = daily ? 0 : co.has("price")
                        ? Math.round(co.get("price").getAsDouble() * scale)
                        : (long) Math.ceil(expected / SlotsConfig.CASE_RTP.get());
                // The hex text is parsed base 16 after removing "#". An invalid hex string throws
                // `NumberFormatException`, which aborts the whole load rather than skipping the
                // case.
                String hex = co.has("color") ? co.get("color").getAsString() : "#7F77DD";
                // "id", "nameRu" and "nameEn" are required; a missing one throws and keeps the
                // previous snapshot.
                built.add(new Case(
                        co.get("id").getAsString(),
                        co.get("nameRu").getAsString(),
                        co.get("nameEn").getAsString(),
                        Integer.parseInt(hex.replace("#", ""), 16),
                        List.copyOf(prizes),
                        totalWeight,
                        daily ? 0 : Math.max(1, price),
                        daily,
                        co.has("minLevel") ? co.get("minLevel").getAsInt() : 1));
            }
            // This is published before the targets are built; an exception after this point cannot
            // occur in the shown steps, since the rest only works on in-memory lists.
            cases = List.copyOf(built);

            // Цели улучшайзера: призы платных кейсов, без повторов пары предмет+количество.
            List<Prize> targets = new ArrayList<>();
            // Daily cases are free, so their prizes are excluded from the upgrade targets.
            for (Case c : built) {
                if (c.daily()) {
                    continue;
                }
                for (Prize p : c.prizes()) {
                    // The first occurrence in file order wins, keeping its value and weight. In
                    // the defaults, totem_of_undying ×1 appears in both warrior and legend, and
                    // only warrior's entry is kept. Items are compared as exact strings, so the
                    // same item with different component text counts as a separate target.
                    if (targets.stream().noneMatch(t -> t.item().equals(p.item()) && t.count() == p.count())) {
                        targets.add(p);
                    }
                }
            }
            // `List.sort` is stable, so targets with equal values keep the order in which they
            // were found.
            targets.sort(java.util.Comparator.comparingLong(Prize::value));
            upgradeTargets = List.copyOf(targets);

            // `Locale.ROOT` keeps the number formatting independent of the server's locale.
            String summary = String.format(Locale.ROOT, "%d cases, %d upgrade targets%s",
                    built.size(), targets.size(),
                    skipped.isEmpty() ? "" : ", skipped (unknown item or bad components): "
                            + String.join(", ", skipped));
            WsSlots.LOGGER.info("Casino cases loaded: {}", summary);
            return summary;
        } catch (IOException | RuntimeException e) {
            WsSlots.LOGGER.error("Could not read {}", f, e);
            return "error: " + e.getMessage();
        }
    }

    /** Слепок кейсов и целей улучшайзера для клиента; у каждого приза указан его шанс в кейсе. */
    public static CompoundTag clientTag() {
        // Reads `cases` and `upgradeTargets` separately, so a reload that runs between the two
        // reads could pair a new case list with old targets.
        CompoundTag root = new CompoundTag();
        ListTag cs = new net.minecraft.nbt.ListTag();
        for (Case c : cases) {
            CompoundTag ct = new CompoundTag();
            ct.putString("id", c.id());
            ct.putString("ru", c.nameRu());
            ct.putString("en", c.nameEn());
            ct.putInt("color", c.color());
            ct.putLong("price", c.price());
            ct.putBoolean("daily", c.daily());
            ct.putInt("minLevel", c.minLevel());
            ListTag prizes = new net.minecraft.nbt.ListTag();
            for (Prize p : c.prizes()) {
                CompoundTag pt = p.tag();
                // The chance is the share of the case's total weight. For example, weights 30 and
                // 25 give 30 / 55 ≈ 0.545 for the first prize. The client does not need to sum
                // weights itself.
                pt.putDouble("chance", p.weight() / c.totalWeight());
                prizes.add(pt);
            }
            ct.put("prizes", prizes);
            cs.add(ct);
        }
        root.put("cases", cs);
        ListTag targets = new net.minecraft.nbt.ListTag();
        for (Prize p : upgradeTargets) {
            targets.add(p.tag());
        }
        root.put("targets", targets);
        return root;
    }

    /**
     * Builds `/give`-style item text with an enchantments component. For example,
     * `ench("minecraft:bow", "'minecraft:power':5")` yields
     * `minecraft:bow[enchantments={levels:{'minecraft:power':5}}]`.
     */
    private static String ench(String item, String levels) {
        return item + "[enchantments={levels:{" + levels + "}}]";
    }

    /**
     * Enchanted books hold their enchantments in `stored_enchantments` rather than `enchantments`,
     * so they need this separate builder.
     */
    private static String book(String levels) {
        return "minecraft:enchanted_book[stored_enchantments={levels:{" + levels + "}}]";
    }

    /**
     * A shared level string for gear that should carry mending and unbreaking III.
     */
    private static final String MEND = "'minecraft:mending':1,'minecraft:unbreaking':3";

    /** Стандартный набор кейсов, который пишется в файл, если его нет или у него старый формат. */
    private static JsonObject defaults() {
        // Each row below is {item, count, value, weight}. No "price" key is written, so every paid
        // default case is priced from its average value and the RTP.
        JsonObject root = new JsonObject();
        root.addProperty("format", FORMAT);
        // `load` never reads "_help"; it exists only to guide whoever edits the file.
        root.addProperty("_help", "value = credits a prize is worth (1 credit = 1 copper coin by default); "
                + "valueScale multiplies every value and price at once. The price of a case is its average prize "
                + "value / caseRtp (wsslots-server.toml) unless \"price\" is given. weight = relative chance. "
                + "item is written like in /give and may carry components. daily = free once a day for players of at "
                + "least minLevel. Unknown items are skipped. Run /casino reload after editing.");
        root.addProperty("valueScale", 1.0);

        JsonArray cases = new JsonArray();
        // The four daily cases share this shape: the daily flag plus a rising `minLevel` (1, 5,
        // 15, 30) that gates who may open them.
        cases.add(caseJson("daily_bronze", "Ежедневный: бронза", "Daily: bronze", "#B87333", true, 1, new Object[][] {
                {"minecraft:iron_ingot", 4, 20, 30},
                {"minecraft:gold_ingot", 2, 20, 25},
                {"minecraft:diamond", 1, 60, 15},
                {"minecraft:emerald", 4, 60, 15},
                {"minecraft:golden_apple", 1, 80, 10},
                {"minecraft:experience_bottle", 16, 50, 12},
                {book("'minecraft:mending':1"), 1, 1500, 0.4},
        }));
        cases.add(caseJson("daily_silver", "Ежедневный: серебро", "Daily: silver", "#B4B2A9", true, 5, new Object[][] {
                {"minecraft:diamond", 2, 120, 26},
                {"minecraft:emerald", 8, 120, 24},
                {"minecraft:golden_apple", 2, 160, 18},
                {"minecraft:experience_bottle", 32, 100, 18},
                {"minecraft:totem_of_undying", 1, 600, 4},
                {book("'minecraft:mending':1"), 1, 1500, 1},
        }));
        cases.add(caseJson("daily_gold", "Ежедневный: золото", "Daily: gold", "#FFC53D", true, 15, new Object[][] {
                {"minecraft:diamond", 4, 240, 30},
                {"minecraft:netherite_scrap", 2, 400, 18},
                {"minecraft:totem_of_undying", 1, 600, 14},
                {"minecraft:netherite_ingot", 1, 800, 10},
                {book("'minecraft:mending':1"), 1, 1500, 6},
                {"minecraft:enchanted_golden_apple", 1, 1500, 4},
                {"minecraft:elytra", 1, 3000, 0.8},
        }));
        cases.add(caseJson("daily_diamond", "Ежедневный: бриллиант", "Daily: diamond", "#5CE0FF", true, 30, new Object[][] {
                {"minecraft:netherite_ingot", 1, 800, 30},
                {book("'minecraft:mending':1"), 1, 1500, 22},
                {"minecraft:enchanted_golden_apple", 1, 1500, 18},
                {"minecraft:netherite_ingot", 2, 1600, 14},
                {"minecraft:elytra", 1, 3000, 6},
                {"minecraft:nether_star", 1, 2500, 6},
                {"minecraft:beacon", 1, 5000, 2},
        }));

        // For paid cases the `minLevel` argument is not written at all, because `caseJson` adds it
        // only for daily cases; `load` then falls back to 1.
        cases.add(caseJson("miner", "Шахтёрский ящик", "Miner's crate", "#8A5A12", false, 1, new Object[][] {
                {"minecraft:iron_ingot", 8, 40, 30},
                {"minecraft:gold_ingot", 6, 60, 24},
                {"minecraft:redstone", 32, 32, 26},
                {"minecraft:lapis_lazuli", 16, 32, 20},
                {"minecraft:diamond", 2, 120, 12},
                {"minecraft:emerald", 8, 120, 10},
                {"minecraft:ancient_debris", 1, 200, 5},
                {"minecraft:diamond", 8, 480, 2},
                {"minecraft:netherite_ingot", 1, 800, 0.8},
        }));
        cases.add(caseJson("sea", "Морской сундук", "Sea chest", "#1D9E75", false, 1, new Object[][] {
                {"minecraft:prismarine_shard", 16, 32, 30},
                {"minecraft:tropical_fish_bucket", 1, 25, 24},
                {"minecraft:sponge", 4, 80, 18},
                {"minecraft:nautilus_shell", 2, 100, 14},
                {"minecraft:turtle_scute", 2, 100, 10},
                {"minecraft:heart_of_the_sea", 1, 800, 3},
                {"minecraft:trident", 1, 1200, 1.5},
                {"minecraft:conduit", 1, 1500, 0.8},
        }));
        cases.add(caseJson("warrior", "Воинский кейс", "Warrior case", "#A32D2D", false, 1, new Object[][] {
                {"minecraft:bow", 1, 15, 28},
                {"minecraft:shield", 1, 20, 26},
                {"minecraft:crossbow", 1, 30, 20},
                {"minecraft:diamond_sword", 1, 150, 12},
                {"minecraft:golden_apple", 4, 320, 6},
                {"minecraft:diamond_chestplate", 1, 400, 5},
                {"minecraft:totem_of_undying", 1, 600, 3},
                {"minecraft:netherite_sword", 1, 1000, 1.2},
                {"minecraft:trident", 1, 1200, 0.8},
        }));
        cases.add(caseJson("legend", "Легендарный кейс", "Legendary case", "#BA7517", false, 1, new Object[][] {
                {"minecraft:shulker_box", 1, 400, 26},
                {"minecraft:totem_of_undying", 1, 600, 24},
                {"minecraft:golden_apple", 8, 640, 20},
                {"minecraft:heart_of_the_sea", 1, 800, 14},
                {"minecraft:enchanted_golden_apple", 1, 1500, 7},
                {"minecraft:nether_star", 1, 2500, 4},
                {"minecraft:elytra", 1, 3000, 2.5},
                {"minecraft:netherite_ingot", 4, 3200, 1.5},
                {"minecraft:beacon", 1, 5000, 1},
        }));
        cases.add(caseJson("enchanter", "Чародейский фолиант", "Enchanter's tome", "#7F77DD", false, 1, new Object[][] {
                {book("'minecraft:unbreaking':3"), 1, 300, 22},
                {book("'minecraft:feather_falling':4"), 1, 350, 16},
                {book("'minecraft:protection':4"), 1, 400, 20},
                {book("'minecraft:efficiency':5"), 1, 400, 20},
                {book("'minecraft:power':5"), 1, 450, 12},
                {book("'minecraft:sharpness':5"), 1, 500, 14},
                {book("'minecraft:silk_touch':1"), 1, 500, 14},
                {book("'minecraft:infinity':1"), 1, 600, 10},
                {book("'minecraft:fortune':3"), 1, 900, 12},
                {book("'minecraft:looting':3"), 1, 900, 12},
                {book("'minecraft:soul_speed':3"), 1, 1200, 5},
                {book("'minecraft:density':5"), 1, 1200, 4},
                {book("'minecraft:breach':4"), 1, 1200, 4},
                {book("'minecraft:mending':1"), 1, 1500, 10},
                {book("'minecraft:wind_burst':3"), 1, 2000, 3},
                {book("'minecraft:swift_sneak':3"), 1, 2500, 3},
        }));
        cases.add(caseJson("collector", "Коллекционный", "Collector's case", "#993556", false, 1, new Object[][] {
                {"minecraft:ominous_trial_key", 2, 1000, 14},
                {"minecraft:echo_shard", 8, 1200, 12},
                {"minecraft:sniffer_egg", 1, 1500, 14},
                {"minecraft:recovery_compass", 1, 1500, 10},
                {"minecraft:rib_armor_trim_smithing_template", 1, 1500, 8},
                {"minecraft:wither_skeleton_skull", 3, 1800, 10},
                {"minecraft:music_disc_precipice", 1, 2000, 8},
                {"minecraft:vex_armor_trim_smithing_template", 1, 2000, 6},
                {"minecraft:spire_armor_trim_smithing_template", 1, 2000, 6},
                {"minecraft:music_disc_pigstep", 1, 2500, 8},
                {"minecraft:music_disc_otherside", 1, 2500, 8},
                {"minecraft:music_disc_relic", 1, 2500, 8},
                {"minecraft:music_disc_5", 1, 2500, 6},
                {"minecraft:ward_armor_trim_smithing_template", 1, 2500, 6},
                {"minecraft:eye_armor_trim_smithing_template", 1, 2500, 6},
                {"minecraft:music_disc_creator", 1, 3000, 6},
                {"minecraft:netherite_upgrade_smithing_template", 2, 3000, 8},
                {"minecraft:enchanted_golden_apple", 2, 3000, 8},
                {"minecraft:silence_armor_trim_smithing_template", 1, 4000, 4},
                {"minecraft:heavy_core", 1, 5000, 6},
                {"minecraft:dragon_head", 1, 6000, 4},
        }));

        // These entries use other mods' namespaces. If `Prizes.parse` cannot resolve them, each is
        // skipped and listed in the summary, and a case whose items all fail is dropped.
        cases.add(caseJson("artifacts", "Сокровища странника", "Wanderer's treasures", "#D85A30", false, 1, new Object[][] {
                {"artifacts:snorkel", 1, 500, 16},
                {"artifacts:flippers", 1, 600, 16},
                {"artifacts:night_vision_goggles", 1, 700, 14},
                {"artifacts:aqua_dashers", 1, 900, 12},
                {"artifacts:bunny_hoppers", 1, 1000, 12},
                {"artifacts:running_shoes", 1, 1200, 12},
                {"artifacts:obsidian_skull", 1, 1200, 12},
                {"artifacts:feral_claws", 1, 1200, 12},
                {"artifacts:digging_claws", 1, 1200, 12},
                {"artifacts:lucky_scarf", 1, 1200, 12},
                {"artifacts:strider_shoes", 1, 1300, 10},
                {"artifacts:rooted_boots", 1, 1300, 10},
                {"artifacts:thorn_pendant", 1, 1400, 10},
                {"artifacts:flame_pendant", 1, 1400, 10},
                {"artifacts:shock_pendant", 1, 1400, 10},
                {"artifacts:cloud_in_a_bottle", 1, 1500, 10},
                {"artifacts:power_glove", 1, 1500, 10},
                {"artifacts:fire_gauntlet", 1, 1500, 10},
                {"artifacts:golden_hook", 1, 1500, 10},
                {"artifacts:eternal_steak", 1, 1500, 8},
                {"artifacts:universal_attractor", 1, 1800, 8},
                {"artifacts:panic_necklace", 1, 1800, 8},
                {"artifacts:cross_necklace", 1, 2000, 7},
                {"artifacts:helium_flamingo", 1, 2000, 7},
                {"artifacts:scarf_of_invisibility", 1, 2200, 6},
                {"artifacts:withered_bracelet", 1, 2200, 6},
                {"artifacts:vampiric_glove", 1, 2500, 5},
                {"artifacts:chorus_totem", 1, 2500, 5},
                {"artifacts:crystal_heart", 1, 3000, 4},
        }));
        cases.add(caseJson("forge", "Кузница богов", "Forge of the gods", "#E24B4A", false, 1, new Object[][] {
                {ench("minecraft:bow", "'minecraft:power':5,'minecraft:infinity':1,'minecraft:flame':1,'minecraft:punch':2,'minecraft:unbreaking':3"), 1, 2500, 14},
                {ench("minecraft:netherite_helmet", "'minecraft:protection':4,'minecraft:respiration':3,'minecraft:aqua_affinity':1,'minecraft:mending':1,'minecraft:unbreaking':3"), 1, 5000, 12},
                {ench("minecraft:netherite_axe", "'minecraft:sharpness':5,'minecraft:efficiency':5,'minecraft:mending':1,'minecraft:unbreaking':3"), 1, 5500, 12},
                {ench("minecraft:netherite_sword", "'minecraft:sharpness':5,'minecraft:looting':3,'minecraft:sweeping_edge':3,'minecraft:mending':1,'minecraft:unbreaking':3"), 1, 6000, 14},
                {ench("minecraft:elytra", MEND), 1, 6000, 4},
                {ench("minecraft:trident", "'minecraft:loyalty':3,'minecraft:channeling':1,'minecraft:impaling':5,'minecraft:mending':1,'minecraft:unbreaking':3"), 1, 6000, 6},
                {ench("minecraft:netherite_chestplate", "'minecraft:protection':4,'minecraft:mending':1,'minecraft:unbreaking':3"), 1, 6500, 10},
                {ench("minecraft:netherite_boots", "'minecraft:protection':4,'minecraft:feather_falling':4,'minecraft:depth_strider':3,'minecraft:soul_speed':3,'minecraft:mending':1,'minecraft:unbreaking':3"), 1, 6500, 8},
                {ench("minecraft:netherite_pickaxe", "'minecraft:efficiency':5,'minecraft:fortune':3,'minecraft:mending':1,'minecraft:unbreaking':3"), 1, 7000, 12},
                {ench("minecraft:netherite_leggings", "'minecraft:protection':4,'minecraft:swift_sneak':3,'minecraft:mending':1,'minecraft:unbreaking':3"), 1, 7000, 8},
                {ench("minecraft:mace", "'minecraft:density':5,'minecraft:wind_burst':3,'minecraft:mending':1,'minecraft:unbreaking':3"), 1, 14000, 3},
        }));
        cases.add(caseJson("arcanum", "Арканум", "Arcanum", "#534AB7", false, 1, new Object[][] {
                {"irons_spellbooks:arcane_essence", 16, 400, 20},
                {"irons_spellbooks:mithril_ingot", 2, 1000, 16},
                {"irons_spellbooks:upgrade_orb", 2, 2000, 14},
                {"irons_spellbooks:mana_ring", 1, 2000, 12},
                {"irons_spellbooks:cooldown_ring", 1, 3000, 8},
                {"irons_spellbooks:cast_time_ring", 1, 3000, 8},
                {"irons_spellbooks:blaze_spell_book", 1, 4000, 10},
                {"irons_spellbooks:druidic_spell_book", 1, 4000, 10},
                {"irons_spellbooks:legendary_ink", 1, 4000, 8},
                {"irons_spellbooks:evoker_spell_book", 1, 5000, 8},
                {"irons_spellbooks:ice_staff", 1, 5000, 8},
                {"irons_spellbooks:blood_staff", 1, 5000, 8},
                {"irons_spellbooks:netherite_spell_book", 1, 6000, 8},
                {"irons_spellbooks:graybeard_staff", 1, 7000, 5},
                {"irons_spellbooks:pyrium_staff", 1, 8000, 4},
                {"irons_spellbooks:dragonskin_spell_book", 1, 9000, 4},
                {"irons_spellbooks:necronomicon_spell_book", 1, 9000, 4},
        }));
        cases.add(caseJson("engineer", "Инженерный", "Engineer's case", "#185FA5", false, 1, new Object[][] {
                {"create:extendo_grip", 1, 600, 16},
                {"mekanism:ultimate_control_circuit", 4, 800, 20},
                {"create:precision_mechanism", 8, 800, 18},
                {"create:wand_of_symmetry", 1, 1200, 12},
                {"mekanism:free_runners", 1, 1500, 14},
                {"mekanism:jetpack", 1, 2000, 12},
                {"create:refined_radiance", 8, 2000, 10},
                {"create:shadow_steel", 8, 2000, 10},
                {"mekanism:atomic_disassembler", 1, 2500, 12},
                {"create:netherite_diving_helmet", 1, 2500, 8},
                {"create:netherite_backtank", 1, 3000, 8},
                {"mekanism:portable_teleporter", 1, 3000, 10},
                {"mekanism:qio_drive_hyper_dense", 1, 4000, 8},
                {"mekanism:pellet_antimatter", 1, 6000, 6},
                {"mekanism:qio_drive_supermassive", 1, 8000, 4},
                {"mekanism:mekasuit_helmet", 1, 10000, 2},
                {"mekanism:mekasuit_bodyarmor", 1, 10000, 2},
                {"mekanism:mekasuit_pants", 1, 10000, 2},
                {"mekanism:mekasuit_boots", 1, 10000, 2},
                {"mekanism:meka_tool", 1, 12000, 3},
        }));
        cases.add(caseJson("blades", "Легендарные клинки", "Legendary blades", "#5CB8FF", false, 1, new Object[][] {
                {"simplyswords:stormbringer", 1, 8000, 10},
                {"simplyswords:emberblade", 1, 8000, 10},
                {"simplyswords:frostfall", 1, 8000, 10},
                {"simplyswords:molten_edge", 1, 8000, 10},
                {"simplyswords:whisperwind", 1, 8000, 10},
                {"simplyswords:hearthflame", 1, 8500, 9},
                {"simplyswords:shadowsting", 1, 8500, 9},
                {"simplyswords:soulkeeper", 1, 9000, 8},
                {"simplyswords:livyatan", 1, 9000, 8},
                {"simplyswords:thunderbrand", 1, 9000, 8},
                {"simplyswords:sunfire", 1, 9000, 8},
                {"simplyswords:soulpyre", 1, 9000, 8},
                {"simplyswords:tempest", 1, 9000, 8},
                {"simplyswords:watcher_claymore", 1, 10000, 6},
                {"simplyswords:stars_edge", 1, 10000, 6},
                {"simplyswords:harbinger", 1, 10000, 6},
                {"simplyswords:twisted_blade", 1, 10000, 6},
                {"simplyswords:righteous_relic", 1, 11000, 5},
                {"simplyswords:caelestis", 1, 12000, 4},
                {"simplyswords:mjolnir", 1, 14000, 3},
        }));
        // Weights fall as values rise, so the derived price is dominated by the common low-value
        // rows rather than the rare top prizes.
        cases.add(caseJson("bosses", "Логово боссов", "Boss lair", "#3A0A12", false, 1, new Object[][] {
                {"cataclysm:black_steel_ingot", 4, 1200, 18},
                {"cataclysm:music_disc_ignis", 1, 2000, 10},
                {"cataclysm:ignitium_ingot", 1, 3000, 14},
                {"cataclysm:witherite_ingot", 1, 3000, 14},
                {"cataclysm:cursium_ingot", 1, 3500, 12},
                {"mowziesmobs:wrought_helmet", 1, 5000, 8},
                {"mowziesmobs:wrought_axe", 1, 6000, 8},
                {"mowziesmobs:ice_crystal", 1, 7000, 6},
                {"mowziesmobs:sculptor_staff", 1, 7000, 6},
                {"mowziesmobs:sol_visage", 1, 8000, 5},
                {"mowziesmobs:earthrend_gauntlet", 1, 9000, 5},
                {"cataclysm:gauntlet_of_guard", 1, 9000, 6},
                {"cataclysm:gauntlet_of_bulwark", 1, 9000, 6},
                {"cataclysm:bulwark_of_the_flame", 1, 10000, 5},
                {"cataclysm:tidal_claws", 1, 12000, 4},
                {"cataclysm:wrath_of_the_desert", 1, 12000, 4},
                {"cataclysm:meat_shredder", 1, 12000, 4},
                {"cataclysm:soul_render", 1, 15000, 3},
                {"cataclysm:ceraunus", 1, 15000, 3},
                {"cataclysm:astrape", 1, 15000, 3},
                {"cataclysm:laser_gatling", 1, 16000, 2},
                {"cataclysm:the_incinerator", 1, 18000, 2},
                {"cataclysm:the_annihilator", 1, 20000, 1.5},
                {"cataclysm:ignitium_elytra_chestplate", 1, 22000, 1},
        }));
        root.add("cases", cases);
        return root;
    }

    /**
     * `it[1]` and `it[2]` must be boxed Integers or the cast throws `ClassCastException`. `it[3]`
     * may be any Number, which lets rows mix weights like 30 and 0.4. Because values pass through
     * `int`, default values cannot exceed the int range even though `Prize.value` is a long.
     */
    private static JsonObject caseJson(String id, String ru, String en, String color, boolean daily, int minLevel,
                                       Object[][] items) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("nameRu", ru);
        o.addProperty("nameEn", en);
        o.addProperty("color", color);
        // Paid cases get neither key, and `load` reads them back as `daily` false and `minLevel`
        // 1.
        if (daily) {
            o.addProperty("daily", true);
            o.addProperty("minLevel", minLevel);
        }
        JsonArray arr = new JsonArray();
        for (Object[] it : items) {
            JsonObject item = new JsonObject();
            item.addProperty("item", (String) it[0]);
            item.addProperty("count", (int) it[1]);
            item.addProperty("value", (int) it[2]);
            // `doubleValue` stores integer weights such as 30 as 30.0, which `load` reads back
            // with `getAsDouble`.
            item.addProperty("weight", ((Number) it[3]).doubleValue());
            arr.add(item);
        }
        o.add("items", arr);
        return o;
    }

    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private CaseCatalog() {
    }
}
