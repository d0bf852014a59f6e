/*
 * Mod entry point: the loader calls the constructor with the mod event bus and container. It
 * attaches the shared Registrate, registers configs and their load and reload listeners, then
 * registers blocks, block entities, effects, items and creative tabs, and finally subscribes
 * game-bus handlers. Client-only config and shader handling run only on the physical client.
 * asResource builds identifiers in this mod's namespace.
 */
package com.draroto.aeroradar;

import com.draroto.aeroradar.client.WhiteMonsterShaderHandler;
import com.draroto.aeroradar.config.AeroRadarConfigs;
import com.draroto.aeroradar.config.AeroRadarConfigsClient;
import com.draroto.aeroradar.item.RadarLinkItem;
import com.draroto.aeroradar.registry.AeroRadarBlockEntities;
import com.draroto.aeroradar.registry.AeroRadarBlocks;
import com.draroto.aeroradar.registry.AeroRadarCreativeTabs;
import com.draroto.aeroradar.registry.AeroRadarEffects;
import com.draroto.aeroradar.registry.AeroRadarItems;
import com.mojang.logging.LogUtils;
import com.simibubi.create.foundation.data.CreateRegistrate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(CreateAeroRadar.MODID)
public class CreateAeroRadar {
    public static final String MODID = "create_aero_radar";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Created once at class load and shared through the static field; the cast on null selects the
     * ResourceKey overload of defaultCreativeTab.
     */
    public static final CreateRegistrate REGISTRATE = CreateRegistrate.create(MODID)
            .defaultCreativeTab((ResourceKey<CreativeModeTab>) null);

    public CreateAeroRadar(IEventBus modEventBus, ModContainer container) {
        LOGGER.info("Initializing Create Aero Radar");

        // Hooks Registrate's listeners onto the mod bus so that the entries declared by the
        // register calls below are registered when the bus fires its registry events.
        REGISTRATE.registerEventListeners(modEventBus);

        AeroRadarConfigs.register(container);
        modEventBus.addListener(AeroRadarConfigs::onLoad);
        modEventBus.addListener(AeroRadarConfigs::onReload);

        // Dedicated servers skip the client config entirely.
        if (FMLEnvironment.dist.isClient()) {
            AeroRadarConfigsClient.init(container);
        }

        AeroRadarBlocks.register();
        AeroRadarBlockEntities.register();
        AeroRadarEffects.register(modEventBus);
        AeroRadarItems.register();
        AeroRadarCreativeTabs.register(modEventBus);

        // Passing the class rather than an instance makes the bus subscribe its static handler
        // methods; the shader handler is kept to the client side.
        NeoForge.EVENT_BUS.register(RadarLinkItem.class);
        if (FMLEnvironment.dist.isClient()) {
            NeoForge.EVENT_BUS.register(WhiteMonsterShaderHandler.class);
        }
    }

    /**
     * For example, asResource("radar") yields create_aero_radar:radar.
     */
    public static ResourceLocation asResource(final String id) {
        return ResourceLocation.fromNamespaceAndPath(MODID, id);
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
