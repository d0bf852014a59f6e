package com.draroto.aeroradar;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

/**
 * Loads the mod once per test JVM, as the loader does at game start; registries can only be
 * filled once.
 */
public final class LoadedMod {
    public static final ModContainer CONTAINER = load();

    private LoadedMod() {}

    private static ModContainer load() {
        try {
            return ModLoader.load(CreateAeroRadar.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(CreateAeroRadar.MODID, path);
    }
}
