// Stand-in for NeoForge (net.neoforged.neoforge.registries.DeferredHolder): a registry entry that resolves once registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;

    public DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R value() {
        // Unlike NeoForge, which binds once and keeps the holder, this stub searches every
        // built-in registry on each call.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (registry.key().location().equals(key.registryName())) {
                Object value = registry.get(key.location());
                if (value != null) return (R) value;
            }
        }
        throw new NullPointerException("Trying to access unbound value: " + key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }
}
