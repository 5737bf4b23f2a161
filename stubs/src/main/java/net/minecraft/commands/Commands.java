// Stand-in for Minecraft's Commands (host, not available here): the server's dispatcher, with the vanilla /op and /summon.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

public class Commands {
    public static final int LEVEL_ALL = 0, LEVEL_GAMEMASTERS = 2, LEVEL_ADMINS = 3, LEVEL_OWNERS = 4;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("op").requires(s -> s.hasPermission(LEVEL_ADMINS))
                .then(argument("targets", GameProfileArgument.gameProfile()).executes(c -> {
                    var profiles = GameProfileArgument.getGameProfiles(c, "targets");
                    // Every profile is opped and counted here; the game skips players who are
                    // already operators and fails with "Nothing changed" when none are left.
                    profiles.forEach(p -> {
                        c.getSource().getServer().op(p);
                        c.getSource().sendSuccess(() -> Component.literal("Made " + p.getName() + " a server operator"), true);
                    });
                    return profiles.size();
                })));
        // /summon <entity> x y z: a new entity of a registered type, standing at the middle of that block
        ArgumentType<EntityType<?>> entityType = r -> {
            int start = r.getCursor();
            while (r.canRead() && !Character.isWhitespace(r.peek())) r.skip();
            String id = r.getString().substring(start, r.getCursor());
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
            if (type == null) throw new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:entity_type'");
            return type;
        };
        dispatcher.register(literal("summon").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("entity", entityType).then(argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                    BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
                    Entity entity = c.getArgument("entity", EntityType.class).create(c.getSource().getLevel());
                    if (entity == null) throw new CommandSyntaxException("Unable to summon entity");
                    // Only the spawn type is set here; the game also runs finalizeSpawn on a
                    // summoned mob, which picks its equipment and variants.
                    if (entity instanceof Mob mob) mob.spawnType = MobSpawnType.COMMAND;
                    entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                    c.getSource().getLevel().addFreshEntity(entity);
                    c.getSource().sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString()), true);
                    return 1;
                }))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs "/command" or "command" for the source; a syntax error is told to the source, as the game does. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
