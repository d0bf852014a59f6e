// Stand-in for Registrate (com.tterrag.registrate.util.entry.BlockEntry).
package com.tterrag.registrate.util.entry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class BlockEntry<T extends Block> extends RegistryEntry<Block, T> {
    public BlockEntry(ResourceKey<Block> key) {
        super(key);
    }

    public ItemStack asStack() {
        return new ItemStack(get().asItem());
    }
}
