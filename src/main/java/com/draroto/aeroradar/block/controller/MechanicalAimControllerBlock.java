/*
 * Aim controller block: a cogwheel-only kinetic block whose rotation axis is stored in its AXIS
 * state. A flag picks the yaw or pitch variant. The yaw variant always stands on Y. The pitch
 * variant copies the axis of the nearest horizontal swivel bearing, or else follows the clicked
 * face. The block-entity type comes from a supplier that is read whenever IBE asks for it.
 */
package com.draroto.aeroradar.block.controller;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import com.simibubi.create.foundation.block.IBE;

import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class MechanicalAimControllerBlock extends RotatedPillarKineticBlock implements ICogWheel, IBE<MechanicalAimControllerBlockEntity> {
    /**
     * Read on every getBlockEntityType call rather than stored at construction.
     */
    private final Supplier<BlockEntityType<? extends MechanicalAimControllerBlockEntity>> beType;
    /**
     * True for the yaw variant, which is always placed on the Y axis.
     */
    private final boolean yawController;

    public MechanicalAimControllerBlock(BlockBehaviour.Properties properties,
            Supplier<BlockEntityType<? extends MechanicalAimControllerBlockEntity>> beType,
            boolean yawController) {
        super(properties);
        this.beType = beType;
        this.yawController = yawController;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // A null state from the parent refuses the placement and is passed on; otherwise only the
        // axis is overridden.
        return state == null ? null : state.setValue(AXIS, this.placementAxis(context));
    }

    private Direction.Axis placementAxis(BlockPlaceContext context) {
        if (this.yawController) {
            return Direction.Axis.Y;
        }

        // Pitch controllers align with the closest horizontal swivel bearing when one is nearby.
        Direction.Axis nearest = nearestHorizontalBearingAxis(context.getLevel(), context.getClickedPos());
        if (nearest != null) {
            return nearest;
        }

        // Clicking a top or bottom face would give Y, so the player's horizontal facing is used
        // instead, keeping pitch controllers horizontal.
        Direction.Axis clicked = context.getClickedFace().getAxis();
        return clicked == Direction.Axis.Y ? context.getHorizontalDirection().getAxis() : clicked;
    }

    /**
     * Scans the 7×7×7 cube around pos and returns the X or Z axis of the closest swivel bearing,
     * or null when there is none. The strict comparison keeps the first bearing found when
     * distances tie.
     */
    @Nullable
    private static Direction.Axis nearestHorizontalBearingAxis(Level level, BlockPos pos) {
        final int r = 3;
        Direction.Axis best = null;
        double bestDistSqr = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-r, -r, -r), pos.offset(r, r, r))) {
            if (!(level.getBlockEntity(p) instanceof SwivelBearingBlockEntity bearing)) {
                continue;
            }
            BlockState state = bearing.getBlockState();
            if (!(state.getBlock() instanceof IRotate rotate)) {
                continue;
            }
            Direction.Axis axis = rotate.getRotationAxis(state);
            if (axis == null || axis == Direction.Axis.Y) {
                continue;
            }
            double d = pos.distSqr(p);
            if (d < bestDistSqr) {
                bestDistSqr = d;
                best = axis;
            }
        }
        return best;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // No face accepts a shaft, so rotation is exchanged only through cog meshing, as
        // isDedicatedCogWheel declares.
        return false;
    }

    @Override
    public boolean isDedicatedCogWheel() {
        return true;
    }

    @Override
    public Class<MechanicalAimControllerBlockEntity> getBlockEntityClass() {
        return MechanicalAimControllerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends MechanicalAimControllerBlockEntity> getBlockEntityType() {
        return this.beType.get();
    }
}
