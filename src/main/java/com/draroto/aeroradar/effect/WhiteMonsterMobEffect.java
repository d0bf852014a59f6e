package com.draroto.aeroradar.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Only the buff category and the status icon color are defined here. There is no per-tick
 * behaviour.
 */
public class WhiteMonsterMobEffect extends MobEffect {
    public WhiteMonsterMobEffect() {
        // BENEFICIAL — it's a buff. Color is RGB int for the status icon.
        super(MobEffectCategory.BENEFICIAL, 0xE9F7F3);
    }
}
