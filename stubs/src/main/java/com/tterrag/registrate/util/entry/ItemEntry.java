// Stand-in for Registrate (com.tterrag.registrate.util.entry.ItemEntry).
package com.tterrag.registrate.util.entry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemEntry<T extends Item> extends RegistryEntry<Item, T> {
    public ItemEntry(ResourceKey<Item> key) {
        super(key);
    }

    public ItemStack asStack() {
        return new ItemStack(get());
    }
}
