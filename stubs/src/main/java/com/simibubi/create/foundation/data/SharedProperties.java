// Stand-in for Create (com.simibubi.create.foundation.data.SharedProperties): a block whose properties metal blocks copy.
package com.simibubi.create.foundation.data;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class SharedProperties {
    private static final Block SOFT_METAL = new Block(BlockBehaviour.Properties.of().strength(3.0f));

    private SharedProperties() {
    }

    public static Block softMetal() {
        return SOFT_METAL;
    }
}
