// Stand-in for Minecraft (net.minecraft.world.entity.LivingEntity): an entity with status effects that count down each tick.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();

    public LivingEntity(Level level) {
        super(level);
    }

    public void addEffect(MobEffectInstance instance) {
        // Any existing instance is replaced outright, whereas the game merges the two and keeps
        // the longer or stronger effect.
        effects.put(instance.getEffect().value(), instance);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect.value());
    }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(instance -> !instance.tick());
    }
}
