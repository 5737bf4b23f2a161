/*
 * Declares the mod's configuration as a NeoForge ModConfigSpec. A static initializer fills one
 * builder section by section (game, money, rubles, jackpot, casino, owners, limits), keeps a
 * handle to each value in a public static field and finally builds SPEC. Values are read through
 * get() on these handles, as jackpotShare does. List settings are checked entry by entry, either
 * by validCurrency, by validDrop or by an inline check. jackpotShare folds the jackpot settings
 * into one share of each bet.
 */
package ru.zentedex.slots;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import ru.zentedex.slots.game.RubleDrops;
import ru.zentedex.slots.game.SlotMath;

public final class SlotsConfig {

    /**
     * Built once at the end of the static block, after every value below has been defined on the
     * same builder.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Its lower bound of 0.50 also keeps the cap in jackpotShare, RTP minus 0.40, at 0.10 or more.
     */
    public static final ModConfigSpec.DoubleValue RTP;
    public static final ModConfigSpec.EnumValue<SlotMath.Volatility> VOLATILITY;
    public static final ModConfigSpec.IntValue MAX_WIN;

    public static final ModConfigSpec.BooleanValue PEARL_GAME;
    public static final ModConfigSpec.BooleanValue ANTE;
    public static final ModConfigSpec.BooleanValue BUY_BONUS;

    public static final ModConfigSpec.ConfigValue<List<? extends String>> CURRENCY;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> BETS;

    public static final ModConfigSpec.ConfigValue<List<? extends String>> DROPS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BOSS_DROPS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ORE_REWARDS;
    public static final ModConfigSpec.DoubleValue FALLBACK_CHANCE;
    public static final ModConfigSpec.DoubleValue FALLBACK_HP;
    public static final ModConfigSpec.DoubleValue OVER_CAP;
    public static final ModConfigSpec.DoubleValue DEATH_FINE_MIN;
    public static final ModConfigSpec.DoubleValue DEATH_FINE_MAX;
    public static final ModConfigSpec.IntValue FALLBACK_MAX;
    public static final ModConfigSpec.LongValue DAILY_CAP;

    public static final ModConfigSpec.BooleanValue JACKPOT;
    public static final ModConfigSpec.DoubleValue JACKPOT_PERCENT;

    /**
     * Three slots each, in the order mini, major, grand, filled by the loop in the static block.
     */
    public static final ModConfigSpec.LongValue[] JACKPOT_SEED = new ModConfigSpec.LongValue[3];
    public static final ModConfigSpec.LongValue[] JACKPOT_TURNOVER = new ModConfigSpec.LongValue[3];
    /**
     * Fixed shares that are not read from the config file; the three values add up to 1.0.
     */
    public static final double[] JACKPOT_SPLIT = {0.30, 0.30, 0.40};

    public static final ModConfigSpec.DoubleValue CASE_RTP;
    public static final ModConfigSpec.DoubleValue UPGRADE_RTP;
    public static final ModConfigSpec.DoubleValue UPGRADE_MAX_CHANCE;
    public static final ModConfigSpec.DoubleValue SELL_RATE;
    public static final ModConfigSpec.DoubleValue BOARD_RTP;
    public static final ModConfigSpec.IntValue CASINO_ITEMS;
    public static final ModConfigSpec.IntValue ANNOUNCE_DROP;
    public static final ModConfigSpec.IntValue SPECTATOR_RANGE;
    public static final ModConfigSpec.IntValue LEVEL_XP;

    public static final ModConfigSpec.BooleanValue PLAYER_MACHINES;
    public static final ModConfigSpec.IntValue OWNER_COVER;

    public static final ModConfigSpec.IntValue MIN_SPIN_TICKS;
    public static final ModConfigSpec.IntValue MAX_AUTO_SPINS;
    public static final ModConfigSpec.BooleanValue TURBO;
    public static final ModConfigSpec.IntValue ANNOUNCE;
    public static final ModConfigSpec.LongValue DAILY_LOSS_LIMIT;
    public static final ModConfigSpec.IntValue REMINDER_MINUTES;

    static {
        // Each push opens a named section and the matching pop closes it, so every key below is
        // written under its section in the file.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("game");
        RTP = b.comment("Target return to player including jackpots, 0.94 = 94%. "
                        + "The machine re-calibrates itself whenever this changes.")
                .defineInRange("rtp", 0.94, 0.50, 0.99);
        VOLATILITY = b.comment("LOW = frequent small wins, HIGH = rarer but bigger wins. RTP stays the same.")
                .defineEnum("volatility", SlotMath.Volatility.MEDIUM);
        MAX_WIN = b.comment("Cap for one spin, one free-spin round or one pick bonus, in bets.")
                .defineInRange("maxWinMultiplier", 5000, 50, 100000);
        PEARL_GAME = b.comment("Offer the second game, \"Pearl Shoals\".").define("pearlGame", true);
        ANTE = b.comment("Offer \"double chance\": the bet costs 25% more and free spins come about twice as often.")
                .define("doubleChance", true);
        BUY_BONUS = b.comment("Offer buying free spins. The price is calculated so that it pays back the target RTP.")
                .define("buyBonus", true);
        b.pop();

        b.push("money");
        // The supplier gives the value for a newly added list entry. validCurrency checks only the
        // text form of each entry, not whether the item exists.
        CURRENCY = b.comment("Items the machine accepts, as \"item_id=credits\". Cash-out pays back with the same items,",
                        "largest first. Unknown items are skipped; if none are known, emeralds are used.")
                .defineList("currency", List.of(
                        "wsslots:ruble=1",
                        "wsslots:ruble_10=10",
                        "wsslots:ruble_100=100",
                        "wsslots:ruble_1000=1000"
                ), () -> "wsslots:ruble=1", SlotsConfig::validCurrency);
        // Each entry must be a positive Integer, and new entries default to 10.
        BETS = b.comment("Bet steps the player can choose, in credits, ascending.")
                .defineList("bets", List.of(1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000),
                        () -> 10, o -> o instanceof Integer i && i > 0);
        b.pop();

        b.push("rubles");
        // Every entry must pass validDrop, which applies the same parser used for the boss and ore
        // lists.
        DROPS = b.comment("Roubles dropped by mobs a player kills, as \"selector=chance:min-max\". selector is an entity id,",
                        "#entity_tag or mod:* (first match wins). Mobs from spawners and kills by fake players drop nothing.",
                        "Monsters not listed drop with fallbackChance about maxHealth/fallbackHealthPerRouble roubles.")
                .defineList("mobDrops", List.of(
                        "minecraft:zombie=0.6:2-8",
                        "minecraft:husk=0.6:2-8",
                        "minecraft:drowned=0.6:2-8",
                        "minecraft:zombie_villager=0.6:2-8",
                        "minecraft:skeleton=0.6:2-8",
                        "minecraft:stray=0.6:2-8",
                        "minecraft:bogged=0.6:2-8",
                        "minecraft:spider=0.6:2-8",
                        "minecraft:creeper=0.6:2-8",
                        "minecraft:cave_spider=0.5:1-4",
                        "minecraft:slime=0.15:1-2",
                        "minecraft:magma_cube=0.2:1-3",
                        "minecraft:silverfish=0.1:1-1",
                        "minecraft:endermite=0.1:1-1",
                        "minecraft:vex=0:0-0",
                        "minecraft:witch=0.7:4-10",
                        "minecraft:phantom=0.6:3-8",
                        "minecraft:guardian=0.6:4-10",
                        "minecraft:blaze=0.7:4-12",
                        "minecraft:ghast=0.8:8-20",
                        "minecraft:piglin=0.5:3-8",
                        "minecraft:zombified_piglin=0.3:1-4",
                        "minecraft:hoglin=0.6:4-10",
                        "minecraft:zoglin=0.6:4-10",
                        "minecraft:piglin_brute=1:20-40",
                        "minecraft:wither_skeleton=0.8:8-20",
                        "minecraft:enderman=0.6:5-12",
                        "minecraft:shulker=0.8:8-16",
                        "minecraft:breeze=0.7:6-14",
                        "minecraft:pillager=0.6:4-10",
                        "minecraft:vindicator=0.7:6-14",
                        "minecraft:evoker=1:25-45",
                        "minecraft:illusioner=1:25-45",
                        "minecraft:ravager=1:40-70",
                        "irons_spellbooks:summoned_zombie=0:0-0",
                        "irons_spellbooks:summoned_skeleton=0:0-0",
                        "irons_spellbooks:summoned_vex=0:0-0"
                ), () -> "minecraft:zombie=0.6:2-8", SlotsConfig::validDrop);
        // Checked by the same validDrop as the mob list, so the two lists share one format.
        BOSS_DROPS = b.comment("Bosses: drop for any cause of death, no player kill needed. Same format.")
                .defineList("bossDrops", List.of(
                        "minecraft:elder_guardian=1:150-250",
                        "minecraft:warden=1:400-600",
                        "minecraft:wither=1:800-1200",
                        "minecraft:ender_dragon=1:500-800",
                        "cataclysm:ignis=1:1200-2000",
                        "cataclysm:netherite_monstrosity=1:1200-2000",
                        "cataclysm:ender_guardian=1:1200-2000",
                        "cataclysm:the_harbinger=1:1200-2000",
                        "cataclysm:the_leviathan=1:1200-2000",
                        "cataclysm:ancient_remnant=1:1200-2000",
                        "cataclysm:maledictus=1:1200-2000",
                        "cataclysm:scylla=1:1200-2000",
                        "mowziesmobs:ferrous_wroughtnaut=1:400-800",
                        "mowziesmobs:frostmaw=1:400-800",
                        "mowziesmobs:umvuthi=1:400-800",
                        "mowziesmobs:sculptor=1:400-800",
                        "irons_spellbooks:dead_king=1:800-1200"
                ), () -> "minecraft:wither=1:800-1200", SlotsConfig::validDrop);
        // As the description puts it, a 20-health monster with the default 5.0 per rouble drops
        // about 4 roubles, and never more than fallbackMax.
        FALLBACK_CHANCE = b.comment("Drop chance for monsters that are in neither list (0 = they drop nothing).")
                .defineInRange("fallbackChance", 0.50, 0.0, 1.0);
        FALLBACK_HP = b.comment("Unlisted monsters drop about maxHealth / this roubles (a zombie has 20 health).")
                .defineInRange("fallbackHealthPerRouble", 5.0, 0.5, 1000.0);
        FALLBACK_MAX = b.comment("Most roubles one unlisted monster can drop.")
                .defineInRange("fallbackMax", 60, 1, 100000);
        // A long value, so very large caps fit; 0 is the value that turns the cap off.
        DAILY_CAP = b.comment("After a player has got this many roubles from mobs in a day, further drops shrink (0 = no cap).")
                .defineInRange("dailyCap", 3000L, 0L, Long.MAX_VALUE);
        // With the default 0.20, a normal drop of 10 roubles above the cap shrinks to about 2.
        OVER_CAP = b.comment("Share of the normal drop a player still gets above the daily cap.")
                .defineInRange("overCapFactor", 0.20, 0.0, 1.0);
        ORE_REWARDS = b.comment("Roubles credited to the account for mining ores by hand, as \"selector=chance:min-max\".",
                        "selector is a block id, #block_tag or mod:* (first match wins). Silk touch, creative and fake players earn nothing.",
                        "Counts towards dailyCap together with mobs.")
                .defineList("oreRewards", List.of(
                        "#c:ores/coal=0.3:1-1",
                        "#c:ores/copper=0.3:1-1",
                        "#c:ores/iron=0.5:1-2",
                        "#c:ores/gold=0.5:1-3",
                        "#c:ores/redstone=0.35:1-2",
                        "#c:ores/lapis=0.45:1-2",
                        "#c:ores/quartz=0.2:1-1",
                        "#c:ores/diamond=1:8-15",
                        "#c:ores/emerald=1:6-12",
                        "#c:ores/netherite_scrap=1:15-30",
                        "#c:ores=0.3:1-2"
                ), () -> "#c:ores/iron=0.5:1-2", SlotsConfig::validDrop);
        // The minimum's comment covers both bounds, and the maximum below is defined without a
        // comment of its own.
        DEATH_FINE_MIN = b.comment("On death a player loses a random share of the account between these percentages (0 and 0 = no fine).")
                .defineInRange("deathFineMinPercent", 3.0, 0.0, 100.0);
        DEATH_FINE_MAX = b.defineInRange("deathFineMaxPercent", 5.0, 0.0, 100.0);
        b.pop();

        b.push("jackpot");
        JACKPOT = b.comment("Server-wide progressive jackpot on server (house) machines.").define("enabled", true);
        JACKPOT_PERCENT = b.comment("Share of every bet that goes into the three pools (part of the RTP above).")
                .defineInRange("percent", 0.015, 0.0, 0.10);
        String[] poolNames = {"mini", "major", "grand"};
        // Default seeds and turnovers, matched by index to poolNames.
        long[] seeds = {100, 2000, 20000};
        long[] turnovers = {20000, 400000, 5000000};
        // Generates six keys, for example miniSeed and miniTurnover with defaults 100 and 20000.
        // Turnover has a floor of 100, so the division in jackpotShare never divides by zero.
        for (int i = 0; i < 3; i++) {
            JACKPOT_SEED[i] = b.comment("Credits the " + poolNames[i] + " pool restarts from after a win (paid by the server).")
                    .defineInRange(poolNames[i] + "Seed", seeds[i], 0L, 1_000_000_000L);
            JACKPOT_TURNOVER[i] = b.comment("On average the " + poolNames[i] + " pool drops once per this many credits wagered.")
                    .defineInRange(poolNames[i] + "Turnover", turnovers[i], 100L, 100_000_000_000L);
        }
        b.pop();

        b.push("casino");
        CASE_RTP = b.comment("Average share of a case's price that comes back as prizes. Cases and prizes: config/wsslots-cases.json.")
                .defineInRange("caseRtp", 0.90, 0.30, 0.99);
        // By this formula, with 0.92 an item worth 100 aimed at a target worth 200 gets a chance
        // of 0.46, below the default 0.85 limit.
        UPGRADE_RTP = b.comment("Upgrader: chance = this * item value / target value, so the average return is this share.")
                .defineInRange("upgradeRtp", 0.92, 0.30, 0.99);
        UPGRADE_MAX_CHANCE = b.comment("Upgrades with a higher chance than this are not offered.")
                .defineInRange("upgradeMaxChance", 0.85, 0.10, 0.95);
        SELL_RATE = b.comment("Selling a casino prize back pays this share of its value in credits.")
                .defineInRange("sellRate", 0.90, 0.10, 1.0);
        BOARD_RTP = b.comment("Return of the \"Shores Voyage\" board game.")
                .defineInRange("boardRtp", 0.92, 0.30, 0.99);
        CASINO_ITEMS = b.comment("How many prizes a player can keep in the casino inventory.")
                .defineInRange("inventorySize", 100, 10, 1000);
        ANNOUNCE_DROP = b.comment("Announce case drops and upgrades worth at least this many times the price in chat (0 = never).")
                .defineInRange("announceDropMultiplier", 10, 0, 100000);
        SPECTATOR_RANGE = b.comment("Players within this many blocks see the games on the casino's big screen.")
                .defineInRange("spectatorRange", 48, 8, 256);
        LEVEL_XP = b.comment("Player levels: one point per credit wagered; level n starts at levelXp * (n-1)^2 points.",
                        "With 500: level 5 = 8 000 wagered, level 15 = 98 000, level 30 = 420 500. Daily cases need levels.")
                .defineInRange("levelXp", 500, 1, 1000000);
        b.pop();

        b.push("owners");
        PLAYER_MACHINES = b.comment("Machines placed by regular players belong to them: bets go to the machine's cash box and wins",
                        "are paid from it, the owner refills and empties it. Machines placed by operators (or marked",
                        "with /slots house) are paid by the server. false = every machine is a server machine.")
                .define("playerMachines", true);
        // Counted in bets, not credits: by the description, with the default 200 a 50-credit bet
        // needs a cash box of at least 10 000 credits.
        OWNER_COVER = b.comment("A player machine accepts a bet only if its cash box holds at least this many bets.")
                .defineInRange("coverBets", 200, 10, 100000);
        b.pop();

        b.push("limits");
        MIN_SPIN_TICKS = b.comment("Minimum server ticks between two spins of one player (20 ticks = 1 second).")
                .defineInRange("minSpinTicks", 8, 2, 200);
        MAX_AUTO_SPINS = b.comment("Largest autoplay series offered in the interface (0 turns autoplay off).")
                .defineInRange("maxAutoSpins", 100, 0, 1000);
        TURBO = b.comment("Allow the turbo (fast animation) button.").define("turbo", true);
        ANNOUNCE = b.comment("Announce wins of at least this many bets in chat (0 = never).")
                .defineInRange("announceWinMultiplier", 200, 0, 100000);
        // A long value with 0 as the off value, like dailyCap.
        DAILY_LOSS_LIMIT = b.comment("Most credits a player may lose per day across all machines (0 = no limit).")
                .defineInRange("dailyLossLimit", 0L, 0L, Long.MAX_VALUE);
        REMINDER_MINUTES = b.comment("Remind a player how long they have been playing every this many minutes (0 = never).")
                .defineInRange("reminderMinutes", 60, 0, 1440);
        b.pop();

        // Runs last so that the built spec includes every value defined above.
        SPEC = b.build();
    }

    /**
     * Returns the share of each bet taken by the jackpot, or 0 when the jackpot is off. It adds
     * the per-bet contribution percent to each pool's seed divided by its turnover, which spreads
     * the server-paid restart cost over the credits wagered between drops. With the defaults:
     * 0.015 + 100/20000 + 2000/400000 + 20000/5000000 = 0.015 + 0.005 + 0.005 + 0.004 = 0.029. The
     * sum is capped at RTP minus 0.40, so at least 40 points of return stay outside the jackpot;
     * with RTP 0.94 the cap is 0.54.
     */
    public static double jackpotShare() {
        if (!JACKPOT.get()) return 0;
        double share = JACKPOT_PERCENT.get();
        for (int i = 0; i < 3; i++) {
            // The cast to double avoids integer division, which would turn 100/20000 into 0.
            share += (double) JACKPOT_SEED[i].get() / JACKPOT_TURNOVER[i].get();
        }
        return Math.min(share, RTP.get() - 0.40);
    }

    /**
     * Accepts strings of the form id=credits where the id part is not empty and the part after the
     * first '=' parses, once trimmed, as a long above zero. "wsslots:ruble_10=10" passes, while
     * "=5", "x=0", "x=ten" and non-strings fail. "a=b=1" also fails, because "b=1" does not parse.
     */
    private static boolean validCurrency(Object o) {
        if (!(o instanceof String s)) return false;
        int eq = s.indexOf('=');
        if (eq <= 0) return false;
        try {
            return Long.parseLong(s.substring(eq + 1).trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Valid when RubleDrops.parse returns a non-null result; anything that is not a String fails
     * before parsing.
     */
    private static boolean validDrop(Object o) {
        return o instanceof String s && RubleDrops.parse(s) != null;
    }

    /**
     * Private constructor, since the class holds only static state.
     */
    private SlotsConfig() {}
}
