// Stand-in for NeoForge FML (net.neoforged.fml.ModLoader): the loader's sequence for one mod. It builds the mod bus and
// container, constructs the @Mod class, fires a RegisterEvent per registry, then ModConfigEvent.Loading for each of the
// container's configs. The mixin configs are applied beforehand by the stubs' java agent.
package net.neoforged.fml;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {
    }

    public static ModContainer load(Class<?> modClass) throws ReflectiveOperationException {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value(), modBus);
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) modBus.post(new RegisterEvent(registry));
        for (ModConfig config : container.getConfigs()) modBus.post(new ModConfigEvent.Loading(config));
        return container;
    }
}
