// Stand-in for Create (com.simibubi.create.foundation.data.TagGen): in the game this adds the mineable-with-axe-or-pickaxe
// tags at data generation; no tags or data generation exist here, so the builder passes through unchanged.
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import net.minecraft.world.level.block.Block;

public final class TagGen {
    private TagGen() {
    }

    public static <T extends Block> NonNullUnaryOperator<BlockBuilder<T>> axeOrPickaxe() {
        return builder -> builder;
    }
}
