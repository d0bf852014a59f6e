/*
 * Makes a one-drink item: use starts at once with the drinking animation, and after DRINK_TICKS
 * the game calls finishUsingItem, which applies the effect and hands back the stack one smaller.
 */
package com.draroto.aeroradar.item;

import com.draroto.aeroradar.registry.AeroRadarEffects;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A drink: using it starts drinking, and finishing grants the WHITE_MONSTER effect and uses the
 * can up.
 */
public class WhiteMonsterItem extends Item {
    /** Same drinking time as a potion. */
    private static final int DRINK_TICKS = 32;
    /** 60 seconds at 20 ticks per second. */
    private static final int EFFECT_TICKS = 60 * 20;

    public WhiteMonsterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Begins using on the first press, so the 32-tick countdown starts right away.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return DRINK_TICKS;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        entity.addEffect(new MobEffectInstance(AeroRadarEffects.WHITE_MONSTER, EFFECT_TICKS));
        // The shrunken stack is returned as the new held stack, so a can from a stack of one (the
        // maximum ModLoadingTest expects) leaves the hand empty.
        stack.shrink(1);
        return stack;
    }
}
