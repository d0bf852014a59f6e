/*
 * Yaw controller block entity. It derives the target yaw from the local direction and measures aim
 * from the pivot. It keeps a face offset for which 90-degree side the linked muzzle sits on,
 * committed after ten agreeing steady samples and saved to NBT. Redstone on the east and west
 * sides drives the bearing by hand, and a static check lets bearing code skip its redstone lock
 * while a nearby controller does so. Deadzone distance is horizontal only.
 */
package com.draroto.aeroradar.block.controller;

import com.draroto.aeroradar.aim.SwivelAimMath;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class MechanicalYawControllerBlockEntity extends MechanicalAimControllerBlockEntity {

    private static final int MANUAL_LOCK_BYPASS_RADIUS = 3;

    /**
     * Scans the 7×7×7 cube around the bearing and returns true at the first yaw controller that
     * reports manually driving that bearing.
     */
    public static boolean shouldBypassSwivelBearingRedstoneLock(Level level, BlockPos bearingPos) {
        for (BlockPos pos : BlockPos.betweenClosed(
                bearingPos.offset(-MANUAL_LOCK_BYPASS_RADIUS, -MANUAL_LOCK_BYPASS_RADIUS, -MANUAL_LOCK_BYPASS_RADIUS),
                bearingPos.offset(MANUAL_LOCK_BYPASS_RADIUS, MANUAL_LOCK_BYPASS_RADIUS, MANUAL_LOCK_BYPASS_RADIUS))) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof MechanicalYawControllerBlockEntity controller
                    && controller.isManualRedstoneDriving(bearingPos)) {
                return true;
            }
        }
        return false;
    }

    public MechanicalYawControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Committed offset, saved to NBT; snapping only ever sets it to -180, -90, 0 or 90.
     */
    private double faceOffsetDeg = 0.0;
    /**
     * Candidate offset together with the count of consecutive steady samples that agreed with it.
     */
    private double pendingFaceOffsetDeg = 0.0;
    private int pendingFaceVotes = 0;

    private static final int FACE_CHANGE_VOTES = 10;

    /**
     * A raw offset must lie within 30 degrees of a multiple of 90 to vote; any other sample resets
     * the count.
     */
    private static final double FACE_SNAP_DEADBAND_DEG = 30.0;

    @Override
    protected double desiredAimAngleDeg(Vec3 localDirToTarget) {
        return SwivelAimMath.yawDegToTarget(0.0d, 0.0d, localDirToTarget.x, localDirToTarget.z);
    }

    @Override
    protected Vec3 aimAngleOrigin(Vec3 pivotOrigin, Vec3 projectileOrigin) {
        return pivotOrigin;
    }

    // Snaps the barrel's yaw offset to a multiple of 90 degrees, changing only after repeated agreeing samples.
    @Override
    protected double forwardFaceOffsetDeg(double forwardYawDeg, Vec3 yawAxis, Vec3 muzzleWorld, boolean steady) {
        if (getLinkedMuzzle() == null) {
            // With no muzzle linked, the offset returns to 0 without calling setChanged.
            faceOffsetDeg = 0.0;
            return 0.0;
        }
        if (!steady) {
            return faceOffsetDeg;
        }

        Double barrelYaw = barrelLocalYaw(yawAxis, muzzleWorld);
        if (barrelYaw == null) {
            return faceOffsetDeg;
        }

        double raw = SwivelAimMath.shortestDelta(forwardYawDeg, barrelYaw);
        // With forward 10 and barrel 105, raw is 95 and snaps to 90, within the deadband. With raw
        // 140, it rounds to 180, but the 40-degree gap exceeds 30, so the vote resets.
        double snapped = Math.round(raw / 90.0) * 90.0;
        if (Math.abs(raw - snapped) > FACE_SNAP_DEADBAND_DEG) {
            pendingFaceVotes = 0;
            return faceOffsetDeg;
        }
        // 180 and -180 are the same offset, so both count as -180.
        snapped = SwivelAimMath.shortestDelta(0.0, snapped);
        // A sample matching the committed value cancels any pending change; one matching the
        // candidate adds a vote; any other value starts a new candidate at one vote. Exact
        // equality is reliable because snapped values are whole multiples of 90.
        if (snapped == faceOffsetDeg) {
            pendingFaceVotes = 0;
        } else if (snapped == pendingFaceOffsetDeg) {
            // The tenth agreeing sample commits the offset, and setChanged marks the block entity
            // for saving.
            if (++pendingFaceVotes >= FACE_CHANGE_VOTES) {
                faceOffsetDeg = snapped;
                pendingFaceVotes = 0;
                setChanged();
            }
        } else {
            pendingFaceOffsetDeg = snapped;
            pendingFaceVotes = 1;
        }
        return faceOffsetDeg;
    }

    @Nullable
    private Double barrelLocalYaw(Vec3 yawAxis, Vec3 muzzleWorld) {
        Vec3 localDir = toCarrierLocalDir(muzzleWorld.subtract(yawAxis));
        // A muzzle within 0.5 blocks horizontally of the axis gives no usable yaw, so the caller
        // keeps the current offset.
        if (localDir.x * localDir.x + localDir.z * localDir.z < 0.25) {
            return null;
        }
        return SwivelAimMath.yawDegToTarget(0.0d, 0.0d, localDir.x, localDir.z);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putDouble("FaceOffset", faceOffsetDeg);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A tag without the key reads as 0, so the controller starts with no offset.
        faceOffsetDeg = tag.getDouble("FaceOffset");
    }

    @Override
    protected boolean drivesParallaxGuns() {
        return true;
    }

    @Override
    protected boolean hasYawAngularDeadzone() {
        return true;
    }

    @Override
    protected double manualRedstoneRpm() {
        if (this.level == null) {
            return 0.0d;
        }

        int left = sideSignal(Direction.WEST);
        int right = sideSignal(Direction.EAST);
        // East adds and west subtracts; for example, east 3 and west 1 give 32 - 1 = 31 RPM.
        return redstoneSignalToRpm(right) - redstoneSignalToRpm(left);
    }

    private int sideSignal(Direction side) {
        BlockPos inputPos = this.worldPosition.relative(side);
        // Uses the stronger of the weak and direct signal that the neighbour sends toward this
        // block; as in the game, the direction points from this block to the neighbour.
        return Math.max(
                this.level.getSignal(inputPos, side),
                this.level.getDirectSignal(inputPos, side));
    }

    // Signal 1 gives a slow 1 RPM; higher signals scale in steps of 16 RPM.
    private static double redstoneSignalToRpm(int signal) {
        // Signal 2 gives 16 RPM and signal 15 gives 224 RPM.
        if (signal <= 0) {
            return 0.0d;
        }
        if (signal == 1) {
            return 1.0d;
        }
        return (signal - 1) * 16.0d;
    }

    @Override
    protected double deadzoneDistanceSqr(Vec3 origin, Vec3 target) {
        // Vertical difference is ignored, so a target straight above or below the origin counts as
        // distance zero.
        double dx = target.x - origin.x;
        double dz = target.z - origin.z;
        return dx * dx + dz * dz;
    }
}
