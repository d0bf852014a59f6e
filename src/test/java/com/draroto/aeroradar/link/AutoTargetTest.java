/*
 * Tests how a filterer's network auto-picks targets and how a yaw controller aims at Sable ships.
 * Helpers build a yaw rig linked to an auto-targeting filterer with a muzzle, and 5x5x5 ships
 * whose plots lie far from the world's blocks. Each test builds its rig at its own position,
 * because the bridge keeps its state by position. The tests cover picking the nearest filtered
 * track, keeping out a band-blocked ship, leading a moving ship, refusing the controller's own
 * structure, and aiming in world space when the rig rides a rotated ship.
 */
package com.draroto.aeroradar.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draroto.aeroradar.aim.SwivelAimMath;
import com.draroto.aeroradar.block.controller.AimControllerRig;
import com.draroto.aeroradar.config.AeroRadarConfigs;
import com.draroto.aeroradar.registry.AeroRadarBlocks;
import com.happysg.radar.compat.vs2.SableUtils;
import com.happysg.radar.block.behavior.networks.config.DetectionConfig;
import com.happysg.radar.block.behavior.networks.config.TargetingConfig;
import com.happysg.radar.block.radar.track.TrackCategory;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AutoTargetTest {
    /**
     * A static counter shared by all tests, so every ship gets its own plot: the first at x
     * 300000, the next at 301000, and so on.
     */
    private static int plots;

    /** A 5x5x5 ship whose plot lies far from the world's blocks, its centre at worldPos. */
    private static SubLevel ship(AimControllerRig rig, Vec3 worldPos, Vec3 velocity) {
        BlockPos plot = new BlockPos(300000 + 1000 * plots++, 64, 0);
        // The plot spans the offsets 0 to 4 on each axis, five blocks per side; worldPos is where
        // that plot appears in the world.
        SubLevel ship = new SubLevel(plot, plot.offset(4, 4, 4), worldPos);
        ship.setVelocity(velocity);
        SubLevelContainer.getContainer(rig.world.level).add(ship);
        return ship;
    }

    /**
     * A yaw rig whose filterer auto-targets, with the controller as its weapon endpoint and its muzzle on its own
     * structure. The bridge keeps its state by position, so each test builds at its own place.
     */
    private static AimControllerRig autoRig(EnumSet<TrackCategory> detected, BlockPos controllerPos) {
        AimControllerRig rig = new AimControllerRig(AeroRadarBlocks.MECHANICAL_YAW_CONTROLLER, Direction.Axis.Y, controllerPos);
        // Targeting is on for every category, while detection is limited to the given set, so only
        // detected categories are picked.
        rig.filterer.targeting = new TargetingConfig(true, EnumSet.allOf(TrackCategory.class));
        rig.filterer.detection = new DetectionConfig(detected);
        rig.filterer.applyFiltersToNetwork();
        // Selecting the filterer and then clicking the controller makes the controller a weapon
        // endpoint of the filterer's group.
        rig.world.click(rig.filterer.getBlockPos());
        rig.world.click(rig.controllerPos);
        // Shift-clicking the east face of a block at controllerPos + (100003, 1, -1) selects it as
        // the muzzle; the next click links it.
        rig.world.shiftClick(controllerPos.offset(100003, 1, -1), Direction.EAST);
        rig.world.click(rig.controllerPos);
        return rig;
    }

    private static List<ScrollValueBehaviour> band(AimControllerRig rig) {
        // Returns the controller's ScrollValueBehaviours in behaviour order; the tests set the
        // first two as the band's ends.
        return rig.controller.getAllBehaviours().stream()
                .filter(ScrollValueBehaviour.class::isInstance).map(ScrollValueBehaviour.class::cast).toList();
    }

    @Test
    void autoPickTakesTheNearestTrackThatPassesTheFiltersAndLeavesOtherSelectionsAlone() {
        AimControllerRig rig = autoRig(EnumSet.of(TrackCategory.MOB, TrackCategory.SABLE), new BlockPos(0, 64, 2000));
        Player bystander = new Player(rig.world.level);
        bystander.setPos(new Vec3(4, 64, 2004));
        rig.world.level.addFreshEntity(bystander);
        LivingEntity near = rig.world.mob(new Vec3(10, 64, 2020), Vec3.ZERO);
        LivingEntity far = rig.world.mob(new Vec3(40, 64, 2040), Vec3.ZERO);
        // Three ticks are enough for a scan and a pick.
        rig.tick(3);
        // The player is nearer but not detected, and the bearing's own structure is skipped.
        assertEquals(near.getUUID().toString(), rig.group().selectedTargetId);
        near.discard();
        // Forty ticks let the removed mob's track drop out and the next nearest track be picked.
        rig.tick(40);
        assertEquals(far.getUUID().toString(), rig.group().selectedTargetId);
        far.discard();
        rig.tick(40);
        // With no detected mob left, the selection is cleared.
        assertNull(rig.group().selectedTargetId);

        // A target selected elsewhere stays, though a nearer one is in sight.
        LivingEntity chosen = rig.world.mob(new Vec3(30, 64, 2030), Vec3.ZERO);
        rig.world.mob(new Vec3(10, 64, 2020), Vec3.ZERO);
        // The selection is set directly rather than by the auto-pick, and the nearer mob must not
        // replace it.
        rig.group().selectedTargetId = chosen.getUUID().toString();
        rig.tick(5);
        assertEquals(chosen.getUUID().toString(), rig.group().selectedTargetId);
    }

    @Test
    void sableTargetsRotateAndABandBlockedTargetIsKeptOutForTenSeconds() {
        AimControllerRig rig = autoRig(EnumSet.allOf(TrackCategory.class), new BlockPos(0, 64, 4000));
        // One second on a ship, so the rotation to the next ship shows up within the test; 15 is
        // restored in the finally block.
        AeroRadarConfigs.server().sableAutoTargetSeconds.set(1);
        try {
            // Seen from the controller at (0, 64, 4000), the east ship is 30 blocks away and the
            // west ship 40, so east is picked first.
            SubLevel east = ship(rig, new Vec3(30.5, 66.5, 4000.5), Vec3.ZERO);
            SubLevel west = ship(rig, new Vec3(-39.5, 66.5, 4000.5), Vec3.ZERO);
            rig.tick(3);
            assertEquals(east.getUniqueId().toString(), rig.group().selectedTargetId);

            // A band that leaves the east ship out: it is dropped for ten seconds and the west ship taken.
            band(rig).get(0).setValue(100);
            band(rig).get(1).setValue(300);
            rig.tick(2);
            assertEquals(west.getUniqueId().toString(), rig.group().selectedTargetId);
            band(rig).get(0).setValue(0);
            band(rig).get(1).setValue(360);

            // After a second on the west ship it goes on cooldown, and the east ship is still kept out.
            rig.tick(25);
            assertNull(rig.group().selectedTargetId);
            // The band was set 27 ticks ago (2 + 25), which marks when the east ship was blocked.
            long blockedAt = rig.world.level.getGameTime() - 27;
            while (rig.group().selectedTargetId == null && rig.world.level.getGameTime() < 400) rig.tick(1);
            assertEquals(east.getUniqueId().toString(), rig.group().selectedTargetId);
            // The east ship returns about 200 ticks after it was blocked, ten seconds at 20 ticks
            // per second, give or take 2 ticks.
            assertEquals(blockedAt + 200, rig.world.level.getGameTime(), 2);
        } finally {
            AeroRadarConfigs.server().sableAutoTargetSeconds.set(15);
        }
    }

    @Test
    void selectedShipsAreFollowedWithLeadButTheControllersOwnShipNever() {
        AimControllerRig rig = new AimControllerRig(AeroRadarBlocks.MECHANICAL_YAW_CONTROLLER, Direction.Axis.Y, new BlockPos(0, 64, 6000));
        // The ship moves 0.5 blocks per tick in z and is selected directly, not auto-picked.
        SubLevel ship = ship(rig, new Vec3(200, 66.5, 5980), new Vec3(0, 0, 0.5));
        rig.group().selectedTargetId = ship.getUniqueId().toString();
        rig.tick(60);
        Vec3 pivot = rig.bearing.getBlockPos().getCenter();
        Vec3 now = new Vec3(ship.logicalPose().position.x, ship.logicalPose().position.y, ship.logicalPose().position.z);
        // Same lead rule as for mobs: flight ticks = distance / 31.67 (the default speed) + 2,
        // multiplied by the ship's velocity.
        Vec3 lead = now.add(ship.getVelocity().scale(now.distanceTo(pivot) / 31.67 + 2));
        double expected = SwivelAimMath.toBearingFrame(SwivelAimMath.yawDegToTarget(pivot.x, pivot.z, lead.x, lead.z), -1, 0);
        assertEquals(0, SwivelAimMath.shortestDelta(expected, rig.angle()), 0.4);

        BlockPos muzzle = rig.controllerPos.offset(100003, 1, -1);
        rig.controller.setLinkedMuzzle(muzzle);
        // Selects the sub-level that holds the muzzle's block, which is the structure the
        // controller itself is on.
        rig.group().selectedTargetId = SableUtils.getShipManagingPos(rig.world.level, muzzle).getUniqueId().toString();
        rig.tick(5);
        assertTrue(rig.loop().startsWith("Loop: homing: no target"), rig.loop());
        assertTrue(status(rig).contains("The selected target is this controller's own structure"), status(rig).toString());
    }

    @Test
    void aControllerCarriedByAShipAimsInWorldSpace() {
        // The whole rig is built in the plot of a ship turned a quarter east.
        BlockPos base = new BlockPos(500000, 64, 0);
        AimControllerRig rig = new AimControllerRig(AeroRadarBlocks.MECHANICAL_YAW_CONTROLLER, Direction.Axis.Y, base);
        // The carrier's plot spans base + (-10, -10, -10) to base + (10, 10, 20), which holds the
        // rig, and it is placed at (0, 70, 0) in the world.
        SubLevel carrier = new SubLevel(base.offset(-10, -10, -10), base.offset(10, 10, 20), new Vec3(0, 70, 0));
        carrier.setYaw(90);
        SubLevelContainer.getContainer(rig.world.level).add(carrier);
        LivingEntity mob = rig.world.mob(new Vec3(40, 64, 30), Vec3.ZERO);
        rig.world.level.tick();
        rig.group().selectedTargetId = mob.getUUID().toString();
        rig.tick(60);
        // The radar's centre is taken through the ship's pose, so it is a world position rather
        // than a plot position.
        Vec3 pivot = RadarTargeting.blockWorldCenter(rig.world.level, rig.radarPos);
        double worldYaw = SwivelAimMath.yawDegToTarget(pivot.x, pivot.z, 40, 30);
        // Subtracting the ship's 90 degree yaw turns the world bearing into the ship's frame, and
        // that is the angle the bearing must reach.
        assertEquals(0, SwivelAimMath.shortestDelta(SwivelAimMath.toBearingFrame(worldYaw - 90, -1, 0), rig.angle()), 0.5);
        // The status line names the carrier by the first 8 characters of its UUID.
        String frame = "Frame: radar on ship " + carrier.getUniqueId().toString().substring(0, 8);
        assertTrue(status(rig).stream().anyMatch(line -> line.startsWith(frame)), status(rig).toString());
    }

    @Test
    void aControllerCarriedByAShipAutoPicksTheTrackNearestItInTheWorld() {
        BlockPos base = new BlockPos(700000, 64, 0);
        AimControllerRig rig = autoRig(EnumSet.of(TrackCategory.MOB), base);
        SubLevel carrier = new SubLevel(base.offset(-10, -10, -10), base.offset(10, 10, 20), new Vec3(0, 70, 0));
        carrier.setYaw(140);
        SubLevelContainer.getContainer(rig.world.level).add(carrier);
        // The controller's world centre through the carrier's pose; both mobs are placed relative
        // to it in world coordinates.
        Vec3 controller = RadarTargeting.blockWorldCenter(rig.world.level, rig.controllerPos);
        // The farther mob lies toward the plot, so measured from the plot position it would be the nearer.
        LivingEntity near = rig.world.mob(controller.add(0, 0, -32), Vec3.ZERO);
        // This mob is 56 blocks from the controller in the world, against 32 for the mob above.
        rig.world.mob(controller.add(56, 0, 0), Vec3.ZERO);
        rig.tick(3);
        assertEquals(near.getUUID().toString(), rig.group().selectedTargetId);
    }

    private static List<String> status(AimControllerRig rig) {
        // Flattens the controller's status components into plain strings for matching.
        return rig.controller.statusReport().stream().map(c -> c.getString()).toList();
    }
}
