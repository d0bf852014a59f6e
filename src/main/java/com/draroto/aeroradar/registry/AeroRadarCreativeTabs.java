/*
 * Builds and registers the mod's single creative tab through a NeoForge DeferredRegister. The
 * tab's title is a translation key whose English text goes into Registrate's generated lang. Its
 * icon is the radar link item, and its contents are a fixed list of five stacks. It is ordered
 * after Create's palettes tab when reflection can find that tab, and after the vanilla redstone
 * tab otherwise. Nothing is created until register attaches CREATIVE_TABS to an event bus.
 */
package com.draroto.aeroradar.registry;

import com.draroto.aeroradar.CreateAeroRadar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AeroRadarCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "create_aero_radar"
    );

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> AERO_RADAR_TAB =
            addTab("main", "Create Aero Radar", AeroRadarItems.RADAR_LINK::asStack);

    private static DeferredHolder<CreativeModeTab, CreativeModeTab> addTab(
            String id,
            String name,
            Supplier<ItemStack> icon
    ) {
        // For id "main" this gives itemGroup.create_aero_radar.main, used both as the lang entry
        // key and as the title's translation key.
        String itemGroupId = "itemGroup.create_aero_radar." + id;

        CreateAeroRadar.REGISTRATE.addRawLang(itemGroupId, name);

        CreativeModeTab.Builder tabBuilder = CreativeModeTab.builder()
                .icon(icon)
                .displayItems(AeroRadarCreativeTabs::displayItems)
                .title(Component.translatable(itemGroupId))
                .withTabsBefore(getCreateTabOrFallback());

        // Passing the builder's build method defers building the tab until the deferred register
        // creates its entries.
        return CREATIVE_TABS.register(id, tabBuilder::build);
    }

    /**
     * Stacks appear in the tab in the order they are accepted here.
     */
    private static void displayItems(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output) {
        output.accept(AeroRadarBlocks.MECHANICAL_YAW_CONTROLLER.asStack());
        output.accept(AeroRadarBlocks.MECHANICAL_PITCH_CONTROLLER.asStack());
        output.accept(AeroRadarItems.RADAR_LINK.asStack());
        output.accept(AeroRadarItems.BALLISTICS_DEBUG_STICK.asStack());
        output.accept(AeroRadarItems.WHITE_MONSTER.asStack());
    }

    /**
     * Reflection avoids a compile-time dependency on Create's tab class. Any failure, such as a
     * missing class, field or getKey method or a null field value, falls back to the vanilla
     * redstone blocks tab.
     */
    private static ResourceKey<CreativeModeTab> getCreateTabOrFallback() {
        try {
            Class<?> clazz = Class.forName("com.simibubi.create.AllCreativeModeTabs");
            Field field = clazz.getField("PALETTES_CREATIVE_TAB");
            Object palettesTab = field.get(null);

            Method getKeyMethod = palettesTab.getClass().getMethod("getKey");

            @SuppressWarnings("unchecked")
            ResourceKey<CreativeModeTab> key = (ResourceKey<CreativeModeTab>) getKeyMethod.invoke(palettesTab);
            return key;
        } catch (Throwable ignored) {
            return CreativeModeTabs.REDSTONE_BLOCKS;
        }
    }

    public static void register(IEventBus eventBus) {
        CreateAeroRadar.getLogger().info("Registering Creative Tabs!");
        CREATIVE_TABS.register(eventBus);
    }
}
