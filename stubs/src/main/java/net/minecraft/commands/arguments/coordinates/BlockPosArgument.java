// Stand-in for Minecraft's BlockPosArgument (host, not available here): a block position written as three whole numbers.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<BlockPos> {
    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        BlockPos pos = ctx.getArgument(name, BlockPos.class);
        if (!ctx.getSource().getLevel().hasChunkAt(pos)) throw new CommandSyntaxException("That position is not loaded");
        if (ctx.getSource().getLevel().isOutsideBuildHeight(pos)) throw new CommandSyntaxException("That position is out of this world!");
        return pos;
    }

    /**
     * Only absolute whole numbers are read here; the game also reads ~ and ^ coordinates relative
     * to the source.
     */
    @Override
    public BlockPos parse(StringReader reader) throws CommandSyntaxException {
        int x = reader.readInt();
        reader.skipWhitespace();
        int y = reader.readInt();
        reader.skipWhitespace();
        return new BlockPos(x, y, reader.readInt());
    }
}
