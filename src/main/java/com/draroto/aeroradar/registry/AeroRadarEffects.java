/*
 * Declares the mod's mob effect register and its one entry, the white_monster effect created by
 * WhiteMonsterMobEffect's constructor. The effect exists only after register attaches MOB_EFFECTS
 * to the given event bus.
 */
package com.draroto.aeroradar.registry;

import com.draroto.aeroradar.effect.WhiteMonsterMobEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AeroRadarEffects {

    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "create_aero_radar");

    public static final DeferredHolder<MobEffect, WhiteMonsterMobEffect> WHITE_MONSTER = MOB_EFFECTS.register("white_monster", WhiteMonsterMobEffect::new
    );

    public static void register(IEventBus eventBus) {
        MOB_EFFECTS.register(eventBus);
    }
}
