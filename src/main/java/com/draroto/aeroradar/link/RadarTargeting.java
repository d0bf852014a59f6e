package com.draroto.aeroradar.link;

import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.block.radar.behavior.IRadar;
import com.happysg.radar.block.radar.track.RadarTrack;
import com.happysg.radar.block.radar.track.RadarTrackUtil;
import com.happysg.radar.block.radar.track.TrackCategory;
import com.happysg.radar.compat.vs2.SableUtils;
import com.draroto.aeroradar.CreateAeroRadar;
import com.draroto.aeroradar.config.AeroRadarConfigs;
import com.draroto.aeroradar.config.AeroRadarServerConfig;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Reads a FilterNetwork-registered target for a given radar.
 */
public final class RadarTargeting {
    private RadarTargeting() {}

    /**
     * Returns the world-space aim point for the FilterNetwork-selected target tracked by radarPos, or
     * null if nothing (usable) is registered.
     */
    @Nullable
    public static Vec3 bestTrackPosition(Level level, BlockPos radarPos) {
        // Convenience overload for callers positioned at the radar (no muzzle offset): project firing
        // from the radar block itself.
        return bestTrackPosition(level, radarPos, radarPos.getCenter());
    }

    /**
     * @param shooterOrigin the WORLD-space point firing projectiles from (a turret's muzzle, a
     *     cannon's barrel end, …). Pass the radar center if there is no muzzle.
     */
    @Nullable
    public static Vec3 bestTrackPosition(Level level, BlockPos radarPos, Vec3 shooterOrigin) {
        return bestTrackPosition(level, radarPos, shooterOrigin, null);
    }

    /**
     * @param ownStructurePos BlockPos of the structure this shooter/launcher is mounted on, or null.
     *     If the selected target UUID matches this structure, this returns null so auto devices cannot
     *     shoot themselves.
     */
    @Nullable
    public static Vec3 bestTrackPosition(Level level, BlockPos radarPos, Vec3 shooterOrigin, @Nullable BlockPos ownStructurePos) {
        return bestTrackPosition(level, radarPos, shooterOrigin, ownStructurePos, null);
    }

    @Nullable
    public static Vec3 bestTrackPosition(Level level, BlockPos radarPos, Vec3 shooterOrigin, @Nullable BlockPos ownStructurePos, @Nullable BallisticProfile ballisticProfile) {
        // Only the server resolves targets. Client levels always get null.
        if (!(level instanceof ServerLevel server)) return null;

        BlockEntity be = level.getBlockEntity(radarPos);
        if (!(be instanceof IRadar radar)) return null;

        RadarNetworkLinks links = RadarNetworkLinks.get(server);
        // The selected target lives on the group of the link's primary radar. An unlinked radar is
        // its own primary.
        BlockPos networkRadar = links.primaryRadar(server.dimension(), radarPos);
        if (networkRadar == null) networkRadar = radarPos;

        NetworkData data = NetworkData.get(server);
        NetworkData.Group group = findGroupForRadar(data, server.dimension(), networkRadar);
        if (group == null || group.selectedTargetId == null) return null;

        final String selectedId = group.selectedTargetId;
        final SubLevelAccess radarShip = shipCarrying(server, radarPos);
        // The own-structure check runs before any track or live lookup, so a self-target never
        // produces an aim point.
        if (isOwnStructure(server, selectedId, radarShip, ownStructurePos)) return null;
        // Tracks are searched across the radars linked to this radar, not to the primary.
        final RadarTrack track = findTrack(level, links.linkedRadars(server.dimension(), radarPos), selectedId);
        if (track == null) return null;

        final AeroRadarServerConfig cfg = AeroRadarConfigs.server();
        final ProjectileBallistics ballistics = ProjectileBallistics.from(cfg, ballisticProfile);
        final long now = level.getGameTime();

        // Freshness gate: only when DIRECT tracking is on. When it's off we never read live
        // state, so the radar track is allowed to grow stale without being rejected.
        if (cfg.directTargetTracking.get()
            && cfg.requireRadarVisibility.get()
            && (now - track.scannedTime()) > cfg.radarVisibilityTicks.get()) return null;

        if (cfg.directTargetTracking.get()) {
            final Vec3[] live = liveState(server, selectedId, track.trackCategory(), shooterOrigin, track.position(), radarShip);
            if (live != null) {
                final Vec3 pos = live[0];
                // Live position, but the velocity comes from differencing successive samples.
                final Vec3 vel = derivedVelocity(selectedId, pos, now, cfg.targetVelocitySmoothing.getF());
                // Logs at most once every 20 game ticks, and only with debug logging enabled.
                if (now % 20 == 0 && CreateAeroRadar.getLogger().isDebugEnabled()) CreateAeroRadar.getLogger().debug("[AeroRadar] LEAD id={} reportedVel={} derivedVel={} (blocks/tick)", selectedId,
                        String.format("%.3f", live[1].length()), String.format("%.3f", vel.length()));
                // Live positions are current, so no staleness is added.
                return interceptFrom(pos, vel, 0, shooterOrigin, cfg, ballistics);
            }
        }

        Vec3 pos = track.position();
        if (pos == null) return null;
        // Convert the track position to world space so the whole aim solve runs in one frame.
        pos = toWorldSpace(server, pos, radarShip);
        if (pos == null) return null;
        final Vec3 vel = track.velocity();
        // Without a velocity there is nothing to lead, so the raw position is returned with no
        // drop compensation.
        if (vel == null) return pos;

        // Staleness is floored at zero so a scan time ahead of the clock never moves the target
        // backwards.
        return interceptFrom(pos, vel, Math.max(0, now - track.scannedTime()), shooterOrigin, cfg, ballistics);
    }

    /**
     * Looks up the most recently scanned track with the given id across the radar's linked radars.
     * Used both for the freshness gate and as the position/velocity fallback.
     */
    @Nullable
    private static RadarTrack findTrack(Level level, Iterable<BlockPos> radarPositions, String id) {
        RadarTrack best = null;
        for (BlockPos pos : radarPositions) {
            BlockEntity otherBe = level.getBlockEntity(pos);
            if (!(otherBe instanceof IRadar otherRadar)) continue;
            for (RadarTrack t : otherRadar.getTracks()) {
                if (t == null || !id.equals(t.id())) continue;
                // The newest scan wins across all linked radars. On equal scan times the first one
                // found is kept.
                if (best == null || t.scannedTime() > best.scannedTime()) best = t;
            }
        }
        return best;
    }

    /**
     * Lead-targets toward {@code pos0} (the target's world position, {@code staleTicks} old) moving
     * with {@code vel} (world blocks/tick) for a projectile leaving {@code origin} (world). Advances
     * the target by the projectile's flight time and iterates toward a fixed point.
     */
    private static Vec3 interceptFrom(Vec3 pos0, Vec3 vel, long staleTicks, Vec3 origin, AeroRadarServerConfig cfg, ProjectileBallistics ballistics) {
        // Advances a stale track by its velocity, but for no more than maxStaleTicks. For example,
        // a track 10 ticks old with maxStaleTicks 5 and vel (1,0,0) moves only 5 blocks in x.
        final Vec3 p0 = pos0.add(vel.scale(Math.min(staleTicks, cfg.maxStaleTicks.get())));
        // The speed is floored at 0.001 so the flight-time divisions below never divide by zero or
        // go negative.
        final double s = Math.max(0.001, ballistics.speed);
        final double effectiveLead = cfg.extraLeadTicks.getF();
        // The first flight-time guess is the straight-line distance over speed, e.g. 100 blocks at
        // 4 blocks/tick gives 25 ticks.
        double tau = origin.distanceTo(p0) / s;
        final int iterations = cfg.interceptIterations.get();
        Vec3 aim = p0;
        // If interceptIterations is 0, the loop never runs and p0 is returned with no lead and no
        // drop compensation.
        for (int i = 0; i < iterations; i++) {
            final Vec3 target = p0.add(vel.scale(tau + effectiveLead));
            aim = compensateProjectileDrop(origin, target, s, cfg, ballistics);
            // The next lead uses the flight time simulated for this aim, so each pass feeds the
            // previous solution back in.
            tau = estimateFlightTicks(origin, target, aim, s, cfg, ballistics);
        }
        return aim;
    }

    private static Vec3 compensateProjectileDrop(Vec3 origin, Vec3 target, double speed, AeroRadarServerConfig cfg, ProjectileBallistics ballistics) {
        // With compensation off, or with neither gravity nor drag, the straight line already hits,
        // so the target is aimed at directly.
        if (!cfg.ballisticDropCompensation.get() || (Math.abs(ballistics.gravity) < 1.0E-6 && ballistics.drag <= 1.0E-6)) return target;

        final double horizontalDistance = horizontalDistance(origin, target);
        // A target straight above or below the origin has no pitch to solve, so it is aimed at
        // directly.
        if (horizontalDistance < 1.0E-6) return target;

        final double directPitch = Math.atan2(target.y - origin.y, horizontalDistance);
        final double pitch = solveBallisticPitch(origin, target, speed, cfg, ballistics, directPitch);
        // The aim point keeps the target's x/z and raises y so the origin-to-aim line has the
        // solved pitch.
        final double y = origin.y + Math.tan(pitch) * horizontalDistance;
        return new Vec3(target.x, y, target.z);
    }

    private static double estimateFlightTicks(Vec3 origin, Vec3 rawTarget, Vec3 aim, double speed, AeroRadarServerConfig cfg, ProjectileBallistics ballistics) {
        if (!cfg.ballisticDropCompensation.get()) return origin.distanceTo(rawTarget) / speed;
        return simulateProjectileToHorizontalRange(origin, rawTarget, aim, speed, ballistics).ticks;
    }

    private static FlightSample simulateProjectileToHorizontalRange(Vec3 origin, Vec3 rawTarget, Vec3 aim, double speed, ProjectileBallistics ballistics) {
        final Vec3 dir = aim.subtract(origin);
        // Zero-length aim direction or zero horizontal range gives a flight time of 0 at the
        // origin.
        if (dir.lengthSqr() < 1.0E-9) return new FlightSample(0.0, origin);

        final double targetHorizontal = horizontalDistance(origin, rawTarget);
        if (targetHorizontal < 1.0E-6) return new FlightSample(0.0, origin);

        Vec3 pos = origin;
        Vec3 vel = dir.normalize().scale(speed);
        final int maxTicks = ballistics.maxFlightTicks;
        for (int tick = 1; tick <= maxTicks; tick++) {
            final Vec3 oldPos = pos;
            pos = pos.add(vel);

            final double oldHorizontal = horizontalDistance(origin, oldPos);
            final double newHorizontal = horizontalDistance(origin, pos);
            // Interpolates within the tick that crosses the range. For example, with old 9, new 11
            // and target 10, alpha is 0.5 and the flight time is tick - 1 + 0.5.
            if (newHorizontal >= targetHorizontal) {
                // The floor keeps a purely vertical step from dividing by zero.
                final double span = Math.max(1.0E-6, newHorizontal - oldHorizontal);
                final double alpha = clamp01((targetHorizontal - oldHorizontal) / span);
                return new FlightSample(tick - 1 + alpha, oldPos.lerp(pos, alpha));
            }

            vel = applyProjectileForces(vel, ballistics);
            // A projectile that has almost stopped never reaches the range, so the simulation ends
            // where it stalled.
            if (vel.lengthSqr() < 1.0E-8) return new FlightSample(tick, pos);
        }
        // Range not reached within maxFlightTicks: the caller gets the last position, which is
        // short of the target.
        return new FlightSample(maxTicks, pos);
    }

    private static Vec3 applyProjectileForces(Vec3 vel, ProjectileBallistics ballistics) {
        // Gravity is added as its signed value each tick, before drag is applied.
        Vec3 next = vel.add(0.0, ballistics.gravity, 0.0);
        final double drag = ballistics.drag;
        if (drag <= 0.0) return next;
        // Linear drag removes a fixed fraction each tick. drag >= 1 stops the projectile outright,
        // because the factor is clamped to 0.
        if (!ballistics.quadraticDrag) return next.scale(clamp01(1.0 - drag));

        final double len = next.length();
        if (len < 1.0E-9) return next;
        // Quadratic drag slows faster moving projectiles more, e.g. drag 0.01 at speed 4 scales by
        // 1/1.04.
        return next.scale(1.0 / (1.0 + drag * len));
    }

    private static double solveBallisticPitch(Vec3 origin, Vec3 target, double speed, AeroRadarServerConfig cfg, ProjectileBallistics ballistics, double fallbackPitch) {
        final double horizontal = horizontalDistance(origin, target);
        final double targetY = target.y - origin.y;
        // The scan runs from -89 to 89 degrees in 1 degree steps. ±90 is excluded because the tan
        // and cos used below blow up there.
        final double min = Math.toRadians(-89.0);
        final double max = Math.toRadians(89.0);
        final double step = Math.toRadians(1.0);

        double bestPitch = fallbackPitch;
        double bestError = Double.POSITIVE_INFINITY;
        double lastPitch = min;
        // The first sample seeds the best guess only if it is finite.
        double lastError = pitchError(origin, target, horizontal, targetY, speed, ballistics, lastPitch);
        if (Double.isFinite(lastError)) {
            bestPitch = lastPitch;
            bestError = Math.abs(lastError);
        }

        // The 1e-9 slack keeps 89 degrees in the scan despite rounding in the accumulated steps.
        for (double pitch = min + step; pitch <= max + 1.0E-9; pitch += step) {
            final double error = pitchError(origin, target, horizontal, targetY, speed, ballistics, pitch);
            // Pitches the model cannot evaluate (NaN) are skipped without breaking the sign-change
            // chain.
            if (!Double.isFinite(error)) continue;
            final double absError = Math.abs(error);
            if (absError < bestError) {
                bestPitch = pitch;
                bestError = absError;
            }
            // The scan climbs from -89 degrees, so the first sign change found is the lowest pitch
            // that hits. That root is refined by bisection.
            if (Double.isFinite(lastError) && lastError * error <= 0.0) return bisectPitch(origin, target, horizontal, targetY, speed, ballistics, lastPitch, pitch);
            lastPitch = pitch;
            lastError = error;
        }
        // With no sign change, this is the pitch with the smallest miss. If every pitch was
        // non-finite, it is the fallback pitch.
        return bestPitch;
    }

    private static double bisectPitch(Vec3 origin, Vec3 target, double horizontal, double targetY, double speed, ProjectileBallistics ballistics, double minPitch, double maxPitch) {
        double min = minPitch;
        double max = maxPitch;
        double minError = pitchError(origin, target, horizontal, targetY, speed, ballistics, min);
        // 48 halvings shrink a 1 degree bracket far below any useful angular precision.
        for (int i = 0; i < 48; i++) {
            final double mid = (min + max) * 0.5;
            final double midError = pitchError(origin, target, horizontal, targetY, speed, ballistics, mid);
            // A non-finite midpoint is handled as if it lay above the root, so the top of the
            // bracket moves down.
            if (!Double.isFinite(midError)) {
                max = mid;
                continue;
            }
            // Within 1e-5 blocks of the target height counts as a hit.
            if (Math.abs(midError) < 1.0E-5) return mid;
            // Keeps the half whose endpoints still differ in sign.
            if (!Double.isFinite(minError) || minError * midError > 0.0) {
                min = mid;
                minError = midError;
            } else {
                max = mid;
            }
        }
        return (min + max) * 0.5;
    }

    private static double pitchError(Vec3 origin, Vec3 target, double horizontal, double targetY, double speed, ProjectileBallistics ballistics, double pitch) {
        final double y = ballistics.quadraticDrag
            ? simulatedProjectileYAtPitch(origin, target, horizontal, speed, ballistics, pitch)
            : projectileYAtLinearDrag(speed, horizontal, ballistics.drag, pitch, Math.abs(ballistics.gravity));
        return y - targetY;
    }

    private static double projectileYAtLinearDrag(double speed, double horizontal, double drag, double pitch, double gravityAbs) {
        final double cos = Math.cos(pitch);
        // A near-vertical shot makes no horizontal progress, so the height at this range is
        // undefined.
        if (cos <= 1.0E-6) return Double.NaN;
        if (drag <= 1.0E-6) {
            final double cosSq = cos * cos;
            // Drag-free parabola: height at the horizontal range for this launch angle under
            // constant gravity.
            return horizontal * Math.tan(pitch) - gravityAbs * horizontal * horizontal / (2.0 * speed * speed * cosSq);
        }

        // Under linear drag, horizontal travel is bounded by speed*cos/drag. For example, speed 4,
        // level shot, drag 0.05 can reach no more than 80 blocks. Beyond that the log argument is
        // <= 0 and the pitch is unusable.
        final double inside = 1.0 - drag * horizontal / (speed * cos);
        if (inside <= 0.0) return Double.NaN;
        return horizontal * Math.tan(pitch)
            + horizontal * gravityAbs / (drag * speed * cos)
            + gravityAbs * Math.log(inside) / (drag * drag);
    }

    private static double simulatedProjectileYAtPitch(Vec3 origin, Vec3 target, double horizontal, double speed, ProjectileBallistics ballistics, double pitch) {
        // The guard against a zero horizontal distance avoids a division by zero when building the
        // horizontal direction.
        final double dirScale = horizontal <= 1.0E-6 ? 0.0 : 1.0 / horizontal;
        final Vec3 horizontalDir = new Vec3((target.x - origin.x) * dirScale, 0.0, (target.z - origin.z) * dirScale);
        final Vec3 aim = origin.add(horizontalDir.scale(horizontal)).add(0.0, Math.tan(pitch) * horizontal, 0.0);
        final FlightSample sample = simulateProjectileToHorizontalRange(origin, target, aim, speed, ballistics);
        // Relative to the origin, to match targetY in pitchError.
        return sample.position.y - origin.y;
    }

    private record ProjectileBallistics(double speed, double gravity, double drag, boolean quadraticDrag, int maxFlightTicks) {
        static ProjectileBallistics from(AeroRadarServerConfig cfg, @Nullable BallisticProfile profile) {
            // A profile with no positive speed counts as absent, and all five values come from
            // server config.
            if (profile == null || profile.speed() <= 1.0E-6) {
                return new ProjectileBallistics(
                    cfg.projectileSpeed.getF(),
                    cfg.projectileGravity.getF(),
                    cfg.projectileDrag.getF(),
                    cfg.projectileQuadraticDrag.get(),
                    cfg.maxFlightTicks.get()
                );
            }
            return new ProjectileBallistics(profile.speed(), profile.gravity(), profile.drag(), profile.quadraticDrag(), profile.maxFlightTicks());
        }
    }

    private record FlightSample(double ticks, Vec3 position) {}

    private static double horizontalDistance(Vec3 a, Vec3 b) {
        final double dx = b.x - a.x;
        final double dz = b.z - a.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Reads the target's current position and velocity directly, on the server. Returns {@code null}
     * when direct tracking can't be used (not a UUID / entity gone / ship not found), letting the caller
     * fall back to the radar track. Returned as {@code [position, velocityBlocksPerTick]}.
     */
    @Nullable
    private static Vec3[] liveState(ServerLevel level, String id, TrackCategory category, Vec3 origin, @Nullable Vec3 trackPos, @Nullable SubLevelAccess radarShip) {
        final UUID uuid;
        try {
            uuid = UUID.fromString(id);
        } catch (IllegalArgumentException notAUuid) {
            // Not a UUID: we can't look the target up, so fall back to the track.
            return null;
        }

        // Sub-level targets are found by uuid among loaded ships rather than as entities.
        if (category == TrackCategory.SABLE) {
            // Sub-level: find it by its uuid, near the track position first, then around the shooter.
            final SubLevel sl = findShip(level, uuid, trackPos, origin);
            if (sl == null) return null;

            // World position from the ship's bounding-box center, velocity from the radar track utility.
            final Vec3 pos = shipWorldPosition(level, sl);
            if (pos == null) return null;
            Vec3 vel = RadarTrackUtil.getVelocity(sl, level);
            // A ship without a reported velocity is treated as stationary rather than falling back
            // to the track.
            if (vel == null) vel = Vec3.ZERO;
            return new Vec3[]{pos, vel};
        }

        final Entity e = level.getEntity(uuid);
        // A missing or dead entity falls back to the radar track.
        if (e == null || !e.isAlive()) return null;
        final Vec3 worldPos = toWorldSpace(level, e.position(), radarShip);
        if (worldPos == null) return null;
        return new Vec3[]{worldPos, e.getDeltaMovement()};
    }

    /**
     * Finds a loaded sub-level by its UUID: first within 512 blocks of the track position (if any),
     * then within 2048 blocks of {@code origin}.
     */
    @Nullable
    private static SubLevel findShip(ServerLevel level, UUID uuid, @Nullable Vec3 trackPos, Vec3 origin) {
        if (trackPos != null) {
            // The boxes are cubes with half-side r: 1024 blocks wide near the track, then 4096
            // around the shooter.
            final SubLevel local = findShipIn(level, uuid, trackPos, 512);
            if (local != null) return local;
        }
        return findShipIn(level, uuid, origin, 2048);
    }

    @Nullable
    private static SubLevel findShipIn(ServerLevel level, UUID uuid, Vec3 center, double r) {
        AABB box = new AABB(center.x - r, center.y - r, center.z - r, center.x + r, center.y + r, center.z + r);
        for (SubLevel sl : SableUtils.getLoadedShips(level, box)) {
            if (sl != null && uuid.equals(sl.getUniqueId())) return sl;
        }
        return null;
    }

    // ---- track-position frame handling ----
    //
    // Positions may lie in a sub-level's plot frame rather than in world space; they are converted
    // to world space before the aim solve.

    /**
     * True if {@code pos} is a world-space position: within 30000 blocks vertically and not inside
     * any sub-level plot.
     */
    public static boolean isWorldFrame(Level level, Vec3 pos) {
        // Heights beyond ±30000 are treated as plot coordinates, whatever the container reports.
        if (Math.abs(pos.y) > 30000) return false;
        final SubLevelContainer container = SubLevelContainer.getContainer(level);
        // With no sub-level container, every position within the height limit is world-frame.
        return container == null || !container.inBounds(BlockPos.containing(pos.x, pos.y, pos.z));
    }

    /**
     * The world-space block center of {@code pos}: {@code pos.getCenter()} for world blocks, but for a
     * block on a sub-level its plot center is transformed to world space via {@link #toWorldSpace}.
     * Falls back to the raw center if no ship is found.
     */
    public static Vec3 blockWorldCenter(Level level, BlockPos pos) {
        final Vec3 center = pos.getCenter();
        if (level instanceof ServerLevel server && !isWorldFrame(server, center)) {
            final Vec3 world = toWorldSpace(server, center, shipCarrying(server, pos));
            return world != null ? world : center;
        }
        return center;
    }

    /**
     * World position of {@code ship}'s bounding-box center: returned as-is if already world-frame,
     * otherwise transformed through the ship's logical pose. Null if neither is world-frame.
     */
    @Nullable
    private static Vec3 shipWorldPosition(ServerLevel level, SubLevelAccess ship) {
        final Vector3d c = ship.boundingBox().center(new Vector3d());
        final Vec3 raw = new Vec3(c.x(), c.y(), c.z());
        // Some bounding boxes are already in world space and are used untransformed.
        if (isWorldFrame(level, raw)) return raw;
        final Vector3d w = ship.logicalPose().transformPosition(c);
        final Vec3 pos = new Vec3(w.x(), w.y(), w.z());
        return isWorldFrame(level, pos) ? pos : null;
    }

    /**
     * Converts a radar-reported position to world space. Already-world positions pass through
     * untouched. Otherwise the owning ship is resolved via {@link SableUtils#getShipManagingPos}, then
     * the nearest loaded ship, then the radar's own ship, and its logical pose transforms the position.
     *
     * @return the converted position, or {@code null} if no frame could be resolved or the result is
     *     still not world-frame.
     */
    @Nullable
    private static Vec3 toWorldSpace(ServerLevel level, Vec3 pos, @Nullable SubLevelAccess radarShip) {
        if (isWorldFrame(level, pos)) return pos;

        SubLevelAccess ship = SableUtils.getShipManagingPos(level, BlockPos.containing(pos.x, pos.y, pos.z));
        // The fallback takes the first loaded ship in a 128-block cube around the position, not a
        // specific one.
        if (ship == null) ship = firstShipNear(level, pos, 64.0);
        // As a last resort, the radar's own ship frame is assumed.
        if (ship == null) ship = radarShip;
        if (ship == null) return null;

        final Vector3d world = ship.logicalPose().transformPosition(new Vector3d(pos.x, pos.y, pos.z));
        final Vec3 result = new Vec3(world.x(), world.y(), world.z());
        // A transform that still lands in plot space is rejected rather than aimed at.
        return isWorldFrame(level, result) ? result : null;
    }

    /**
     * The sub-level carrying the given block's plot position, or null if it's world-frame content or
     * no loaded sub-level is nearby.
     */
    @Nullable
    private static SubLevelAccess shipCarrying(ServerLevel level, @Nullable BlockPos plotPos) {
        // Null or world-frame positions have no carrying ship.
        if (plotPos == null || isWorldFrame(level, plotPos.getCenter())) return null;
        SubLevelAccess ship = SableUtils.getShipManagingPos(level, plotPos);
        if (ship == null) ship = firstShipNear(level, plotPos.getCenter(), 64.0);
        return ship;
    }

    @Nullable
    private static SubLevel firstShipNear(ServerLevel level, Vec3 center, double r) {
        AABB box = new AABB(center.x - r, center.y - r, center.z - r, center.x + r, center.y + r, center.z + r);
        for (SubLevel sl : SableUtils.getLoadedShips(level, box)) {
            if (sl != null) return sl;
        }
        return null;
    }

    /**
     * Velocity estimated by differencing successive live positions, smoothed with an exponential
     * moving average. Zero on the first sample for an id.
     */
    private static final Map<String, double[]> VEL_DERIV = new HashMap<>(); // id -> {lastX,lastY,lastZ,time,velX,velY,velZ}
    /**
     * After more than 60 ticks without a sample, the old position is discarded and velocity
     * restarts at zero.
     */
    private static final long VEL_DERIV_GAP_TICKS = 60;

    private static Vec3 derivedVelocity(String id, Vec3 pos, long now, double smoothing) {
        // Evict stale entries (despawned/moved targets) so the map can't grow without bound.
        if (VEL_DERIV.size() > 128) VEL_DERIV.entrySet().removeIf(e -> now - (long) e.getValue()[3] > VEL_DERIV_GAP_TICKS);
        double[] s = VEL_DERIV.get(id);
        if (s == null || now - (long) s[3] > VEL_DERIV_GAP_TICKS || now < (long) s[3]) {
            // First sample or a gap (or clock reset): start without fabricating velocity.
            VEL_DERIV.put(id, new double[]{pos.x, pos.y, pos.z, now, 0, 0, 0});
            return Vec3.ZERO;
        }
        if ((long) s[3] == now) return new Vec3(s[4], s[5], s[6]); // same tick: reuse

        // dt is between 1 and 60 ticks here, so differencing never divides by zero.
        final double dt = now - (long) s[3];
        final double ivdt = 1.0 / dt;
        // The smoothing factor is clamped to [0.05, 1], where 1 uses the raw difference. For
        // example, prior velocity 0, a raw 2 blocks/tick and a factor of 0.25 give 0.5.
        double a = Math.max(0.05, Math.min(1.0, smoothing));
        double vx = s[4] + a * ((pos.x - s[0]) * ivdt - s[4]);
        double vy = s[5] + a * ((pos.y - s[1]) * ivdt - s[5]);
        double vz = s[6] + a * ((pos.z - s[2]) * ivdt - s[6]);
        s[0] = pos.x;
        s[1] = pos.y;
        s[2] = pos.z;
        s[3] = now;
        s[4] = vx;
        s[5] = vy;
        s[6] = vz;
        return new Vec3(vx, vy, vz);
    }

    private static boolean isOwnStructure(ServerLevel level, String id, @Nullable SubLevelAccess radarShip, @Nullable BlockPos ownStructurePos) {
        // A ship matches when its UUID string equals the selected id exactly.
        if (radarShip != null && radarShip.getUniqueId().toString().equals(id)) return true;
        final SubLevelAccess ownShip = shipCarrying(level, ownStructurePos);
        return ownShip != null && ownShip.getUniqueId().toString().equals(id);
    }

    /**
     * A null varargs array and null elements are both tolerated, the latter through shipCarrying.
     */
    public static boolean isOwnStructureId(Level level, String id, @Nullable BlockPos radarPos, @Nullable BlockPos... ownStructurePositions) {
        if (!(level instanceof ServerLevel server)) return false;
        final SubLevelAccess radarShip = shipCarrying(server, radarPos);
        if (radarShip != null && radarShip.getUniqueId().toString().equals(id)) return true;
        if (ownStructurePositions == null) return false;
        for (BlockPos pos : ownStructurePositions) {
            final SubLevelAccess ownShip = shipCarrying(server, pos);
            if (ownShip != null && ownShip.getUniqueId().toString().equals(id)) return true;
        }
        return false;
    }

    /**
     * Uses the same primary-radar and group lookup as bestTrackPosition, so both agree on the
     * selection.
     */
    public static boolean isOwnStructureSelected(Level level, BlockPos radarPos, @Nullable BlockPos ownStructurePos) {
        if (!(level instanceof ServerLevel server)) return false;
        RadarNetworkLinks links = RadarNetworkLinks.get(server);
        BlockPos networkRadar = links.primaryRadar(server.dimension(), radarPos);
        if (networkRadar == null) networkRadar = radarPos;
        NetworkData.Group group = findGroupForRadar(NetworkData.get(server), server.dimension(), networkRadar);
        if (group == null || group.selectedTargetId == null) return false;
        return isOwnStructure(server, group.selectedTargetId, shipCarrying(server, radarPos), ownStructurePos);
    }

    /** Probe: which frame is the radar's own position in, and which ship owns it (or why none). */
    public static String frameDebug(Level level, BlockPos radarPos) {
        if (!(level instanceof ServerLevel server)) return "client";
        if (isWorldFrame(server, radarPos.getCenter())) return "radar in world frame (y=" + radarPos.getY() + ")";
        final SubLevelAccess uuidLookup = SableUtils.getShipManagingPos(server, radarPos);
        final SubLevelAccess ship = uuidLookup != null ? uuidLookup :
            firstShipNear(server, radarPos.getCenter(), 64.0);
        if (ship == null) return "radar on sub-level (y=" + radarPos.getY() + ") but its ship is UNRESOLVED (chunk lookup miss, no loaded ship near its plot)";
        final Vector3d w = ship.logicalPose().transformPosition(new Vector3d(radarPos.getX() + 0.5, radarPos.getY() + 0.5, radarPos.getZ() + 0.5));
        // Only the first 8 characters of the ship UUID are shown.
        return "radar on ship " + ship.getUniqueId().toString().substring(0, 8) + (uuidLookup != null ? " (chunk lookup)" : " (plot-box lookup)") + ", world pos ~ "
            + Math.round(w.x()) + ", " + Math.round(w.y()) + ", " + Math.round(w.z());
    }

    /** Finds the filter-network group that uses the given radar in the given dimension. */
    @Nullable
    private static NetworkData.Group findGroupForRadar(NetworkData data, ResourceKey<Level> dim, BlockPos radarPos) {
        for (NetworkData.Group group : data.getGroups().values()) {
            // The first group matching both dimension and radar position is used.
            if (!dim.equals(group.key.dim()) || !radarPos.equals(group.radarPos)) continue;
            return group;
        }
        return null;
    }

    /** Human-readable status of the radar's target selection (debugging). */
    public static String debugStatus(Level level, BlockPos radarPos) {
        if (!(level instanceof ServerLevel server)) return "not a server level";
        BlockEntity be = level.getBlockEntity(radarPos);
        if (!(be instanceof IRadar radar)) return "linked block is not an IRadar: " + be;
        RadarNetworkLinks links = RadarNetworkLinks.get(server);
        BlockPos networkRadar = links.primaryRadar(server.dimension(), radarPos);
        if (networkRadar == null) networkRadar = radarPos;
        NetworkData data = NetworkData.get(server);
        NetworkData.Group group = findGroupForRadar(data, server.dimension(), networkRadar);
        if (group == null) return "no filter-network group uses this radar (link a Network Filterer to it and select/auto-pick a target); " + links.debugStatus(server.dimension(), radarPos);
        if (group.selectedTargetId == null) return "group found, but no target is selected or auto-picked yet";
        final RadarTrack trk = findTrack(level, links.linkedRadars(server.dimension(), radarPos), group.selectedTargetId);
        final Vec3 pos = trk == null ? null : trk.position();
        return "group found via radar=" + networkRadar + ", selectedTargetId=" + group.selectedTargetId + ", resolvedPos=" + pos + ", " + links.debugStatus(server.dimension(), radarPos) + (pos == null ? " (selected track not currently in paired radar tracks)" : "");
    }
}
