// Stand-in for Registrate (com.tterrag.registrate.builders.ItemBuilder): collects an item's properties and queues it.
package com.tterrag.registrate.builders;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.entry.ItemEntry;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public class ItemBuilder<T extends Item> {
    private final CreateRegistrate owner;
    private final String name;
    private final NonNullFunction<Item.Properties, T> factory;
    private final List<NonNullUnaryOperator<Item.Properties>> propertiesCallbacks = new ArrayList<>();

    public ItemBuilder(CreateRegistrate owner, String name, NonNullFunction<Item.Properties, T> factory) {
        this.owner = owner;
        this.name = name;
        this.factory = factory;
    }

    public ItemBuilder<T> properties(NonNullUnaryOperator<Item.Properties> callback) {
        propertiesCallbacks.add(callback);
        return this;
    }

    /**
     * Only queues the item, while Registrate's builder also sets up default model and language
     * data.
     */
    public ItemEntry<T> register() {
        return new ItemEntry<>(owner.queue(Registries.ITEM, name, () -> {
            Item.Properties properties = new Item.Properties();
            for (NonNullUnaryOperator<Item.Properties> callback : propertiesCallbacks) properties = callback.apply(properties);
            return factory.apply(properties);
        }));
    }
}
