/*
 * Checks, after one shared load of the mod, that the registries, the server config and the
 * creative tab hold what loading should put there. The statically imported id is what triggers
 * that load: its first call initialises LoadedMod.
 */
package com.draroto.aeroradar;

import static com.draroto.aeroradar.LoadedMod.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draroto.aeroradar.block.controller.MechanicalAimControllerBlock;
import com.draroto.aeroradar.config.AeroRadarConfigs;
import com.draroto.aeroradar.effect.WhiteMonsterMobEffect;
import com.draroto.aeroradar.item.BallisticsDebugStickItem;
import com.draroto.aeroradar.item.RadarLinkItem;
import com.draroto.aeroradar.item.WhiteMonsterItem;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

class ModLoadingTest {
    @Test
    void loadingRegistersBlocksItemsEffectConfigAndTab() {
        Block yaw = BuiltInRegistries.BLOCK.get(id("mechanical_yaw_controller"));
        Block pitch = BuiltInRegistries.BLOCK.get(id("mechanical_pitch_controller"));
        assertInstanceOf(MechanicalAimControllerBlock.class, yaw);
        assertInstanceOf(MechanicalAimControllerBlock.class, pitch);
        // Each controller's item must place that very block instance, not an equal copy.
        assertSame(yaw, ((BlockItem) BuiltInRegistries.ITEM.get(id("mechanical_yaw_controller"))).getBlock());
        assertSame(pitch, ((BlockItem) BuiltInRegistries.ITEM.get(id("mechanical_pitch_controller"))).getBlock());

        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("mechanical_yaw_controller")).isValid(yaw.defaultBlockState()));
        // The yaw type must reject the pitch block's state, so the two controllers cannot share
        // one block entity type.
        assertFalse(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("mechanical_yaw_controller")).isValid(pitch.defaultBlockState()));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("mechanical_pitch_controller")).isValid(pitch.defaultBlockState()));

        assertInstanceOf(RadarLinkItem.class, BuiltInRegistries.ITEM.get(id("radar_link")));
        Item stick = BuiltInRegistries.ITEM.get(id("ballistics_debug_stick"));
        Item drink = BuiltInRegistries.ITEM.get(id("white_monster"));
        assertInstanceOf(BallisticsDebugStickItem.class, stick);
        assertInstanceOf(WhiteMonsterItem.class, drink);
        // Neither the stick nor the drink stacks beyond one.
        assertEquals(1, stick.getDefaultMaxStackSize());
        assertEquals(1, drink.getDefaultMaxStackSize());
        assertInstanceOf(WhiteMonsterMobEffect.class, BuiltInRegistries.MOB_EFFECT.get(id("white_monster")));

        // The container's first config must be the one AeroRadarConfigs.register built, checked by
        // identity of the spec object rather than by its content.
        ModConfig config = LoadedMod.CONTAINER.getConfigs().get(0);
        assertEquals(ModConfig.Type.SERVER, config.getType());
        assertSame(AeroRadarConfigs.server().specification, config.getSpec());

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main"));
        assertEquals("Create Aero Radar", tab.getDisplayName().getString());
        // The tab must come right after Create's palettes tab and no other.
        assertEquals(List.of(ResourceLocation.fromNamespaceAndPath("create", "palettes")), tab.getTabsBefore());
        // Order matters: the tab must list the two controllers, then the link, the stick and the
        // drink, exactly these and nothing else.
        assertEquals(List.of("mechanical_yaw_controller", "mechanical_pitch_controller", "radar_link", "ballistics_debug_stick", "white_monster"),
                tab.getDisplayItems().stream().map(ItemStack::getItem).map(i -> BuiltInRegistries.ITEM.getKey(i).getPath()).toList());
    }
}
