// Stand-in for Create's Registrate (com.simibubi.create.foundation.data.CreateRegistrate): builders queue entries, and
// each registry's RegisterEvent on the mod bus registers the entries queued for it.
package com.simibubi.create.foundation.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public class CreateRegistrate {
    private final String modId;
    private final List<Queued<?>> queued = new ArrayList<>();
    private final Map<String, String> rawLang = new HashMap<>();
    private ResourceKey<CreativeModeTab> defaultCreativeTab;

    protected CreateRegistrate(String modId) {
        this.modId = modId;
    }

    public static CreateRegistrate create(String modId) {
        return new CreateRegistrate(modId);
    }

    public CreateRegistrate defaultCreativeTab(ResourceKey<CreativeModeTab> tab) {
        defaultCreativeTab = tab;
        return this;
    }

    /**
     * Adds only the registration listener, while Registrate also hooks data generation.
     */
    public void registerEventListeners(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> {
            for (Queued<?> entry : queued) entry.registerTo(event);
        });
    }

    /**
     * Only keeps the pair in a map, while Registrate adds it to the generated language file.
     */
    public void addRawLang(String key, String value) {
        rawLang.put(key, value);
    }

    public <T extends Block> BlockBuilder<T> block(String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        return new BlockBuilder<>(this, name, factory);
    }

    public <T extends Item> ItemBuilder<T> item(String name, NonNullFunction<Item.Properties, T> factory) {
        return new ItemBuilder<>(this, name, factory);
    }

    public <T extends BlockEntity> BlockEntityBuilder<T> blockEntity(String name, BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new BlockEntityBuilder<>(this, name, factory);
    }

    /** Queues an entry for its registry's RegisterEvent and returns the key it will have. */
    public <R> ResourceKey<R> queue(ResourceKey<? extends Registry<R>> registry, String name, Supplier<? extends R> factory) {
        ResourceKey<R> key = ResourceKey.create(registry, ResourceLocation.fromNamespaceAndPath(modId, name));
        queued.add(new Queued<>(registry, key, factory));
        return key;
    }

    private record Queued<R>(ResourceKey<? extends Registry<R>> registry, ResourceKey<R> key, Supplier<? extends R> factory) {
        void registerTo(RegisterEvent event) {
            event.register(registry, key.location(), factory::get);
        }
    }
}
