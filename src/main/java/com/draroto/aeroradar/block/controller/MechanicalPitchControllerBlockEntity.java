/*
 * Pitch controller block entity: it only supplies the desired angle, the elevation of the target
 * direction in the carrier's local frame, and leaves driving to the shared base class.
 */
package com.draroto.aeroradar.block.controller;

import com.draroto.aeroradar.aim.SwivelAimMath;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class MechanicalPitchControllerBlockEntity extends MechanicalAimControllerBlockEntity {
    public MechanicalPitchControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected double desiredAimAngleDeg(Vec3 localDirToTarget) {
        // The vector is already relative, so the pivot is the origin; for example, (1, 1, 0) gives
        // 45.
        return SwivelAimMath.pitchDegToTarget(0.0d, 0.0d, 0.0d,
                localDirToTarget.x, localDirToTarget.y, localDirToTarget.z);
    }
}
