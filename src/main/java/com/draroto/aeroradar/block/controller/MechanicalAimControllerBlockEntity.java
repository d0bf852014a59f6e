package com.draroto.aeroradar.block.controller;

import com.happysg.radar.compat.vs2.SableUtils;
import com.draroto.aeroradar.CreateAeroRadar;
import com.draroto.aeroradar.aim.SwivelAimMath;
import com.draroto.aeroradar.config.AeroRadarConfigs;
import com.draroto.aeroradar.config.AeroRadarServerConfig;
import com.draroto.aeroradar.link.BallisticProfile;
import com.draroto.aeroradar.link.CbcBallisticsResolver;
import com.draroto.aeroradar.link.CbcFixedMounts;
import com.draroto.aeroradar.link.RadarAutoTargetBridge;
import com.draroto.aeroradar.link.RadarTargeting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.engine_room.flywheel.lib.transform.TransformStack;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity;
import dev.simulated_team.simulated.service.SimConfigService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Base for mechanical aim controllers. Finds a swivel bearing on the controller's axis, drives it
 * through generated rotation toward a radar-tracked target, homes back when there is no target and
 * can optionally steer a pair of parallax cannon mounts. Subclasses supply the firing-arc math and,
 * optionally, an adjustable yaw angular deadzone ({@link #hasYawAngularDeadzone()}).
 */

public abstract class MechanicalAimControllerBlockEntity extends GeneratingKineticBlockEntity {

    /** Runtime calibration: yaw sign. */
    private double sign = -1.0;
    /** Trim offset (deg). */
    private double trimDeg = 0.0;
    /** Mechanical arc endpoints (degrees). */
    private double minDeg = 0.0;
    private double maxDeg = 0.0;
    /** Adjustable allowed yaw band. Max <= min disables it. */
    private double yawDeadzoneMinDeg = 0.0;
    private double yawDeadzoneMaxDeg = 0.0;
    /** Yaw error tolerance (deg). */
    private double tolDeg = 0.25;
    /** Offset (blocks) from this controller to the cannon's rotation pivot, or null to use the bearing's center. */
    @Nullable
    private BlockPos pivotOffset = null;
    /** Optional linked tracking radar. null = no radar, the controller just homes. */
    @Nullable
    private BlockPos linkedRadarPos = null;
    /** Optional linked muzzle anchor used as the projectile origin. */
    @Nullable
    private BlockPos linkedMuzzlePos = null;
    @Nullable
    private Direction linkedMuzzleFace = null;
    /** Optional pair of cannon mounts that get their own parallax yaw correction. null = not linked. */
    @Nullable
    private BlockPos parallaxGunA = null;
    @Nullable
    private BlockPos parallaxGunB = null;

    // --- internal loop state ---
    private float generatedSpeed = 0.0f;
    /** Cached nearby swivel bearing (rebuilt only if missing/invalid). */
    @Nullable
    private BlockPos cachedBearingPos = null;

    /** Smoothed commanded RPM. */
    private double smoothedRpm = 0.0;
    /** EMA-smoothed bearing-frame setpoint, so stepped desired-angle jumps become gradual ramps. */
    private double smoothedDesired = Double.NaN;
    /** Feed-forward velocity state (previous desired bearing / measured current). */
    private double prevDesired = Double.NaN;
    private double prevCurrent = Double.NaN;
    /** Bearing angle the controller homes back to when it has no target. NaN = not yet set. */
    private double returnAngleDeg = Double.NaN;
    /** True while the previous tick was actively tracking a radar target (homing edge detect). */
    private boolean wasTrackingTarget = false;
    /** True while the manual redstone drive was active on the previous tick. */
    private boolean wasManualRedstone = false;
    /** Bearing whose locking setting was switched to LOCKED_DEFAULT for the manual drive, and its original value. */
    @Nullable
    private BlockPos manuallyUnlockedBearingPos = null;
    private int manualOriginalBearingLockValue = -1;
    /** Last clear direction of the input shaft power. */
    private double lastInputSign = 1.0;
    /** Learned polarity applied to the commanded speed. */
    private double driveSign = -1.0;
    /** Command applied on the previous tick (sign reference for the correlation vote). */
    private float lastCommanded = 0.0f;
    /** Latched once the drive polarity has been measured. */
    private boolean driveSignLocked = false;
    /** Polarity currently being voted on. */
    private double candidateSign = -1.0;
    private int signVotes = 0;
    private static final int DRIVE_SIGN_LOCK_VOTES = 5;
    /** A polarity measurement only counts if it saw this much angle motion. */
    private static final double DRIVE_SIGN_DECISIVE_DEG = 2.0;
    /** Hysteresis state: true while the target is inside the deadzone. */
    private boolean inDeadzone = false;
    private static final double DEADZONE_EXIT_FACTOR = 1.15;

    // --- diagnostics for the wrench status readout ---
    private String lastLoopState = "not ticked yet";
    private double lastDesiredDeg = Double.NaN;
    private double lastErrDeg = Double.NaN;
    /** Cached ballistics, rebuilt only when the mount signature changes. */
    @Nullable
    private BallisticProfile lastBallisticProfile = null;
    @Nullable
    private String lastBallisticsMountSignature = null;
    @Nullable
    private Vec3 lastLoopTarget = null;
    /** Largest last error (deg) at which the face offset is evaluated as steady. */
    private static final double FACE_MEASURE_MAX_ERR_DEG = 5.0;
    /** Horizontal distance (blocks) from the radar beyond which the pivot falls back to the radar center. */
    private static final double SUBLEVEL_ANCHOR_THRESHOLD = 4096.0;

    protected MechanicalAimControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Optional: does this controller drive a parallax cannon pair? ({@link #setParallaxGuns}) */
    protected boolean drivesParallaxGuns() {
        return false;
    }

    // ---------- subclass contract ----------

    /**
     * Aim angle (degrees) that points the cannon at {@code localDir}, the carrier-local direction
     * from the aim origin to the target. The yaw sign/trim is applied afterward.
     */
    protected abstract double desiredAimAngleDeg(Vec3 localDir);

    /** Point the firing arc is measured from. Defaults to the projectile origin. */
    protected Vec3 aimAngleOrigin(Vec3 pivotOrigin, Vec3 projectileOrigin) {
        return projectileOrigin;
    }

    /** Maps a world direction into the frame of the sub-level carrying this controller, if any. */
    protected Vec3 toCarrierLocalDir(Vec3 worldDir) {
        // Off a sub-level, or without a level, directions stay in world space.
        if (level == null) return worldDir;
        SubLevelAccess ship = SableUtils.getShipManagingPos(level, worldPosition);
        return ship == null ? worldDir : SableUtils.getShipVecDirectionTransform(worldDir, ship);
    }

    /**
     * Yaw correction (degrees) subtracted from the aim angle for the current forward yaw. The default
     * applies no correction.
     */
    protected double forwardFaceOffsetDeg(double forwardYawDeg, Vec3 yawAxis, Vec3 muzzleWorld, boolean steady) {
        return 0.0;
    }

    /** Optional driver-specific speed for manual redstone drive; 0 means no manual override. */
    protected double manualRedstoneRpm() {
        return 0.0;
    }

    /** True while this controller is actively commanding the given bearing with redstone input. */
    public boolean isManualRedstoneDriving(BlockPos bearingPos) {
        // Reflects the previous tick's state, and is true only for the bearing currently cached.
        return wasManualRedstone && bearingPos.equals(cachedBearingPos);
    }

    /** Optional adjustable yaw-angle band. Default false = none. */
    protected boolean hasYawAngularDeadzone() {
        return false;
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        // Only controllers with a yaw band get the two scroll inputs.
        if (!hasYawAngularDeadzone()) return;

        ScrollValueBehaviour lower = new NamedScrollValueBehaviour(Component.translatable(
                "block.create_aero_radar.mechanical_yaw_controller.yaw_deadzone_lower"),
                this, new YawDeadzoneValueBox(true), "YawDeadzoneLower", "yaw_deadzone_lower", 1, 0, 180)
                .between(0, 180)
                .withFormatter(value -> value + "\u00b0")
                .withCallback(value -> {
                    yawDeadzoneMinDeg = value;
                    setChanged();
                    notifyUpdate();
                });
        lower.value = (int) Math.round(SwivelAimMath.wrap360(yawDeadzoneMinDeg));
        behaviours.add(lower);

        ScrollValueBehaviour upper = new NamedScrollValueBehaviour(Component.translatable(
                "block.create_aero_radar.mechanical_yaw_controller.yaw_deadzone_upper"),
                this, new YawDeadzoneValueBox(false), "YawDeadzoneUpper", "yaw_deadzone_upper", 2, 180, 360)
                .between(180, 360)
                .withFormatter(value -> value + "\u00b0")
                .withCallback(value -> {
                    yawDeadzoneMaxDeg = value;
                    setChanged();
                    notifyUpdate();
                });
        // The upper value is held at 180 or more, because the default field value of 0 lies below
        // its 180 to 360 range.
        upper.value = Math.max(180, (int) Math.round(SwivelAimMath.wrap360(yawDeadzoneMaxDeg)));
        behaviours.add(upper);
    }

    // ---------- ticking ----------

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide()) return;

        var cfg = AeroRadarConfigs.server();
        SwivelBearingBlockEntity bearing = findAdjacentBearing();

        // Input shaft power sets the max RPM, capped to the bearing's own configured max swivel speed.
        double power = availablePower();
        double powerRpm = Math.abs(power);
        double bearingMaxRpm = SimConfigService.INSTANCE.server().blocks.maxSwivelBearingSpeed.getF();
        // A configured maximum of zero or less means no cap.
        if (bearingMaxRpm > 0) powerRpm = Math.min(powerRpm, bearingMaxRpm);
        // Remember the last clear input direction so it survives a stopped shaft.
        if (power > 1.0) lastInputSign = 1.0;
        else if (power < -1.0) lastInputSign = -1.0;
        double inputSign = lastInputSign;

        // Pivot: the bearing-derived pivot, or this block's center without a bearing; the projectile
        // origin is the linked muzzle when available.
        Vec3 pivotOrigin = (bearing == null) ? worldPosition.getCenter() : aimPivot(bearing);
        Vec3 projectileOrigin = projectileOrigin(pivotOrigin);
        BallisticProfile ballisticProfile = cachedBallistics(projectileOrigin, cfg);
        Vec3 aimOrigin = aimAngleOrigin(pivotOrigin, projectileOrigin);

        RadarAutoTargetBridge.ensureAutoTarget(level, linkedRadarPos, this, pivotOrigin, projectileOrigin,
                linkedMuzzlePos, parallaxGunA, parallaxGunB);
        Vec3 target = (linkedRadarPos != null)
                ? RadarTargeting.bestTrackPosition(level, linkedRadarPos, projectileOrigin, linkedMuzzlePos,
                        ballisticProfile)
                : null;
        // The deadzone state updates only while a target exists. With no target it keeps its last
        // value.
        boolean targetInDeadzone = target != null && isInsideDeadzone(aimOrigin, target, cfg);

        // Periodic diagnostics (debug log level only).
        if (level.getGameTime() % 20 == 0 && CreateAeroRadar.getLogger().isDebugEnabled()) {
            CreateAeroRadar.getLogger().debug(
                    "[AeroRadar] {} axis={} bearing={} (axis-matched) powerRpm={} linkedRadar={} target={}",
                    worldPosition, getBlockState().getValue(RotatedPillarKineticBlock.AXIS),
                    cachedBearingPos, powerRpm, linkedRadarPos, target);
            if (target == null && linkedRadarPos != null) {
                CreateAeroRadar.getLogger().debug("[AeroRadar]   {}", RadarTargeting.debugStatus(level, linkedRadarPos));
            }
        }

        double manualRpm = manualRedstoneRpm();
        if (manualRpm != 0.0 && bearing != null) {
            unlockBearingWhileManual(bearing);
            // Each manual tick moves the return angle to wherever the manual drive has put the
            // bearing. Homing afterwards therefore stays there.
            returnAngleDeg = SwivelAimMath.wrap360(bearing.getTargetAngleDegrees());
            wasTrackingTarget = false;
            wasManualRedstone = true;
            lastLoopState = "manual redstone";
            lastLoopTarget = target;
            lastDesiredDeg = Double.NaN;
            lastErrDeg = Double.NaN;
            driveParallaxGuns(null, cfg);
            prevDesired = Double.NaN; prevCurrent = Double.NaN;
            // Starting the smoothed speed at the manual RPM means the command ramps down from that
            // speed, rather than from zero, once manual drive ends.
            smoothedDesired = Double.NaN; smoothedRpm = manualRpm;
            float cmd = (float) (driveSign * manualRpm);
            commandSpeed(cmd);
            lastCommanded = cmd;
            return;
        }
        // Runs once on the tick that manual drive stops. It puts the bearing's lock back and
        // resets the loop so aiming restarts from the bearing's current target angle.
        if (wasManualRedstone) {
            wasManualRedstone = false;
            restoreManualBearingLock();
            if (bearing != null) returnAngleDeg = SwivelAimMath.wrap360(bearing.getTargetAngleDegrees());
            wasTrackingTarget = false;
            prevDesired = Double.NaN; prevCurrent = Double.NaN; smoothedDesired = Double.NaN;
        }

        // Holding ramps speed toward zero at the fast rate instead of stopping at once.
        if (bearing == null || powerRpm <= 0 || targetInDeadzone) {
            lastLoopState = bearing == null ? "holding: no bearing"
                    : (powerRpm <= 0 ? "holding: no input power" : "holding: target in deadzone");
            lastLoopTarget = target;
            lastDesiredDeg = Double.NaN; lastErrDeg = Double.NaN;
            driveParallaxGuns(null, cfg);
            prevDesired = Double.NaN; prevCurrent = Double.NaN; smoothedDesired = Double.NaN;
            // Example with fast rate 0.5: 8, 4, 2, 1, ... RPM. Below 0.05 it snaps to exactly 0,
            // because commandSpeed ignores changes under 0.01 and would otherwise never send a
            // true zero.
            smoothedRpm += cfg.speedSmoothingFast.getF() * (0.0 - smoothedRpm);
            if (Math.abs(smoothedRpm) < 0.05) smoothedRpm = 0.0;
            float cmd = (float) (driveSign * smoothedRpm);
            commandSpeed(cmd);
            lastCommanded = cmd;
            return;
        }

        // The bearing's target angle serves as the measured position throughout the loop.
        double current = bearing.getTargetAngleDegrees();

        final boolean homing = target == null;
        double rawDesired;
        if (homing) {
            // No target: home back to the saved return angle (or hold the current one).
            driveParallaxGuns(null, cfg);
            rawDesired = SwivelAimMath.clampToArc(
                    Double.isNaN(returnAngleDeg) ? SwivelAimMath.wrap360(current) : returnAngleDeg,
                    minDeg, maxDeg);
        } else {
            // The return angle is captured only on the first tracking tick, so it remembers where
            // the bearing was before aiming began.
            if (!wasTrackingTarget) {
                returnAngleDeg = SwivelAimMath.wrap360(current);
            }

            Vec3 localDirToTarget = toCarrierLocalDir(target.subtract(aimOrigin));

            double aimAngle = desiredAimAngleDeg(localDirToTarget);
            driveParallaxGuns(target, cfg);

            // Apply the forward face-offset correction in aim degrees, then map into the bearing frame.
            double signEff = sign * inputSign;
            // The face offset counts as steady only if the previous tick aimed and ended within 5
            // degrees.
            boolean faceMeasureSteady = !Double.isNaN(lastErrDeg)
                    && Math.abs(lastErrDeg) <= FACE_MEASURE_MAX_ERR_DEG;
            // The bearing angle converted back into the aim frame, which is the inverse of
            // toBearingFrame.
            double forwardYawDeg = SwivelAimMath.wrap360(current * signEff - trimDeg);
            aimAngle = SwivelAimMath.wrap360(
                    aimAngle - forwardFaceOffsetDeg(forwardYawDeg, pivotOrigin, projectileOrigin, faceMeasureSteady));
            double unclampedDesired = SwivelAimMath.toBearingFrame(aimAngle, signEff, trimDeg);
            double clampedDesired = SwivelAimMath.clampToArc(unclampedDesired, minDeg, maxDeg);
            // A target outside the allowed yaw band, or beyond the arc limits, is handed back to
            // the auto-targeting bridge and the controller holds. Without a yaw band both checks
            // are false, and the target is tracked at the clamped arc edge.
            if (isInYawAngularDeadzone(unclampedDesired)
                    || isClampedByYawLimits(unclampedDesired, clampedDesired)) {
                RadarAutoTargetBridge.rejectCurrentAutoTarget(level, linkedRadarPos, this);
                lastLoopState = "holding: target in yaw angular deadzone";
                lastLoopTarget = target;
                lastDesiredDeg = Double.NaN; lastErrDeg = Double.NaN;
                driveParallaxGuns(null, cfg);
                prevDesired = Double.NaN; prevCurrent = Double.NaN; smoothedDesired = Double.NaN;
                smoothedRpm += cfg.speedSmoothingFast.getF() * (0.0 - smoothedRpm);
                if (Math.abs(smoothedRpm) < 0.05) smoothedRpm = 0.0;
                float cmdDead = (float) (driveSign * smoothedRpm);
                commandSpeed(cmdDead);
                lastCommanded = cmdDead;
                return;
            }
            rawDesired = clampedDesired;
        }

        // Setpoint EMA: ease stepped desired angles into a gradual ramp.
        if (Double.isNaN(smoothedDesired)) smoothedDesired = rawDesired;
        else smoothedDesired = SwivelAimMath.wrap360(
                smoothedDesired + cfg.setpointSmoothing.getF() * SwivelAimMath.shortestDelta(smoothedDesired, rawDesired));
        final double desired = smoothedDesired;

        // Signed shortest error. For example, current 355 and desired 5 give +10, not -350.
        double err = SwivelAimMath.shortestDelta(SwivelAimMath.wrap360(current), SwivelAimMath.wrap360(desired));
        lastLoopState = homing ? "homing: no target" : "aiming";
        lastLoopTarget = target;
        lastDesiredDeg = desired; lastErrDeg = err;

        // Feed-forward from the setpoint's motion plus proportional closing outside the tolerance.
        double ffDegPerTick = Double.isNaN(prevDesired) ? 0.0
                : SwivelAimMath.shortestDelta(SwivelAimMath.wrap360(prevDesired), SwivelAimMath.wrap360(desired));
        prevDesired = desired;
        double degPerTickPerRpm = cfg.degPerTickPerRpm.getF();
        // Setpoint motion becomes speed. For example, 0.6 degrees per tick at 0.3 degrees per tick
        // per RPM is a 2 RPM feed-forward.
        double ffRpm = ffDegPerTick / degPerTickPerRpm;
        // Inside tolDeg only feed-forward and damping act, so the bearing settles instead of
        // hunting around the setpoint.
        double propRpm = Math.abs(err) <= tolDeg ? 0.0
                : (err * cfg.approachFraction.getF()) / degPerTickPerRpm;
        // Damping: back off in proportion to how much faster the bearing moves than the feed-forward predicts.
        double angleResponse = Double.isNaN(prevCurrent) ? 0.0
                : SwivelAimMath.shortestDelta(SwivelAimMath.wrap360(prevCurrent), SwivelAimMath.wrap360(current));
        // If the bearing turned 3 degrees last tick while the setpoint only moved 1, the excess of
        // 2 degrees per tick is converted to RPM and subtracted, scaled by the damping gain.
        double dampRpm = -cfg.dampingGain.getF() * (angleResponse - ffDegPerTick) / degPerTickPerRpm;
        // The sum is clamped to the input shaft's speed, so the output never exceeds ±powerRpm.
        double rawRpm = Math.max(-powerRpm, Math.min(powerRpm, ffRpm + propRpm + dampRpm));

        // Smoothing blends from the fine rate near the target to the fast rate for large errors;
        // a sign reversal uses at least the reversal smoothing rate.
        double smoothing = cfg.speedSmoothingFine.getF()
                + (cfg.speedSmoothingFast.getF() - cfg.speedSmoothingFine.getF())
                        * Math.min(1.0, Math.abs(err) / cfg.smoothingBlendDeg.getF());
        // Use at least the reversal rate when the new command opposes the current speed, or when
        // the bearing moves away from the error. This way a reversal is not eased in as slowly as
        // a fine correction.
        if ((smoothedRpm * rawRpm) < 0 || (smoothedRpm * err) < 0) smoothing = Math.max(smoothing, cfg.reversalSmoothing.getF());
        smoothedRpm = smoothedRpm + smoothing * (rawRpm - smoothedRpm);
        double cogSpeed = bearing.getExtraKinetics().getSpeed();

        // Learn the drive polarity once by correlating the angle response with the last command;
        // it latches after enough matching votes.
        if (!driveSignLocked && Math.abs(lastCommanded) > 2 && Math.abs(angleResponse) > DRIVE_SIGN_DECISIVE_DEG) {
            double measured = (angleResponse * lastCommanded) > 0 ? 1.0 : -1.0;
            if (measured == candidateSign) {
                signVotes++;
                if (signVotes >= DRIVE_SIGN_LOCK_VOTES) {
                    // setChanged only when the polarity actually flips; the default -1 already
                    // matches the initial candidate.
                    if (driveSign != candidateSign) { driveSign = candidateSign; setChanged(); }
                    driveSignLocked = true;
                }
            } else {
                candidateSign = measured;
                signVotes = 1;
            }
        }

        // Polarity is applied only at output, so smoothedRpm, damping and the votes all stay in
        // the controller's own sign frame.
        float commanded = (float) (driveSign * smoothedRpm);
        lastCommanded = commanded;
        // prevCurrent is only kept along this path. Every holding path resets it, so damping
        // restarts at zero after a hold.
        prevCurrent = current;

        if (level.getGameTime() % 20 == 0 && CreateAeroRadar.getLogger().isDebugEnabled()) {
            CreateAeroRadar.getLogger().debug(
                    "[AeroRadar] AIMING {} desired={} current={} err={} driveSign={}(lock={}) ff={} rpm={} damp={} dCur={} cogSpeed={}",
                    worldPosition, desired, current, err, driveSign, driveSignLocked, ffRpm, smoothedRpm, dampRpm, angleResponse, cogSpeed);
        }
        commandSpeed(commanded);
        wasTrackingTarget = !homing;
        // While homing, the setpoint and feed-forward history are dropped every tick. Homing
        // therefore chases the raw return angle. wasTrackingTarget stays false, so the next
        // acquired target saves a fresh return angle.
        if (homing) { prevDesired = Double.NaN; smoothedDesired = Double.NaN; }
    }

    /**
     * Switches the paired bearing's locking setting to {@code LOCKED_DEFAULT} while manual redstone
     * drives it, remembering the original setting the first time.
     */
    private void unlockBearingWhileManual(SwivelBearingBlockEntity bearing) {
        ScrollValueBehaviour lock = bearing.getBehaviour(ScrollValueBehaviour.TYPE);
        if (lock == null) return;
        int unlockedWhilePowered = SwivelBearingBlockEntity.LockingSetting.LOCKED_DEFAULT.ordinal();
        // The original lock value is captured only once per manual session. Later ticks would
        // otherwise record LOCKED_DEFAULT as the original.
        if (manuallyUnlockedBearingPos == null) {
            manuallyUnlockedBearingPos = bearing.getBlockPos().immutable();
            manualOriginalBearingLockValue = lock.getValue();
        }
        if (lock.getValue() != unlockedWhilePowered) lock.setValue(unlockedWhilePowered);
    }

    /** Put the bearing's own locking setting back as it was before the manual drive. */
    private void restoreManualBearingLock() {
        // A value of -1 means no original lock was recorded.
        if (level == null || manuallyUnlockedBearingPos == null || manualOriginalBearingLockValue < 0) {
            manuallyUnlockedBearingPos = null;
            manualOriginalBearingLockValue = -1;
            return;
        }
        if (level.getBlockEntity(manuallyUnlockedBearingPos) instanceof SwivelBearingBlockEntity bearing) {
            ScrollValueBehaviour lock = bearing.getBehaviour(ScrollValueBehaviour.TYPE);
            // Restores only if the lock is still LOCKED_DEFAULT, so a setting changed during
            // manual drive is kept. A missing bearing just drops the saved state.
            if (lock != null && lock.getValue() == SwivelBearingBlockEntity.LockingSetting.LOCKED_DEFAULT.ordinal()) {
                lock.setValue(manualOriginalBearingLockValue);
            }
        }
        manuallyUnlockedBearingPos = null;
        manualOriginalBearingLockValue = -1;
    }

    private boolean isInYawAngularDeadzone(double desiredBearingDeg) {
        return isInYawAngularDeadzone(desiredBearingDeg, returnAngleDeg);
    }

    private boolean isInYawAngularDeadzone(double desiredBearingDeg, double referenceAngleDeg) {
        // Without a return angle there is nothing to measure against, so nothing is blocked.
        if (!hasYawAngularDeadzone() || Double.isNaN(referenceAngleDeg)) return false;
        double lo = SwivelAimMath.wrap360(yawDeadzoneMinDeg);
        double hi = yawDeadzoneMaxDeg == 360.0 ? 360.0 : SwivelAimMath.wrap360(yawDeadzoneMaxDeg);
        // The defaults (0, 0) and any band with its max at or below its min disable the check.
        if (hi <= lo) return false; // Disabled, or a reversed band.

        // The band is measured relative to the reference (return) angle, centred on 180.
        double visualAngle = SwivelAimMath.wrap360(desiredBearingDeg - referenceAngleDeg + 180.0);
        return visualAngle < lo || visualAngle > hi;
    }

    /**
     * Whether an auto-target candidate would fall outside this controller's allowed yaw band or be
     * clamped by its arc limits.
     */
    public boolean isAutoTargetCandidateBlocked(Vec3 pivotOrigin, Vec3 projectileOrigin, Vec3 target) {
        // Only controllers with a yaw band ever block candidates.
        if (!hasYawAngularDeadzone()) return false;
        double referenceAngle = returnAngleDeg;
        // Before any return angle exists, the bearing's current target angle serves as the
        // reference.
        if (Double.isNaN(referenceAngle)) {
            SwivelBearingBlockEntity bearing = findAdjacentBearing();
            if (bearing == null) return false;
            referenceAngle = SwivelAimMath.wrap360(bearing.getTargetAngleDegrees());
        }
        Vec3 aimOrigin = aimAngleOrigin(pivotOrigin, projectileOrigin);
        Vec3 localDirToTarget = toCarrierLocalDir(target.subtract(aimOrigin));
        double aimAngle = desiredAimAngleDeg(localDirToTarget);
        // Same mapping as in tick, but without the forward face-offset correction. It uses the
        // last clear input direction.
        double desired = SwivelAimMath.toBearingFrame(aimAngle, sign * lastInputSign, trimDeg);
        double clamped = SwivelAimMath.clampToArc(desired, minDeg, maxDeg);
        return isInYawAngularDeadzone(desired, referenceAngle) || isClampedByYawLimits(desired, clamped);
    }

    private boolean isClampedByYawLimits(double desiredDeg, double clampedDeg) {
        // Any clamp larger than 0.001 degrees counts as hitting the arc limit.
        return hasYawAngularDeadzone()
                && Math.abs(SwivelAimMath.shortestDelta(SwivelAimMath.wrap360(desiredDeg), SwivelAimMath.wrap360(clampedDeg))) > 0.001;
    }

    /**
     * The aim pivot. Falls back to the linked radar's world center when the pivot is not in the world
     * frame or lies too far from the radar horizontally.
     */
    protected Vec3 aimPivot(SwivelBearingBlockEntity bearing) {
        Vec3 pivot = pivotWorld(bearing);
        if (level != null && linkedRadarPos != null) {
            double dx = pivot.x - (linkedRadarPos.getX() + 0.5);
            double dz = pivot.z - (linkedRadarPos.getZ() + 0.5);
            // Outside the world frame, or far from the radar horizontally, the radar's center
            // becomes the pivot.
            if (!RadarTargeting.isWorldFrame(level, pivot)
                    || dx * dx + dz * dz > SUBLEVEL_ANCHOR_THRESHOLD * SUBLEVEL_ANCHOR_THRESHOLD) {
                return RadarTargeting.blockWorldCenter(level, linkedRadarPos);
            }
        }
        return pivot;
    }

    /** This controller's center plus the configured pivot offset, or the bearing's center without one. */
    protected Vec3 pivotWorld(SwivelBearingBlockEntity bearing) {
        if (pivotOffset != null) {
            return worldPosition.getCenter().add(pivotOffset.getX(), pivotOffset.getY(), pivotOffset.getZ());
        }
        return bearing.getBlockPos().getCenter();
    }

    /** The linked muzzle in world space when available; otherwise the given pivot. */
    protected Vec3 projectileOrigin(Vec3 fallbackPivot) {
        if (level == null || linkedMuzzlePos == null) return fallbackPivot;
        Vec3 world = SableUtils.getWorldVec(level, linkedMuzzlePos.getCenter());
        return RadarTargeting.isWorldFrame(level, world) ? world : fallbackPivot;
    }

    /**
     * Target dead zone with hysteresis: once inside, the target must move beyond 15% past the
     * deadzone radius to count as outside again.
     */
    private boolean isInsideDeadzone(Vec3 origin, Vec3 target, AeroRadarServerConfig cfg) {
        double deadzone = cfg.controllerDeadzone.getF();
        // A zero or negative deadzone disables it and clears the hysteresis state.
        if (deadzone <= 0) { inDeadzone = false; return false; }
        // Hysteresis example: with a 10 block deadzone, a target enters under 10 blocks and leaves
        // only beyond 11.5.
        double radius = inDeadzone ? deadzone * DEADZONE_EXIT_FACTOR : deadzone;
        inDeadzone = deadzoneDistanceSqr(origin, target) < radius * radius;
        return inDeadzone;
    }

    /** Squared distance the deadzone gates. Defaults to the straight-line world distance. */
    protected double deadzoneDistanceSqr(Vec3 origin, Vec3 target) {
        return origin.distanceToSqr(target);
    }

    /**
     * Applies each linked parallel cannon mount's yaw correction toward {@code target} and lets them
     * fire, or resets them and stops firing when there is no target, they are outside the world frame,
     * or either correction exceeds the configured half cone.
     */
    private void driveParallaxGuns(@Nullable Vec3 target, AeroRadarServerConfig cfg) {
        // With the pair disabled or incomplete, firing stops but existing yaw adjustments are left
        // unchanged.
        if (!drivesParallaxGuns() || level == null || !cfg.parallaxGuns.get()
                || parallaxGunA == null || parallaxGunB == null) {
            setParallaxGunsFiring(false);
            return;
        }
        if (target == null) {
            // No target: reset both yaw adjustments and stop firing.
            CbcFixedMounts.setYawAdjustment(level, parallaxGunA, 0);
            CbcFixedMounts.setYawAdjustment(level, parallaxGunB, 0);
            setParallaxGunsFiring(false);
            return;
        }

        Vec3 worldA = SableUtils.getWorldVec(level, parallaxGunA.getCenter());
        Vec3 worldB = SableUtils.getWorldVec(level, parallaxGunB.getCenter());
        if (!RadarTargeting.isWorldFrame(level, worldA) || !RadarTargeting.isWorldFrame(level, worldB)) {
            CbcFixedMounts.setYawAdjustment(level, parallaxGunA, 0);
            CbcFixedMounts.setYawAdjustment(level, parallaxGunB, 0);
            setParallaxGunsFiring(false);
            return;
        }

        // Reference yaw measured from the midpoint of the pair.
        Vec3 midpoint = worldA.add(worldB).scale(0.5);
        double mainYaw = SwivelAimMath.yawDegToTarget(midpoint.x, midpoint.z, target.x, target.z);

        // Scale the yaw correction by the horizontal share of the distance to the target.
        double dx = target.x - midpoint.x;
        double dz = target.z - midpoint.z;
        double horizontalToTarget = Math.sqrt(dx * dx + dz * dz);
        double slantToTarget = target.distanceTo(midpoint);
        // Example: a target 40 blocks away horizontally and 30 up gives a slant of 50 and a scale
        // of 0.8. Corrections shrink as the shot steepens, and they become 0 when the target sits
        // on the midpoint.
        double elevationScale = slantToTarget < 1e-6 ? 0.0 : horizontalToTarget / slantToTarget;

        double correctionA = parallaxCorrection(mainYaw, worldA, target, cfg) * elevationScale;
        double correctionB = parallaxCorrection(mainYaw, worldB, target, cfg) * elevationScale;

        // Both guns stop together whenever either correction is out of bounds.
        double halfCone = cfg.parallaxHalfCone.getF();
        // The cone is checked after scaling. One out-of-range gun zeros and stops both.
        if (Math.abs(correctionA) > halfCone || Math.abs(correctionB) > halfCone) {
            CbcFixedMounts.setYawAdjustment(level, parallaxGunA, 0);
            CbcFixedMounts.setYawAdjustment(level, parallaxGunB, 0);
            setParallaxGunsFiring(false);
            return;
        }
        CbcFixedMounts.setYawAdjustment(level, parallaxGunA, correctionA);
        CbcFixedMounts.setYawAdjustment(level, parallaxGunB, correctionB);
        setParallaxGunsFiring(true);
    }

    /** Starts/stops both parallel guns together. */
    private void setParallaxGunsFiring(boolean firing) {
        if (level == null || parallaxGunA == null || parallaxGunB == null) return;
        CbcFixedMounts.setFiring(level, parallaxGunA, firing);
        CbcFixedMounts.setFiring(level, parallaxGunB, firing);
    }

    /** One gun's yaw correction: the signed difference between its yaw to the target and the reference yaw. */
    private static double parallaxCorrection(double mainYaw, Vec3 gun, Vec3 target, AeroRadarServerConfig cfg) {
        double gunYaw = SwivelAimMath.yawDegToTarget(gun.x, gun.z, target.x, target.z);
        // The config sign sets which way a positive correction turns the mount.
        return cfg.parallaxYawSign.getF() * SwivelAimMath.shortestDelta(gunYaw, mainYaw);
    }

    /**
     * Speed with the largest magnitude among kinetic neighbours on this controller's axis that have a
     * shaft facing it (0 if unpowered). Swivel bearings are not counted.
     */
    protected double availablePower() {
        if (level == null) return 0;
        Direction.Axis axis = getBlockState().getValue(RotatedPillarKineticBlock.AXIS);
        double best = 0;
        // Only the two neighbours along the controller's axis are checked. Each must expose a
        // shaft back toward this block (d.getOpposite()). The signed speed with the larger
        // magnitude wins, and on a tie the first found is kept.
        for (Direction d : Direction.values()) {
            if (d.getAxis() != axis) continue;
            BlockPos neighbourPos = worldPosition.relative(d);
            BlockEntity be = level.getBlockEntity(neighbourPos);
            // The paired bearing is not a power source.
            if (be instanceof SwivelBearingBlockEntity) continue;
            if (be instanceof KineticBlockEntity kbe) {
                BlockState neighbour = kbe.getBlockState();
                if (neighbour.getBlock() instanceof IRotate rotate
                        && rotate.hasShaftTowards(level, neighbourPos, neighbour, d.getOpposite())
                        && Math.abs(kbe.getSpeed()) > Math.abs(best)) best = kbe.getSpeed();
            }
        }
        return best;
    }

    // ---------- virtual drive ----------

    private void commandSpeed(float value) {
        // Changes under 0.01 RPM are dropped, so updateGeneratedRotation does not run every tick
        // for noise.
        if (Math.abs(value - generatedSpeed) < 0.01f) return;
        generatedSpeed = value;
        updateGeneratedRotation();
    }

    public float getGeneratedSpeed() { return generatedSpeed; }

    @Override
    public float calculateAddedStressCapacity() {
        // Fixed stress capacity, independent of the commanded speed.
        return 256f;
    }

    // ---------- discovery ----------

    /**
     * The nearest swivel bearing within 3 blocks whose rotation axis matches this controller's axis.
     * The found position is cached.
     */
    @Nullable
    protected SwivelBearingBlockEntity findAdjacentBearing() {
        if (level == null) return null;
        Direction.Axis myAxis = getBlockState().getValue(RotatedPillarKineticBlock.AXIS);
        // The cached bearing is reused only while it is still a swivel bearing on the same axis.
        // Otherwise the 7×7×7 cube (343 positions) is rescanned.
        if (cachedBearingPos != null && level.getBlockEntity(cachedBearingPos) instanceof SwivelBearingBlockEntity cached
                && bearingAxis(cached) == myAxis) {
            return cached;
        }
        cachedBearingPos = null;
        int r = 3;
        SwivelBearingBlockEntity nearest = null;
        double bestDistSqr = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(worldPosition.offset(-r, -r, -r), worldPosition.offset(r, r, r))) {
            if (p.equals(worldPosition)) continue;
            if (!(level.getBlockEntity(p) instanceof SwivelBearingBlockEntity sb)) continue;
            if (bearingAxis(sb) != myAxis) continue; // wrong axis
            double d = worldPosition.distSqr(p);
            // The nearest bearing by squared distance wins; a tie keeps the first scanned. The
            // position is copied with immutable() because betweenClosed reuses one mutable
            // position.
            if (d < bestDistSqr) { bestDistSqr = d; nearest = sb; cachedBearingPos = p.immutable(); }
        }
        return nearest;
    }

    @Nullable
    private Direction.Axis bearingAxis(SwivelBearingBlockEntity bearing) {
        BlockState state = bearing.getBlockState();
        return state.getBlock() instanceof IRotate rotate ? rotate.getRotationAxis(state) : null;
    }

    // ---------- wrench debug readout ----------

    public List<Component> statusReport() {
        List<Component> lines = new ArrayList<>();
        SwivelBearingBlockEntity bearing = findAdjacentBearing();
        if (bearing != null) {
            BlockPos p = bearing.getBlockPos();
            lines.add(Component.translatable("item.create_aero_radar.radar_link.status_bearing",
                            p.getX(), p.getY(), p.getZ())
                    .withStyle(ChatFormatting.GREEN));
            if (!bearing.isAssembled()) {
                lines.add(Component.translatable("item.create_aero_radar.radar_link.status_bearing_unassembled")
                        .withStyle(ChatFormatting.RED));
            }
            lines.add(Component.translatable("item.create_aero_radar.radar_link.status_drive",
                            String.format("%.1f", generatedSpeed),
                            String.format("%.1f", bearing.getExtraKinetics().getSpeed()),
                            String.format("%.1f", SwivelAimMath.wrap360(bearing.getTargetAngleDegrees())))
                    .withStyle(ChatFormatting.GRAY));
            // Report missing or paused sub-level physics.
            if (level != null) {
                SubLevelPhysicsSystem physics = SubLevelPhysicsSystem.get(level);
                if (physics == null || physics.getPaused()) {
                    lines.add(Component.translatable("item.create_aero_radar.radar_link.status_physics_paused")
                            .withStyle(ChatFormatting.RED));
                }
            }
        } else {
            lines.add(Component.translatable("item.create_aero_radar.radar_link.status_no_bearing")
                    .withStyle(ChatFormatting.RED));
        }
        lines.add(Component.translatable("item.create_aero_radar.radar_link.status_loop",
                        lastLoopState,
                        Double.isNaN(lastDesiredDeg) ? "-" : String.format("%.1f", lastDesiredDeg),
                        Double.isNaN(lastErrDeg) ? "-" : String.format("%.1f", lastErrDeg),
                        lastLoopTarget == null ? "none"
                                : String.format("%.0f, %.0f, %.0f", lastLoopTarget.x, lastLoopTarget.y, lastLoopTarget.z))
                .withStyle(ChatFormatting.GRAY));
        // Ballistics source: the resolved cannon profile, or the configured projectile speed.
        if (lastBallisticProfile != null) {
            lines.add(Component.translatable("item.create_aero_radar.radar_link.status_ballistics_cbc",
                            String.format("%.2f", lastBallisticProfile.speed()), lastBallisticProfile.barrelLength(),
                            String.format("%.4f", lastBallisticProfile.gravity()),
                            String.format("%.5f", lastBallisticProfile.drag()), lastBallisticProfile.source())
                    .withStyle(ChatFormatting.GREEN));
        } else {
            lines.add(Component.translatable("item.create_aero_radar.radar_link.status_ballistics_config",
                            String.format("%.2f", AeroRadarConfigs.server().projectileSpeed.getF()))
                    .withStyle(ChatFormatting.YELLOW));
        }
        double power = availablePower();
        if (power != 0) {
            lines.add(Component.translatable("item.create_aero_radar.radar_link.status_power",
                            String.format("%.0f", Math.abs(power)))
                    .withStyle(ChatFormatting.GREEN));
        } else {
            lines.add(Component.translatable("item.create_aero_radar.radar_link.status_no_power")
                    .withStyle(ChatFormatting.RED));
        }
        if (linkedRadarPos == null) {
            lines.add(Component.translatable("item.create_aero_radar.radar_link.status_no_radar_linked")
                    .withStyle(ChatFormatting.RED));
        } else if (level != null) {
            Vec3 origin = projectileOrigin(bearing == null ? worldPosition.getCenter() : aimPivot(bearing));
            // The status readout also refreshes the ballistics cache.
            BallisticProfile ballisticProfile = cachedBallistics(origin, AeroRadarConfigs.server());
            Vec3 target = RadarTargeting.bestTrackPosition(level, linkedRadarPos, origin, linkedMuzzlePos, ballisticProfile);
            double deadzone = AeroRadarConfigs.server().controllerDeadzone.getF();
            if (target == null) {
                if (RadarTargeting.isOwnStructureSelected(level, linkedRadarPos, linkedMuzzlePos)) {
                    lines.add(Component.translatable("item.create_aero_radar.radar_link.status_target_self")
                            .withStyle(ChatFormatting.RED));
                } else {
                    lines.add(Component.translatable("item.create_aero_radar.radar_link.status_no_target")
                            .withStyle(ChatFormatting.YELLOW));
                }
            } else if (deadzone > 0 && deadzoneDistanceSqr(origin, target) < deadzone * deadzone) {
                lines.add(Component.translatable("item.create_aero_radar.radar_link.status_target_deadzone",
                                (int) deadzone)
                        .withStyle(ChatFormatting.YELLOW));
            } else {
                lines.add(Component.translatable("item.create_aero_radar.radar_link.status_target",
                                (int) Math.round(target.x), (int) Math.round(target.y), (int) Math.round(target.z))
                        .withStyle(ChatFormatting.GREEN));
            }
            lines.add(Component.translatable("item.create_aero_radar.radar_link.status_frame",
                            RadarTargeting.frameDebug(level, linkedRadarPos))
                    .withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /** Ballistic profile, re-resolved only when the mount signature changes. */
    @Nullable
    private BallisticProfile cachedBallistics(Vec3 projectileOrigin, AeroRadarServerConfig cfg) {
        String signature = ballisticsMountSignature(projectileOrigin);
        if (!signature.equals(lastBallisticsMountSignature)) {
            lastBallisticsMountSignature = signature;
            // A profile is resolved only when some mount has a cannon. The signature contains "=1"
            // only when one of the three flags is set, because "=" appears only before a flag.
            lastBallisticProfile = signature.contains("=1") ? resolveBallistics(projectileOrigin, cfg) : null;
        }
        return lastBallisticProfile;
    }

    private String ballisticsMountSignature(Vec3 projectileOrigin) {
        boolean gunA = CbcBallisticsResolver.hasMountedCannon(level, parallaxGunA, projectileOrigin);
        boolean gunB = CbcBallisticsResolver.hasMountedCannon(level, parallaxGunB, projectileOrigin);
        boolean muzzle = CbcBallisticsResolver.hasMountedCannon(level, linkedMuzzlePos, projectileOrigin);
        // Positions and mounted-cannon flags of both guns and the muzzle.
        return posKey(parallaxGunA) + "=" + bit(gunA) + ";A2:"
                + posKey(parallaxGunB) + "=" + bit(gunB) + ";M:"
                + posKey(linkedMuzzlePos) + "=" + bit(muzzle);
    }

    private static String posKey(@Nullable BlockPos pos) {
        return pos == null ? "none" : pos.asLong() + "";
    }

    private static char bit(boolean value) {
        return value ? '1' : '0';
    }

    /** Drop the cached ballistics resolution. */
    private void invalidateBallisticsCache() {
        lastBallisticsMountSignature = null;
        lastBallisticProfile = null;
    }

    @Nullable
    private BallisticProfile resolveBallistics(Vec3 projectileOrigin, AeroRadarServerConfig cfg) {
        // Priority is gun A, then gun B, then the muzzle; the first non-null profile wins.
        BallisticProfile profile = CbcBallisticsResolver.resolve(
                level, parallaxGunA, projectileOrigin, cfg);
        if (profile != null) return profile;
        profile = CbcBallisticsResolver.resolve(level, parallaxGunB, projectileOrigin, cfg);
        if (profile != null) return profile;
        return CbcBallisticsResolver.resolve(level, linkedMuzzlePos, projectileOrigin, cfg);
    }

    /** Wrench dump of the ballistic profile and the ammo scans of both parallax guns. */
    public List<Component> ballisticsDebugReport() {
        List<Component> lines = new ArrayList<>();
        AeroRadarServerConfig cfg = AeroRadarConfigs.server();
        SwivelBearingBlockEntity bearing = findAdjacentBearing();
        Vec3 origin = projectileOrigin(bearing == null ? worldPosition.getCenter() : aimPivot(bearing));
        BallisticProfile profile = cachedBallistics(origin, cfg);
        if (profile == null) {
            lines.add(Component.translatable("item.create_aero_radar.ballistics_debug.no_profile",
                            parallaxGunA == null ? "none" : formatBlockPos(parallaxGunA),
                            parallaxGunB == null ? "none" : formatBlockPos(parallaxGunB),
                            linkedMuzzlePos == null ? "none" : formatBlockPos(linkedMuzzlePos))
                    .withStyle(ChatFormatting.RED));
            lines.add(Component.translatable("item.create_aero_radar.ballistics_debug.config_fallback",
                            String.format("%.2f", cfg.projectileSpeed.getF()))
                    .withStyle(ChatFormatting.YELLOW));
            return lines;
        }
        lines.add(Component.translatable("item.create_aero_radar.ballistics_debug.profile",
                        profile.source(), String.format("%.2f", profile.speed()), profile.barrelLength())
                .withStyle(ChatFormatting.GREEN));
        lines.add(Component.translatable("item.create_aero_radar.ballistics_debug.forces",
                        String.format("%.4f", profile.gravity()),
                        String.format("%.5f", profile.drag()), profile.quadraticDrag() ? "quadratic" : "linear",
                        profile.maxFlightTicks())
                .withStyle(ChatFormatting.GRAY));
        if (level != null) {
            lines.addAll(CbcBallisticsResolver.debugAmmoScan(level, parallaxGunA, origin));
            lines.addAll(CbcBallisticsResolver.debugAmmoScan(level, parallaxGunB, origin));
        }
        return lines;
    }

    private static String formatBlockPos(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    // ---------- config (runtime) ----------

    /** Set/clear the linked tracking radar (radarPos null = unlink). */
    public void setLinkedRadar(@Nullable BlockPos radarPos) {
        this.linkedRadarPos = radarPos;
        setChanged();
        notifyUpdate();
    }

    @Nullable
    public BlockPos getLinkedRadar() { return linkedRadarPos; }

    /** Set/clear the muzzle anchor without a face. */
    public void setLinkedMuzzle(@Nullable BlockPos muzzlePos) {
        setLinkedMuzzle(muzzlePos, null);
    }

    public void setLinkedMuzzle(@Nullable BlockPos muzzlePos, @Nullable Direction face) {
        this.linkedMuzzlePos = muzzlePos;
        this.linkedMuzzleFace = muzzlePos == null ? null : face;
        invalidateBallisticsCache();
        setChanged();
        notifyUpdate();
    }

    @Nullable
    public BlockPos getLinkedMuzzle() { return linkedMuzzlePos; }

    @Nullable
    public Direction getLinkedMuzzleFace() { return linkedMuzzleFace; }

    /** Set/clear the two parallel cannon mount positions (null = unlink). */
    public void setParallaxGuns(@Nullable BlockPos gunA, @Nullable BlockPos gunB) {
        this.parallaxGunA = gunA;
        this.parallaxGunB = gunB;
        invalidateBallisticsCache();
        setChanged();
        notifyUpdate();
    }

    @Nullable
    public BlockPos getParallaxGunA() { return parallaxGunA; }

    @Nullable
    public BlockPos getParallaxGunB() { return parallaxGunB; }

    public void configure(double sign, double trimDeg, double minDeg, double maxDeg, double tolDeg,
                          @Nullable BlockPos pivotOffset) {
        this.sign = sign;
        this.trimDeg = trimDeg;
        this.minDeg = minDeg;
        this.maxDeg = maxDeg;
        this.tolDeg = tolDeg;
        this.pivotOffset = pivotOffset;
        setChanged();
        notifyUpdate();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putDouble("Sign", sign);
        tag.putDouble("Trim", trimDeg);
        tag.putDouble("MinDeg", minDeg);
        tag.putDouble("MaxDeg", maxDeg);
        tag.putDouble("YawDeadzoneMinDeg", yawDeadzoneMinDeg);
        tag.putDouble("YawDeadzoneMaxDeg", yawDeadzoneMaxDeg);
        tag.putDouble("TolDeg", tolDeg);
        tag.putDouble("DriveSign", driveSign);
        tag.putBoolean("DriveSignLocked", driveSignLocked);
        // Persist the commanded speed so it survives save/load until the next server tick recomputes it.
        tag.putFloat("GeneratedSpeed", generatedSpeed);
        if (pivotOffset != null) tag.putLong("PivotOffset", pivotOffset.asLong());
        if (linkedRadarPos != null) tag.putLong("LinkedRadar", linkedRadarPos.asLong());
        if (linkedMuzzlePos != null) tag.putLong("LinkedMuzzle", linkedMuzzlePos.asLong());
        if (linkedMuzzleFace != null) tag.putInt("LinkedMuzzleFace", linkedMuzzleFace.get3DDataValue());
        if (parallaxGunA != null) tag.putLong("ParallaxGunA", parallaxGunA.asLong());
        if (parallaxGunB != null) tag.putLong("ParallaxGunB", parallaxGunB.asLong());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Missing keys fall back to the field defaults: sign -1, tolerance 0.25, drive sign -1,
        // zero angles, and unlocked.
        sign = tag.contains("Sign") ? tag.getDouble("Sign") : -1.0;
        trimDeg = tag.getDouble("Trim");
        minDeg = tag.getDouble("MinDeg");
        maxDeg = tag.getDouble("MaxDeg");
        yawDeadzoneMinDeg = tag.getDouble("YawDeadzoneMinDeg");
        yawDeadzoneMaxDeg = tag.getDouble("YawDeadzoneMaxDeg");
        tolDeg = tag.contains("TolDeg") ? tag.getDouble("TolDeg") : 0.25;
        driveSign = tag.contains("DriveSign") ? tag.getDouble("DriveSign") : -1.0;
        driveSignLocked = tag.getBoolean("DriveSignLocked");
        // Keep the correlator's reference polarity consistent with the persisted choice.
        candidateSign = driveSign;
        generatedSpeed = tag.getFloat("GeneratedSpeed");
        // Entries of other tag types are read as unset.
        pivotOffset = tag.contains("PivotOffset", CompoundTag.TAG_LONG) ? BlockPos.of(tag.getLong("PivotOffset")) : null;
        linkedRadarPos = tag.contains("LinkedRadar", CompoundTag.TAG_LONG) ? BlockPos.of(tag.getLong("LinkedRadar")) : null;
        linkedMuzzlePos = tag.contains("LinkedMuzzle", CompoundTag.TAG_LONG) ? BlockPos.of(tag.getLong("LinkedMuzzle")) : null;
        linkedMuzzleFace = tag.contains("LinkedMuzzleFace", CompoundTag.TAG_INT)
                ? Direction.from3DDataValue(tag.getInt("LinkedMuzzleFace")) : null;
        parallaxGunA = tag.contains("ParallaxGunA", CompoundTag.TAG_LONG) ? BlockPos.of(tag.getLong("ParallaxGunA")) : null;
        parallaxGunB = tag.contains("ParallaxGunB", CompoundTag.TAG_LONG) ? BlockPos.of(tag.getLong("ParallaxGunB")) : null;
        // Links may have changed, so the next query re-resolves ballistics.
        lastBallisticsMountSignature = null;
        lastBallisticProfile = null;
    }

    private static class NamedScrollValueBehaviour extends ScrollValueBehaviour {
        private final BehaviourType<NamedScrollValueBehaviour> type;
        private final String key;
        private final int netId;
        private final int displayMin;
        private final int displayMax;

        NamedScrollValueBehaviour(Component label, MechanicalAimControllerBlockEntity be,
                ValueBoxTransform slot, String key, String typeName, int netId, int displayMin,
                int displayMax) {
            super(label, be, slot);
            this.key = key;
            // A type per instance, together with distinct netIds (1 and 2), lets both scroll
            // values coexist on one block entity.
            this.type = new BehaviourType<>(typeName);
            this.netId = netId;
            this.displayMin = displayMin;
            this.displayMax = displayMax;
        }

        @Override
        public BehaviourType<?> getType() {
            return type;
        }

        @Override
        public int netId() {
            return netId;
        }

        @Override
        public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
            // The board runs over 0 to (max - min), for example 0 to 180. Labels add displayMin
            // back.
            return new ValueSettingsBoard(label, displayMax - displayMin, 15,
                    List.of(Component.literal("Value")),
                    new ValueSettingsFormatter(settings -> Component.literal((settings.value() + displayMin) + "\u00b0")));
        }

        @Override
        public ValueSettingsBehaviour.ValueSettings getValueSettings() {
            // Stored degrees map to board steps. For example, an upper value of 250 becomes step
            // 70, clamped to the board's range.
            return new ValueSettingsBehaviour.ValueSettings(0,
                    Math.max(0, Math.min(displayMax - displayMin, value - displayMin)));
        }

        @Override
        public void setValueSettings(Player player, ValueSettingsBehaviour.ValueSettings settings,
                boolean ctrlDown) {
            // Inverse of getValueSettings, clamped so the stored value stays within [displayMin,
            // displayMax].
            setValue(displayMin + Math.max(0, Math.min(displayMax - displayMin, settings.value())));
        }

        @Override
        public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            // Each behaviour writes under its own key, so the two scroll values do not overwrite
            // each other in the shared tag.
            tag.putInt(key, value);
        }

        @Override
        public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            if (tag.contains(key, CompoundTag.TAG_INT)) value = tag.getInt(key);
        }
    }

    private static class YawDeadzoneValueBox extends ValueBoxTransform {
        private final boolean lower;

        YawDeadzoneValueBox(boolean lower) {
            this.lower = lower;
        }

        @Override
        public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
            // In sixteenths of a block: the two boxes sit side by side at x 5 and 11, near the z =
            // 15.5 face.
            return VecHelper.voxelSpace(lower ? 5.0 : 11.0, 8.0, 15.5);
        }

        @Override
        public void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms) {
            TransformStack.of(ms).rotateYDegrees(180.0F);
        }
    }
}
