/*
 * Picks radar targets automatically for a mechanical aim controller that is a weapon endpoint of a
 * radar network group. ensureAutoTarget finds the group through the primary radar of a linked
 * pair, then keeps or drops the group's current selection; when a new target is needed, pickTarget
 * chooses the nearest eligible track. rejectCurrentAutoTarget lets the controller drop a selection
 * it cannot use. The static maps are keyed per dimension, group filterer and controller. They
 * record which target this class picked and when, along with per-track expiry ticks that bar a
 * SABLE track after a long hold and any track after a rejection. ensureAutoTarget never overrides
 * a selection it did not make.
 */
package com.draroto.aeroradar.link;

import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.block.behavior.networks.config.DetectionConfig;
import com.happysg.radar.block.behavior.networks.config.TargetingConfig;
import com.happysg.radar.block.radar.behavior.IRadar;
import com.happysg.radar.block.radar.track.RadarTrack;
import com.happysg.radar.block.radar.track.TrackCategory;
import com.draroto.aeroradar.block.controller.MechanicalAimControllerBlockEntity;
import com.draroto.aeroradar.config.AeroRadarConfigs;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class RadarAutoTargetBridge {
	/**
	 * Holds, per state key, the track id this class last selected and the tick it was selected. A
	 * group selection that matches this id counts as automatic.
	 */
	private static final Map<String, AutoState> AUTO_STATE = new HashMap<>();
	/**
	 * Per state key, a map from track id to the game tick at which that SABLE track may be picked
	 * again.
	 */
	private static final Map<String, Map<String, Long>> SABLE_COOLDOWNS = new HashMap<>();
	/**
	 * Per state key, a map from track id to the game tick at which that rejected or blocked track
	 * may be picked again.
	 */
	private static final Map<String, Map<String, Long>> YAW_DEADZONE_COOLDOWNS = new HashMap<>();
	private static final long YAW_DEADZONE_COOLDOWN_TICKS = 200L;

	private RadarAutoTargetBridge() {
	}

	public static void ensureAutoTarget(Level level, @Nullable BlockPos radarPos, MechanicalAimControllerBlockEntity controller, Vec3 pivotOrigin, Vec3 projectileOrigin, @Nullable BlockPos... ownStructurePositions) {
		if (!(level instanceof ServerLevel serverLevel) || radarPos == null)
			return;

		BlockPos controllerPos = controller.getBlockPos();
		NetworkData data = NetworkData.get(serverLevel);
		ResourceKey<Level> dim = serverLevel.dimension();
		// Both members of a linked pair resolve to the group of the spinning radar, and an
		// unlinked radar is its own primary.
		BlockPos primaryRadarPos = RadarNetworkLinks.get(serverLevel).primaryRadar(dim, radarPos);
		if (primaryRadarPos == null)
			primaryRadarPos = radarPos;
		NetworkData.Group group = findGroupForRadar(data, dim, primaryRadarPos);
		// Only controllers registered as weapon endpoints of that group may change its selection.
		if (group == null || !group.weaponEndpoints.contains(controllerPos))
			return;

		// The key joins the dimension id and the filterer and controller positions as packed longs
		// with "|", so one controller wired into two groups keeps separate state for each.
		String stateKey = dim.location() + "|" + group.key.filtererPos().asLong() + "|" + controllerPos.asLong();
		AutoState state = AUTO_STATE.get(stateKey);
		long now = serverLevel.getGameTime();
		long sableTargetTicks = secondsToTicks(AeroRadarConfigs.server().sableAutoTargetSeconds.get());
		long sableCooldownTicks = secondsToTicks(AeroRadarConfigs.server().sableAutoTargetCooldownSeconds.get());
		// This branch runs when the selected track is still visible on the primary radar or on its
		// partner.
		if (group.selectedTargetId != null && hasTrack(level, primaryRadarPos, group.selectedTargetId)) {
			// A target chosen by someone else is left alone
			if (state == null || !group.selectedTargetId.equals(state.targetId))
				return;
			RadarTrack current = findTrack(level, primaryRadarPos, group.selectedTargetId);
			// A held target the controller reports as blocked is dropped and barred for
			// YAW_DEADZONE_COOLDOWN_TICKS, and a new target is then picked below.
			if (current != null && current.position() != null && controller.isAutoTargetCandidateBlocked(pivotOrigin, projectileOrigin, current.position())) {
				YAW_DEADZONE_COOLDOWNS.computeIfAbsent(stateKey, ignored -> new HashMap<>()).put(group.selectedTargetId, now + YAW_DEADZONE_COOLDOWN_TICKS);
				data.setSelectedTargetId(group, null);
				AUTO_STATE.remove(stateKey);
			} else if (current == null || current.trackCategory() != TrackCategory.SABLE || now - state.selectedAtTick < sableTargetTicks) {
				return;
			} else {
				// A zero cooldown records nothing, so the released SABLE track may be picked again
				// at once.
				if (sableCooldownTicks > 0L)
					SABLE_COOLDOWNS.computeIfAbsent(stateKey, ignored -> new HashMap<>()).put(group.selectedTargetId, now + sableCooldownTicks);
				data.setSelectedTargetId(group, null);
				AUTO_STATE.remove(stateKey);
			}
		} else if (group.selectedTargetId != null && (state == null || !group.selectedTargetId.equals(state.targetId))) {
			return;
		}

		RadarTrack picked = pickTarget(serverLevel, group, primaryRadarPos, controller, pivotOrigin, projectileOrigin, stateKey, ownStructurePositions);
		// The result is written even when it is null, so a lost automatic target is cleared when
		// no eligible track remains.
		data.setSelectedTargetId(group, picked == null ? null : picked.getId());
		if (picked == null)
			AUTO_STATE.remove(stateKey);
		else
			AUTO_STATE.put(stateKey, new AutoState(picked.getId(), now));
	}

	public static void rejectCurrentAutoTarget(Level level, @Nullable BlockPos radarPos, MechanicalAimControllerBlockEntity controller) {
		if (!(level instanceof ServerLevel serverLevel) || radarPos == null)
			return;

		NetworkData data = NetworkData.get(serverLevel);
		ResourceKey<Level> dim = serverLevel.dimension();
		BlockPos primaryRadarPos = RadarNetworkLinks.get(serverLevel).primaryRadar(dim, radarPos);
		if (primaryRadarPos == null)
			primaryRadarPos = radarPos;
		NetworkData.Group group = findGroupForRadar(data, dim, primaryRadarPos);
		if (group == null || group.selectedTargetId == null || !group.weaponEndpoints.contains(controller.getBlockPos()))
			return;

		String stateKey = dim.location() + "|" + group.key.filtererPos().asLong() + "|" + controller.getBlockPos().asLong();
		AutoState state = AUTO_STATE.get(stateKey);
		TargetingConfig targeting = TargetingConfig.fromTag(group.targetingTag);
		// A selection this class did not make is cleared only when the group has auto-targeting
		// enabled.
		if (state == null || !group.selectedTargetId.equals(state.targetId)) {
			if (!targeting.autoTarget())
				return;
		}

		// The rejected track stays barred from pickTarget until YAW_DEADZONE_COOLDOWN_TICKS after
		// the current game time.
		YAW_DEADZONE_COOLDOWNS.computeIfAbsent(stateKey, ignored -> new HashMap<>())
			.put(group.selectedTargetId, serverLevel.getGameTime() + YAW_DEADZONE_COOLDOWN_TICKS);
		data.setSelectedTargetId(group, null);
		AUTO_STATE.remove(stateKey);
	}

	@Nullable
	private static NetworkData.Group findGroupForRadar(NetworkData data, ResourceKey<Level> dim, BlockPos radarPos) {
		for (NetworkData.Group group : data.getGroups().values()) {
			// Returns the first group in this dimension whose radar sits at the given position, or
			// null if there is none.
			if (dim.equals(group.key.dim()) && radarPos.equals(group.radarPos))
				return group;
		}
		return null;
	}

	private static boolean hasTrack(Level level, BlockPos radarPos, String id) {
		return findTrack(level, radarPos, id) != null;
	}

	@Nullable
	private static RadarTrack findTrack(Level level, BlockPos radarPos, String id) {
		// Searches the given radar and its linked partner, skipping any radar that is missing or
		// not running; the first track with a matching id wins.
		for (BlockPos pos : RadarNetworkLinks.get((ServerLevel) level).linkedRadars(level.dimension(), radarPos)) {
			BlockEntity be = level.getBlockEntity(pos);
			if (!(be instanceof IRadar radar) || !radar.isRunning())
				continue;
			for (RadarTrack track : radar.getTracks()) {
				if (track != null && id.equals(track.getId()))
					return track;
			}
		}
		return null;
	}

	@Nullable
	private static RadarTrack pickTarget(ServerLevel level, NetworkData.Group group, BlockPos radarPos, MechanicalAimControllerBlockEntity controller, Vec3 pivotOrigin, Vec3 projectileOrigin, String stateKey, @Nullable BlockPos... ownStructurePositions) {
		TargetingConfig targeting = TargetingConfig.fromTag(group.targetingTag);
		// With auto-targeting off this returns null, and ensureAutoTarget then clears the
		// selection.
		if (!targeting.autoTarget())
			return null;
		DetectionConfig detection = DetectionConfig.fromTag(group.detectionTag);
		Map<String, Long> cooldowns = SABLE_COOLDOWNS.computeIfAbsent(stateKey, ignored -> new HashMap<>());
		// Expired entries are purged first, including one that expires exactly now, so the
		// containsKey checks below see only active bans.
		cooldowns.entrySet().removeIf(entry -> entry.getValue() <= level.getGameTime());
		Map<String, Long> yawDeadzoneCooldowns = YAW_DEADZONE_COOLDOWNS.computeIfAbsent(stateKey, ignored -> new HashMap<>());
		yawDeadzoneCooldowns.entrySet().removeIf(entry -> entry.getValue() <= level.getGameTime());
		RadarTrack best = null;
		double bestDist = Double.MAX_VALUE;
		BlockPos controllerPos = controller.getBlockPos();
		Vec3 origin = RadarTargeting.blockWorldCenter(level, controllerPos);
		for (BlockPos pos : RadarNetworkLinks.get(level).linkedRadars(level.dimension(), radarPos)) {
			BlockEntity be = level.getBlockEntity(pos);
			if (!(be instanceof IRadar radar) || !radar.isRunning())
				continue;
			for (RadarTrack track : radar.getTracks()) {
				// A track needs a position, must pass the group's detection and targeting filters,
				// and must not be under a rejection cooldown.
				if (track == null || track.position() == null || !detection.test(track) || !targeting.test(track.trackCategory()) || yawDeadzoneCooldowns.containsKey(track.getId()))
					continue;
				// A SABLE track is also skipped when it is the radar's own structure or is still
				// on its hold cooldown.
				if (track.trackCategory() == TrackCategory.SABLE && (RadarTargeting.isOwnStructureId(level, track.getId(), radarPos, ownStructurePositions) || cooldowns.containsKey(track.getId())))
					continue;
				if (controller.isAutoTargetCandidateBlocked(pivotOrigin, projectileOrigin, track.position()))
					continue;
				// Compares squared distance from the centre of the controller block. On a tie the
				// earlier track wins, following the radar order from linkedRadars.
				double dist = track.position().distanceToSqr(origin);
				if (dist < bestDist) {
					bestDist = dist;
					best = track;
				}
			}
		}
		return best;
	}

	private record AutoState(String targetId, long selectedAtTick) {
	}

	private static long secondsToTicks(int seconds) {
		// Multiplies in long so large values cannot overflow int, and clamps negative settings to
		// zero. Example: 30 seconds gives 600 ticks, while -5 gives 0.
		return Math.max(0L, seconds * 20L);
	}
}
