// Stand-in for Registrate (com.tterrag.registrate.builders.BlockEntityBuilder): queues a block entity type for its valid blocks.
package com.tterrag.registrate.builders;

import java.util.HashSet;
import java.util.Set;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityBuilder<T extends BlockEntity> {
    private final CreateRegistrate owner;
    private final String name;
    private final BlockEntityFactory<T> factory;
    private NonNullSupplier<? extends Block>[] validBlocks;

    public BlockEntityBuilder(CreateRegistrate owner, String name, BlockEntityFactory<T> factory) {
        this.owner = owner;
        this.name = name;
        this.factory = factory;
    }

    /**
     * Each call replaces the blocks given before, while Registrate adds them to its set.
     */
    @SafeVarargs
    public final BlockEntityBuilder<T> validBlocks(NonNullSupplier<? extends Block>... blocks) {
        validBlocks = blocks;
        return this;
    }

    @SuppressWarnings("unchecked")
    public BlockEntityEntry<T> register() {
        return new BlockEntityEntry<>(owner.queue(Registries.BLOCK_ENTITY_TYPE, name, () -> {
            Set<Block> blocks = new HashSet<>();
            for (NonNullSupplier<? extends Block> block : validBlocks) blocks.add(block.get());
            BlockEntityType<T>[] type = new BlockEntityType[1];
            type[0] = new BlockEntityType<>((pos, state) -> factory.create(type[0], pos, state), blocks);
            return type[0];
        }));
    }

    @FunctionalInterface
    public interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }
}
