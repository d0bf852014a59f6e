/*
 * Turns right-clicks with this item into a two-step linking tool. A first click on a radar, a
 * fixed gun mount, a network filterer, or (with shift) any other block stores that position in the
 * stack's custom data tag. A later click on an aim controller, or on a second radar, applies the
 * stored selection and then clears it. handle() runs the same branching on client and server so
 * both agree the click was consumed, but only the server reads or writes the tag, sends messages
 * or touches network data. Every write goes through the same steps: copy the tag, edit it, then
 * set it back on the stack.
 */
package com.draroto.aeroradar.item;

import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.block.behavior.networks.WeaponNetworkData;
import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity;
import com.happysg.radar.block.radar.behavior.IRadar;
import com.draroto.aeroradar.block.controller.MechanicalAimControllerBlockEntity;
import com.draroto.aeroradar.link.CbcFixedMounts;
import com.draroto.aeroradar.link.RadarNetworkLinks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

public class RadarLinkItem extends Item {
    /**
     * Keys in the stack's custom data. Positions are stored as packed longs from BlockPos.asLong,
     * and the muzzle face as the Direction's 3D data value int.
     */
    private static final String RADAR_KEY = "LinkedRadar";
    private static final String MUZZLE_KEY = "LinkedMuzzle";
    private static final String MUZZLE_FACE_KEY = "LinkedMuzzleFace";
    private static final String GUN_A_KEY = "LinkedParallaxGunA";
    private static final String GUN_B_KEY = "LinkedParallaxGunB";
    private static final String FILTERER_KEY = "LinkedFilterer";

    public RadarLinkItem(Properties properties) {
        super(properties);
    }

    /**
     * Ignores stacks of any other item. Any non-null result from handle() cancels the event, which
     * stops the clicked block's own use action and reports that result instead.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof RadarLinkItem)) {
            return;
        }

        // Both sides run the same logic so we don't have to phantom-cancel.
        // Clients just bail on network-touching paths inside handle().
        InteractionResult result = handle(event.getLevel(), event.getPos(), event.getFace(), event.getEntity(), stack);
        if (result != null) {
            event.setCanceled(true);
            event.setCancellationResult(result);
        }
    }

    /** Returns the desired result, or null if the event should proceed normally. */
    @Nullable
    private static InteractionResult handle(Level level, BlockPos pos, @Nullable Direction face, Player player, ItemStack stack) {
        // Shift with an active selection clears it and returns.
        if (player.isShiftKeyDown() && hasSelection(stack)) {
            // Shift is checked before anything else, so shift-clicking any block, including a
            // radar or controller, while something is selected only clears the selection.
            if (!level.isClientSide) {
                clearSelection(stack);
                player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.cleared"), true);
            }
            return InteractionResult.SUCCESS;
        }

        // Fetched once and shared by the filterer, radar and controller checks below.
        BlockEntity be = level.getBlockEntity(pos);

        // CBC fixed mounts: select up to two guns for parallax aiming.
        if (CbcFixedMounts.isFixedMount(level, pos)) {
            // Fixed mounts are tested first, so they take precedence over every block-entity
            // branch. If A is set and B is empty, this click fills B unless it repeats A. In every
            // other case the click starts a new pair. Example: with A=(0,64,0) and B=(5,64,0),
            // clicking (9,64,0) makes A=(9,64,0), and setSelectedGunA drops B.
            if (!level.isClientSide) {
                BlockPos gunA = getSelectedGunA(stack);
                BlockPos gunB = getSelectedGunB(stack);
                if (gunA != null && gunB == null) {
                    if (gunA.equals(pos)) {
                        player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.gun_duplicate")
                                .withStyle(ChatFormatting.RED), true);
                    } else {
                        setSelectedGunB(stack, pos);
                        player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.gun_b_selected", pos.getX(), pos.getY(), pos.getZ())
                                .withStyle(ChatFormatting.AQUA), true);
                    }
                } else {
                    setSelectedGunA(stack, pos);
                    player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.gun_a_selected", pos.getX(), pos.getY(), pos.getZ())
                            .withStyle(ChatFormatting.AQUA), true);
                }
            }
            return InteractionResult.SUCCESS;
        }

        if (be instanceof NetworkFiltererBlockEntity) {
            if (!level.isClientSide) {
                // Replaces whatever kind of selection was pending, because setSelectedFilterer
                // removes all other keys.
                setSelectedFilterer(stack, pos);
                player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.filterer_selected", pos.getX(), pos.getY(), pos.getZ())
                        .withStyle(ChatFormatting.AQUA), true);
            }
            return InteractionResult.SUCCESS;
        }

        // Radars are handled before the controller and the muzzle shortcut below.
        if (be instanceof IRadar) {
            BlockPos selectedRadar = getSelectedRadar(stack);
            // A second, different radar triggers pairing. Clicking the already selected radar
            // falls through and simply re-selects it.
            if (selectedRadar != null && !selectedRadar.equals(pos)) {
                if (!level.isClientSide) {
                    // Returned on the client as well, so the client also consumes the click even
                    // though only the server links.
                    linkRadarPair(level, selectedRadar, pos, player, stack);
                }
                return InteractionResult.SUCCESS;
            }

            if (!level.isClientSide) {
                setSelectedRadar(stack, pos);
                player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.radar_selected", pos.getX(), pos.getY(), pos.getZ())
                        .withStyle(ChatFormatting.AQUA), true);
            }
            return InteractionResult.SUCCESS;
        }

        // Aim controller: apply the current selection, or print a status report if nothing is selected.
        if (be instanceof MechanicalAimControllerBlockEntity controller) {
            BlockPos radarPos = getSelectedRadar(stack);
            BlockPos muzzlePos = getSelectedMuzzle(stack);
            BlockPos gunA = getSelectedGunA(stack);
            BlockPos gunB = getSelectedGunB(stack);
            BlockPos filtererPos = getSelectedFilterer(stack);
            // The muzzle face key is not consulted here. A stack with only a face stored gets the
            // status report.
            if (radarPos == null && muzzlePos == null && gunA == null && gunB == null && filtererPos == null) {
                if (!level.isClientSide) {
                    for (Component line : controller.statusReport()) {
                        player.displayClientMessage(line, false);
                    }
                }
                return InteractionResult.SUCCESS;
            }
            if (!level.isClientSide) {
                // Checked in priority order: radar, muzzle, gun pair, filterer. The setters
                // normally leave only one kind stored. A lone gun A matches none of these and
                // reaches the incomplete-pair message.
                if (radarPos != null) {
                    controller.setLinkedRadar(radarPos);
                    player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.linked", radarPos.getX(), radarPos.getY(), radarPos.getZ())
                            .withStyle(ChatFormatting.GREEN), true);
                    for (Component line : controller.statusReport()) {
                        player.displayClientMessage(line, false);
                    }
                } else if (muzzlePos != null) {
                    controller.setLinkedMuzzle(muzzlePos, getSelectedMuzzleFace(stack));
                    player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.muzzle_linked", muzzlePos.getX(), muzzlePos.getY(), muzzlePos.getZ())
                            .withStyle(ChatFormatting.GREEN), true);
                } else if (gunA != null && gunB != null) {
                    controller.setParallaxGuns(gunA, gunB);
                    player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.guns_linked", gunA.getX(), gunA.getY(), gunA.getZ(), gunB.getX(), gunB.getY(), gunB.getZ())
                            .withStyle(ChatFormatting.GREEN), true);
                } else if (filtererPos != null) {
                    linkControllerToFilterer(level, filtererPos, pos, player);
                } else {
                    player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.gun_pair_incomplete").withStyle(ChatFormatting.RED), true);
                }
                // Runs after every outcome, including the incomplete-pair and denied-filterer
                // cases, so a lone gun A is discarded and must be selected again.
                clearSelection(stack);
            }
            return InteractionResult.SUCCESS;
        }

        // This branch is reached with shift held only when nothing was selected, since the first
        // branch clears any selection. Picking a muzzle anchor therefore needs an empty tool.
        if (player.isShiftKeyDown()) {
            // Any other block that is shift-clicked becomes the muzzle anchor.
            if (!level.isClientSide) {
                setSelectedMuzzle(stack, pos, face);
                player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.muzzle_selected", pos.getX(), pos.getY(), pos.getZ())
                        .withStyle(ChatFormatting.AQUA), true);
            }
            return InteractionResult.SUCCESS;
        }

        // Null tells onRightClickBlock to leave the event alone, so ordinary block interaction
        // proceeds.
        return null;
    }

    /**
     * Makes sure the controller has its own weapon group first. getOrCreateGroup is called, then
     * tryMergeIntoGroup, passing the controller position and two nulls. Only then does it ask the
     * filterer's network group whether the controller may attach as a weapon endpoint. The
     * controller position is passed as both endpoint arguments.
     */
    private static void linkControllerToFilterer(Level level, BlockPos filtererPos, BlockPos controllerPos, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Only a position is stored, so the filterer may have been broken or replaced since it was
        // selected.
        if (!(level.getBlockEntity(filtererPos) instanceof NetworkFiltererBlockEntity filterer)) {
            player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.filterer_missing").withStyle(ChatFormatting.RED), true);
            return;
        }

        WeaponNetworkData weaponData = WeaponNetworkData.get(serverLevel);
        WeaponNetworkData.Group weaponGroup = weaponData.getOrCreateGroup(serverLevel.dimension(), controllerPos);
        weaponData.tryMergeIntoGroup(weaponGroup, controllerPos, null, null);

        NetworkData filterData = NetworkData.get(serverLevel);
        NetworkData.Group filterGroup = filterData.getOrCreateGroup(serverLevel.dimension(), filtererPos);
        if (!filterData.canAttachWeaponEndpoint(filterGroup, controllerPos, controllerPos)) {
            player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.weapon_group_denied")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        filterData.attachWeaponEndpoint(filterGroup, controllerPos, controllerPos);
        // Called after the attach, so the network it acts on already includes the controller.
        filterer.applyFiltersToNetwork();
        player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.weapon_group_linked", filtererPos.getX(), filtererPos.getY(), filtererPos.getZ())
                .withStyle(ChatFormatting.GREEN), true);
    }

    /**
     * A pair must have exactly one radar whose type is "spinning". Both spinning gives true ==
     * true, and neither gives false == false; both are rejected. The selection is cleared on each
     * server-side outcome, success or failure.
     */
    private static void linkRadarPair(Level level, BlockPos firstPos, BlockPos secondPos, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        BlockEntity firstBe = level.getBlockEntity(firstPos);
        BlockEntity secondBe = level.getBlockEntity(secondPos);
        // Either position may no longer hold a radar by the time the second click happens, for
        // example if the first radar was broken.
        if (!(firstBe instanceof IRadar firstRadar) || !(secondBe instanceof IRadar secondRadar)) {
            player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.radar_pair_missing")
                    .withStyle(ChatFormatting.RED), true);
            clearSelection(stack);
            return;
        }

        String firstType = firstRadar.getRadarType();
        String secondType = secondRadar.getRadarType();
        boolean firstSpinning = "spinning".equals(firstType);
        boolean secondSpinning = "spinning".equals(secondType);
        if (firstSpinning == secondSpinning) {
            player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.radar_pair_wrong_types")
                    .withStyle(ChatFormatting.RED), true);
            clearSelection(stack);
            return;
        }

        // Orders the pair so link() always receives the spinning radar first and the other second,
        // whichever was clicked first.
        BlockPos spinning = firstSpinning ? firstPos : secondPos;
        BlockPos plane = firstSpinning ? secondPos : firstPos;
        RadarNetworkLinks.get(serverLevel).link(serverLevel.dimension(), spinning, plane);
        clearSelection(stack);
        player.displayClientMessage(Component.translatable("item.create_aero_radar.radar_link.radar_pair_linked",
                        spinning.getX(), spinning.getY(), spinning.getZ(),
                        plane.getX(), plane.getY(), plane.getZ()).withStyle(ChatFormatting.GREEN), true);
    }

    /**
     * Returns a copy of the custom data tag. Edits reach the stack only once they are written back
     * with stack.set, which is why every setter ends that way.
     */
    private static CompoundTag tagOf(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Selecting a radar discards any pending muzzle, face, guns or filterer, so only one selection
     * kind is pending at a time.
     */
    private static void setSelectedRadar(ItemStack stack, BlockPos pos) {
        CompoundTag tag = tagOf(stack);
        tag.remove(MUZZLE_KEY);
        tag.remove(MUZZLE_FACE_KEY);
        tag.remove(GUN_A_KEY);
        tag.remove(GUN_B_KEY);
        tag.remove(FILTERER_KEY);
        tag.putLong(RADAR_KEY, pos.asLong());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * When no face is given, any stale face is removed as well, so getSelectedMuzzleFace then
     * returns null instead of an older face.
     */
    private static void setSelectedMuzzle(ItemStack stack, BlockPos pos, @Nullable Direction face) {
        CompoundTag tag = tagOf(stack);
        tag.remove(RADAR_KEY);
        tag.remove(GUN_A_KEY);
        tag.remove(GUN_B_KEY);
        tag.remove(FILTERER_KEY);
        tag.putLong(MUZZLE_KEY, pos.asLong());
        if (face != null) {
            tag.putInt(MUZZLE_FACE_KEY, face.get3DDataValue());
        } else {
            tag.remove(MUZZLE_FACE_KEY);
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Nullable
    private static Direction getSelectedMuzzleFace(ItemStack stack) {
        CompoundTag tag = tagOf(stack);
        // The type-checked contains returns null when the key is missing or holds something other
        // than an int.
        return tag.contains(MUZZLE_FACE_KEY, Tag.TAG_INT) ? Direction.from3DDataValue(tag.getInt(MUZZLE_FACE_KEY)) : null;
    }

    /**
     * Also drops B, so selecting A always starts a fresh pair.
     */
    private static void setSelectedGunA(ItemStack stack, BlockPos pos) {
        CompoundTag tag = tagOf(stack);
        tag.remove(RADAR_KEY);
        tag.remove(MUZZLE_KEY);
        tag.remove(MUZZLE_FACE_KEY);
        tag.remove(FILTERER_KEY);
        tag.remove(GUN_B_KEY);
        tag.putLong(GUN_A_KEY, pos.asLong());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static void setSelectedFilterer(ItemStack stack, BlockPos pos) {
        CompoundTag tag = tagOf(stack);
        tag.remove(RADAR_KEY);
        tag.remove(MUZZLE_KEY);
        tag.remove(MUZZLE_FACE_KEY);
        tag.remove(GUN_A_KEY);
        tag.remove(GUN_B_KEY);
        tag.putLong(FILTERER_KEY, pos.asLong());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Only adds B and leaves A and every other key untouched. handle() calls it only when A is
     * set, B is empty and the click is not on A.
     */
    private static void setSelectedGunB(ItemStack stack, BlockPos pos) {
        CompoundTag tag = tagOf(stack);
        tag.putLong(GUN_B_KEY, pos.asLong());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Nullable
    private static BlockPos getSelectedRadar(ItemStack stack) {
        CompoundTag tag = tagOf(stack);
        // Decoding reverses the asLong packing. A missing key, or one holding a non-long, gives
        // null.
        return tag.contains(RADAR_KEY, Tag.TAG_LONG) ? BlockPos.of(tag.getLong(RADAR_KEY)) : null;
    }

    @Nullable
    private static BlockPos getSelectedMuzzle(ItemStack stack) {
        CompoundTag tag = tagOf(stack);
        return tag.contains(MUZZLE_KEY, Tag.TAG_LONG) ? BlockPos.of(tag.getLong(MUZZLE_KEY)) : null;
    }

    @Nullable
    private static BlockPos getSelectedGunA(ItemStack stack) {
        CompoundTag tag = tagOf(stack);
        return tag.contains(GUN_A_KEY, Tag.TAG_LONG) ? BlockPos.of(tag.getLong(GUN_A_KEY)) : null;
    }

    @Nullable
    private static BlockPos getSelectedGunB(ItemStack stack) {
        CompoundTag tag = tagOf(stack);
        return tag.contains(GUN_B_KEY, Tag.TAG_LONG) ? BlockPos.of(tag.getLong(GUN_B_KEY)) : null;
    }

    @Nullable
    private static BlockPos getSelectedFilterer(ItemStack stack) {
        CompoundTag tag = tagOf(stack);
        return tag.contains(FILTERER_KEY, Tag.TAG_LONG) ? BlockPos.of(tag.getLong(FILTERER_KEY)) : null;
    }

    /**
     * The face key is not checked. Every setter that removes the muzzle also removes the face, and
     * setSelectedMuzzle writes both together.
     */
    private static boolean hasSelection(ItemStack stack) {
        CompoundTag tag = tagOf(stack);
        return tag.contains(RADAR_KEY, Tag.TAG_LONG)
                || tag.contains(MUZZLE_KEY, Tag.TAG_LONG)
                || tag.contains(GUN_A_KEY, Tag.TAG_LONG)
                || tag.contains(GUN_B_KEY, Tag.TAG_LONG)
                || tag.contains(FILTERER_KEY, Tag.TAG_LONG);
    }

    /**
     * Removes only this item's keys and keeps any other custom data. When nothing else remains,
     * the component is removed entirely instead of leaving an empty tag on the stack.
     */
    private static void clearSelection(ItemStack stack) {
        CompoundTag tag = tagOf(stack);
        tag.remove(RADAR_KEY);
        tag.remove(MUZZLE_KEY);
        tag.remove(MUZZLE_FACE_KEY);
        tag.remove(GUN_A_KEY);
        tag.remove(GUN_B_KEY);
        tag.remove(FILTERER_KEY);
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
}
