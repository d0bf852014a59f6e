package com.draroto.aeroradar.example;

import com.draroto.aeroradar.CreateAeroRadar;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;

/**
 * Starts the mod as the game does and prints what it registered.
 */
public final class ExampleWorld {
    private ExampleWorld() {}

    public static void main(String[] args) throws Exception {
        ModLoader.load(CreateAeroRadar.class);

        print("Blocks", BuiltInRegistries.BLOCK);
        System.out.println("Block items:");
        BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(CreateAeroRadar.MODID)
                && BuiltInRegistries.ITEM.get(id) instanceof BlockItem).forEach(id -> System.out.println("  " + id));
        print("Block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("Items", BuiltInRegistries.ITEM);
        print("Effects", BuiltInRegistries.MOB_EFFECT);
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(CreateAeroRadar.asResource("main"));
        System.out.println("Creative tab " + CreateAeroRadar.asResource("main") + " \"" + tab.getDisplayName().getString()
                + "\" after " + tab.getTabsBefore() + ":");
        for (ItemStack stack : tab.getDisplayItems()) System.out.println("  " + stack.getHoverName().getString());
    }

    private static void print(String title, Registry<?> registry) {
        System.out.println(title + ":");
        registry.keySet().stream().filter(id -> id.getNamespace().equals(CreateAeroRadar.MODID))
                .forEach(id -> System.out.println("  " + id));
    }
}
