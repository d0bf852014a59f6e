// Stand-in for Registrate (com.tterrag.registrate.builders.BlockBuilder): collects a block's properties, queues the
// block (and with simpleItem() its block item) for registration.
package com.tterrag.registrate.builders;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockBuilder<T extends Block> {
    private final CreateRegistrate owner;
    private final String name;
    private final NonNullFunction<BlockBehaviour.Properties, T> factory;
    private NonNullSupplier<BlockBehaviour.Properties> initialProperties = BlockBehaviour.Properties::of;
    private final List<NonNullUnaryOperator<BlockBehaviour.Properties>> propertiesCallbacks = new ArrayList<>();
    private boolean withItem;

    public BlockBuilder(CreateRegistrate owner, String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        this.owner = owner;
        this.name = name;
        this.factory = factory;
    }

    public BlockBuilder<T> initialProperties(NonNullSupplier<? extends Block> block) {
        initialProperties = () -> BlockBehaviour.Properties.ofFullCopy(block.get());
        return this;
    }

    public BlockBuilder<T> properties(NonNullUnaryOperator<BlockBehaviour.Properties> callback) {
        propertiesCallbacks.add(callback);
        return this;
    }

    public BlockBuilder<T> transform(NonNullUnaryOperator<BlockBuilder<T>> transformer) {
        return transformer.apply(this);
    }

    public BlockBuilder<T> simpleItem() {
        withItem = true;
        return this;
    }

    /**
     * Only queues the block and, after simpleItem(), its block item, while Registrate's builder
     * also sets up default blockstate, loot and language data for data generation.
     */
    public BlockEntry<T> register() {
        BlockEntry<T> entry = new BlockEntry<>(owner.queue(Registries.BLOCK, name, () -> {
            BlockBehaviour.Properties properties = initialProperties.get();
            for (NonNullUnaryOperator<BlockBehaviour.Properties> callback : propertiesCallbacks) properties = callback.apply(properties);
            return factory.apply(properties);
        }));
        if (withItem) owner.queue(Registries.ITEM, name, () -> new BlockItem(entry.get(), new Item.Properties()));
        return entry;
    }
}
