package com.draroto.aeroradar.item;

import com.draroto.aeroradar.block.controller.MechanicalAimControllerBlockEntity;
import com.draroto.aeroradar.link.CbcBallisticsResolver;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Prints ballistics diagnostics to chat: an aim controller's resolved profile and gun ammo scans,
 * or the ammo scan of any other clicked block.
 */
public class BallisticsDebugStickItem extends Item {
    public BallisticsDebugStickItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // The report is built on the server only; the client just swings.
        if (level.isClientSide || player == null) {
            return InteractionResult.SUCCESS;
        }
        BlockPos pos = context.getClickedPos();
        List<Component> lines = level.getBlockEntity(pos) instanceof MechanicalAimControllerBlockEntity controller
                ? controller.ballisticsDebugReport()
                : CbcBallisticsResolver.debugAmmoScan(level, pos);
        for (Component line : lines) {
            player.displayClientMessage(line, false);
        }
        return InteractionResult.SUCCESS;
    }
}
