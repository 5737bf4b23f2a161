/*
 * A block that adds no behaviour of its own: everything comes from the properties it is built
 * with, and the codec rebuilds it from those same properties.
 */
package ru.zentedex.geran;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The fire left around an impact crater by FlightService.ignite. GeranMod's properties make it
 * replaceable, without collision, lit at 15 and without drops; the block adds nothing to them.
 */
public final class CindersBlock extends Block {
    /**
     * simpleCodec needs a constructor that takes only the properties, so this codec and the
     * constructor must keep that shape.
     */
    public static final MapCodec<CindersBlock> CODEC = simpleCodec(CindersBlock::new);

    public CindersBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
