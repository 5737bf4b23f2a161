/*
 * Awards rubles to a player's account for killing living entities and for breaking blocks, using
 * rule strings read from the config. onDrops and onBreak each take the first rule that matches.
 * For mobs, boss rules are checked before normal rules, and monsters fall back to an amount based
 * on max health. The amount from roll then goes through capped, which applies a per-player daily
 * ceiling kept in the slot session tag, before Account.add credits it. Parsed rule lists are
 * cached in static fields and rebuilt whenever the config list no longer equals the copy they were
 * built from, and find and findOre are synchronized because they share that cache.
 */
package ru.zentedex.slots.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import ru.zentedex.slots.SlotsConfig;

/**
 * Рубли с мобов и руды — по правилам из конфига. Правило: "<селектор>=<шанс>:<мин>-<макс>".
 * Селекторы: "мод:*", "мод:id", "#мод:тег" (тег реестра).
 * Первое совпавшее правило решает. Начисляется только игроку-убийце.
 */
public final class RubleDrops {

    /**
     * A parsed rule; parse only builds one when chance is in [0, 1] and 0 <= min <= max.
     */
    public record Rule(String selector, double chance, int min, int max) {
        boolean matches(EntityType<?> type, ResourceLocation id) {
            // A leading '#' makes the rest a tag id; a tag that fails to parse never matches
            // instead of throwing.
            if (selector.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.tryParse(selector.substring(1));
                return tag != null && type.is(TagKey.create(Registries.ENTITY_TYPE, tag));
            }
            return matchesId(id);
        }

        boolean matches(BlockState state, ResourceLocation id) {
            if (selector.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.tryParse(selector.substring(1));
                return tag != null && state.is(TagKey.create(Registries.BLOCK, tag));
            }
            return matchesId(id);
        }

        /**
         * "mod:*" compares only the namespace, so "minecraft:*" matches every minecraft id; any
         * other selector must equal the full id string, such as "minecraft:zombie".
         */
        private boolean matchesId(ResourceLocation id) {
            if (selector.endsWith(":*")) {
                return id.getNamespace().equals(selector.substring(0, selector.length() - 2));
            }
            return id.toString().equals(selector);
        }
    }

    /** "<селектор>=<шанс>:<мин>-<макс>"; null если формат битый. */
    public static Rule parse(String spec) {
        try {
            // The last '=' splits the selector from the numbers, and the colon and dash are
            // searched only after it because the selector itself contains ':';
            // "minecraft:zombie=0.25:1-4" gives selector "minecraft:zombie", chance 0.25, min 1,
            // max 4.
            int eq = spec.lastIndexOf('=');
            int colon = spec.indexOf(':', eq);
            int dash = spec.indexOf('-', colon);
            // eq of -1 means there is no '=', and eq of 0 means the selector would be empty; both
            // are rejected.
            if (eq <= 0 || colon < 0 || dash < 0) return null;
            double chance = Double.parseDouble(spec.substring(eq + 1, colon).trim());
            int min = Integer.parseInt(spec.substring(colon + 1, dash).trim());
            int max = Integer.parseInt(spec.substring(dash + 1).trim());
            if (chance < 0 || chance > 1 || min < 0 || max < min) return null;
            return new Rule(spec.substring(0, eq).trim(), chance, min, max);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // кэш скомпилированных правил — пересобирается при изменении конфига
    private static List<Rule> mobRules, bossRules, oreRules;
    /**
     * These are the config lists the cached rules were last built from; they start as null, so the
     * first lookup always builds.
     */
    private static List<? extends String> mobFrom, bossFrom, oreFrom;

    private static List<Rule> rules(List<? extends String> spec) {
        List<Rule> out = new ArrayList<>();
        for (String s : spec) {
            Rule r = parse(s);
            if (r != null) out.add(r);
        }
        // Invalid entries are dropped, but order is kept, which matters because the first match
        // wins.
        return List.copyOf(out);
    }

    private static synchronized Rule find(EntityType<?> type, boolean boss) {
        // Only the list being asked for is rebuilt, and the copy of spec taken here is what the
        // next call compares against, so editing the config list triggers a rebuild.
        List<? extends String> spec = boss ? SlotsConfig.BOSS_DROPS.get() : SlotsConfig.DROPS.get();
        if (boss && !spec.equals(bossFrom)) { bossRules = rules(spec); bossFrom = List.copyOf(spec); }
        if (!boss && !spec.equals(mobFrom)) { mobRules = rules(spec); mobFrom = List.copyOf(spec); }
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        for (Rule rule : boss ? bossRules : mobRules) {
            if (rule.matches(type, id)) return rule;
        }
        return null;
    }

    public static void onDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // Rubles are credited only on the server side.
        if (entity.level().isClientSide) return;
        // приручённые, снаряды с владельцем и мобы из спавнеров — не считаются
        if (entity instanceof OwnableEntity owned && owned.getOwnerUUID() != null) return;
        if (entity instanceof TraceableEntity traceable && traceable.getOwner() != null) return;
        if (entity instanceof Mob mob && (mob.getSpawnType() == MobSpawnType.SPAWNER
                || mob.getSpawnType() == MobSpawnType.TRIAL_SPAWNER)) return;

        // убийца — настоящий игрок на сервере (не FakePlayer)
        ServerPlayer lootKiller = event.getSource().getEntity() instanceof ServerPlayer sp
                && !(sp instanceof FakePlayer) ? sp : null;

        // The entity's own random source is used for every roll in this drop.
        RandomSource random = entity.getRandom();
        long amount;
        // Boss rules are checked first, whoever the killer is; a matching boss rule without a
        // qualifying player ends processing, so a boss never falls through to mob rules or the
        // fallback.
        Rule rule = find(entity.getType(), true);
        if (rule != null) {
            if (lootKiller == null) return;
            amount = roll(rule, random);
        } else if (lootKiller != null && (rule = find(entity.getType(), false)) != null) {
            amount = roll(rule, random);
        } else if (lootKiller != null && entity.getType().getCategory() == MobCategory.MONSTER
                && random.nextDouble() < SlotsConfig.FALLBACK_CHANCE.get()) {
            // чем больше здоровья у моба, тем больше добыча
            double tier = entity.getMaxHealth() / SlotsConfig.FALLBACK_HP.get();
            // With max health 20 and FALLBACK_HP 10, tier is 2, so the amount is round(2 × [0.5,
            // 1.5)), that is 1 to 3, limited by FALLBACK_MAX; a tier below 0.25 rounds to 0 and is
            // dropped by the check below.
            amount = Math.min(SlotsConfig.FALLBACK_MAX.get(),
                    Math.round(tier * (0.5 + random.nextDouble())));
        } else {
            return;
        }
        // A failed chance roll yields 0, and then the daily counter is not touched.
        if (amount <= 0) return;

        // Every branch that reaches here has a non-null lootKiller.
        amount = capped(lootKiller, amount, random);
        Account.add(lootKiller, amount, "mob " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }

    // ore_rewards — кэш по тому же принципу, что mob-правила
    private static synchronized Rule findOre(BlockState state) {
        List<? extends String> spec = SlotsConfig.ORE_REWARDS.get();
        // Ore rules use the same rebuild-on-change cache as find.
        if (!spec.equals(oreFrom)) { oreRules = rules(spec); oreFrom = List.copyOf(spec); }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        for (Rule rule : oreRules) {
            if (rule.matches(state, id)) return rule;
        }
        return null;
    }

    /** Рубли за добычу руды; с шёлковым касанием не начисляются, дневной потолок действует. */
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Cancelled breaks, fake players, and players in creative or spectator mode earn nothing.
        if (event.isCanceled() || !(event.getPlayer() instanceof ServerPlayer player)
                || player instanceof FakePlayer
                || player.isCreative() || player.isSpectator()) return;
        Rule rule = findOre(event.getState());
        if (rule == null) return;
        ItemStack tool = player.getMainHandItem();
        // Silk Touch is resolved through the level's enchantment registry; if no holder is found,
        // the Silk Touch check is skipped and the reward is paid.
        var silkTouch = player.level().registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(Enchantments.SILK_TOUCH);
        if (silkTouch.isPresent() && EnchantmentHelper.getItemEnchantmentLevel(silkTouch.get(), tool) > 0)
            return;
        // Ore rules use the same chance and range roll as mob rules.
        long amount = roll(rule, player.getRandom());
        if (amount <= 0) return;
        amount = capped(player, amount, player.getRandom());
        Account.add(player, amount, "ore " + BuiltInRegistries.BLOCK.getKey(event.getState().getBlock()));
    }

    private static long roll(Rule rule, RandomSource random) {
        // A chance of 0 or less never pays, and a chance of 1 always pays because nextDouble stays
        // below 1.
        if (rule.chance() <= 0 || random.nextDouble() >= rule.chance()) return 0;
        // nextInt returns 0 to max − min, so min 1 and max 4 give an amount from 1 to 4 with equal
        // odds.
        return rule.min() + random.nextInt(rule.max() - rule.min() + 1);
    }

    /**
     * Дневной потолок: до потолка начисляется полностью, сверх него — доля OVER_CAP
     * (дробная часть округляется случайно). Счётчик сбрасывается со сменой дня.
     */
    private static long capped(ServerPlayer player, long amount, RandomSource random) {
        long cap = SlotsConfig.DAILY_CAP.get();
        // A cap of zero or less turns the ceiling off and credits the full amount.
        if (cap <= 0) return amount;
        CompoundTag session = SlotService.session(player);
        long today = CasinoData.today();
        // The counter is reset when the stored day differs from today, so the first award of a new
        // day starts from 0.
        if (session.getLong("rubDay") != today) {
            session.putLong("rubDay", today);
            session.putLong("rubToday", 0);
        }
        long already = session.getLong("rubToday");
        // With cap 100, already 90 and amount 25, keep is 10 and over is 15; once already is past
        // the cap, keep is 0 and everything counts as over.
        long keep = Math.max(0, Math.min(amount, cap - already)); // полностью до потолка
        long over = amount - keep;                                // сверх потолка
        double xs = over * SlotsConfig.OVER_CAP.get();
        // The fractional part becomes 1 with a probability equal to that fraction: with OVER_CAP
        // 0.1, xs is 1.5, so credited is 11, plus 1 more half the time.
        long credited = keep + (long) xs + (random.nextDouble() < xs - Math.floor(xs) ? 1 : 0);
        // The counter adds the full credited amount, including the part paid over the cap, and the
        // session is saved right away.
        session.putLong("rubToday", already + credited);
        SlotService.save(player, session);
        return credited;
    }

    private static void spawn(LivingDropsEvent event, LivingEntity entity, long amount) {
        for (ItemStack stack : Currency.stacks(amount)) {
            ItemEntity item = new ItemEntity(entity.level(),
                    entity.getX(), entity.getY() + 0.5, entity.getZ(), stack);
            item.setDefaultPickUpDelay();
            event.getDrops().add(item);
        }
    }

    /**
     * Only static members are used, so no instance is created.
     */
    private RubleDrops() {}
}
