/*
 * Gives each test its own fresh level holding one player, on top of the mod loaded once by
 * LoadedMod. The helpers place blocks, put the Radar Link in hand, click as that player, spawn
 * moving mobs and read back what the player was shown.
 */
package com.draroto.aeroradar;

import com.draroto.aeroradar.registry.AeroRadarBlocks;
import com.draroto.aeroradar.registry.AeroRadarItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A fresh server level with the mod loaded and one player in it.
 */
public class TestWorld {
    public final ServerLevel level = new ServerLevel(Level.OVERWORLD);
    public final Player player = new Player(level);

    public TestWorld() {
        // Reading CONTAINER forces LoadedMod to initialise, so the registries are filled before a
        // test places any mod block.
        LoadedMod.CONTAINER.getModId();
        // Far from the blocks the tests build, so no radar tracks the player.
        player.setPos(new Vec3(0, 64, -1000));
        level.addFreshEntity(player);
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T place(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState());
        return (T) level.getBlockEntity(pos);
    }

    public <T extends BlockEntity> T yawController(BlockPos pos) {
        return place(pos, AeroRadarBlocks.MECHANICAL_YAW_CONTROLLER.get());
    }

    public void holdRadarLink() {
        player.setItemInHand(InteractionHand.MAIN_HAND, AeroRadarItems.RADAR_LINK.asStack());
    }

    public ItemStack held() {
        return player.getItemInHand(InteractionHand.MAIN_HAND);
    }

    public InteractionResult click(BlockPos pos) {
        // Shift is cleared on every plain click, so a shiftClick made earlier in the test does not
        // turn this into a sneak click.
        player.setShiftKeyDown(false);
        return player.rightClickBlock(pos, Direction.UP);
    }

    public InteractionResult shiftClick(BlockPos pos, Direction face) {
        player.setShiftKeyDown(true);
        return player.rightClickBlock(pos, face);
    }

    public LivingEntity mob(Vec3 pos, Vec3 velocity) {
        LivingEntity mob = new LivingEntity(level);
        mob.setPos(pos);
        mob.setDeltaMovement(velocity);
        level.addFreshEntity(mob);
        return mob;
    }

    public String lastActionBar() {
        // Only the newest action-bar message is returned; earlier ones stay in the list.
        return player.actionBar.get(player.actionBar.size() - 1);
    }
}
