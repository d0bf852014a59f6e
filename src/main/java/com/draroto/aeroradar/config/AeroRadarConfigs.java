package com.draroto.aeroradar.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds the mod's one config, the server config, and passes the loader's config events on to it.
 */
public final class AeroRadarConfigs {
    private static AeroRadarServerConfig server;

    private AeroRadarConfigs() {}

    public static AeroRadarServerConfig server() {
        return server;
    }

    /**
     * Builds the server config, fills its spec in declaration order and registers the spec as the
     * container's server config.
     */
    public static void register(ModContainer container) {
        server = new AeroRadarServerConfig();
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        server.registerAll(builder);
        server.specification = builder.build();
        container.registerConfig(ModConfig.Type.SERVER, server.specification);
    }

    public static void onLoad(ModConfigEvent.Loading event) {
        // Only the event for our own spec is passed on; other mods' configs load on the same bus.
        if (server != null && server.specification == event.getConfig().getSpec()) {
            server.onLoad();
        }
    }

    public static void onReload(ModConfigEvent.Reloading event) {
        if (server != null && server.specification == event.getConfig().getSpec()) {
            server.onReload();
        }
    }
}
