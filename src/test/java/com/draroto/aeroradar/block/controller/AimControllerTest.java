/*
 * Exercises both aim controllers end to end through AimControllerRig, covering placement, aiming,
 * holds, the yaw band and the pitch arc, redstone drive, the muzzle face offset and saving. Each
 * test builds a fresh rig, selects a target, ticks, then checks the bearing's angle, the
 * controller's Loop status line or its saved NBT.
 */
package com.draroto.aeroradar.block.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draroto.aeroradar.TestWorld;
import com.draroto.aeroradar.aim.SwivelAimMath;
import com.draroto.aeroradar.registry.AeroRadarBlocks;
import com.happysg.radar.block.behavior.networks.config.TargetingConfig;
import com.happysg.radar.block.radar.track.TrackCategory;
import com.happysg.radar.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AimControllerTest {
    private static AimControllerRig yawRig() {
        return new AimControllerRig(AeroRadarBlocks.MECHANICAL_YAW_CONTROLLER, Direction.Axis.Y);
    }

    private static AimControllerRig pitchRig() {
        return new AimControllerRig(AeroRadarBlocks.MECHANICAL_PITCH_CONTROLLER, Direction.Axis.X);
    }

    /**
     * Puts a plain block at against and clicks the given face with the controller item, so the
     * controller lands one block out on that face; returns the axis it chose.
     */
    private static Direction.Axis placedAxis(TestWorld world, Block block, BlockPos against, Direction face) {
        world.level.setBlock(against, new Block(BlockBehaviour.Properties.of()).defaultBlockState());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(block.asItem()));
        world.player.rightClickBlock(against, face);
        return world.level.getBlockState(against.relative(face)).getValue(RotatedPillarKineticBlock.AXIS);
    }

    @Test
    void placementPicksTheYawAxisOrTheNearestHorizontalBearingOrTheClickedFace() {
        TestWorld world = new TestWorld();
        Block pitch = AeroRadarBlocks.MECHANICAL_PITCH_CONTROLLER.get();
        // The yaw controller takes Y even when placed on a side face.
        assertEquals(Direction.Axis.Y, placedAxis(world, AeroRadarBlocks.MECHANICAL_YAW_CONTROLLER.get(), new BlockPos(0, 64, 0), Direction.EAST));
        // An X-axis bearing at (20, 64, 2) is the nearest horizontal bearing to the pitch
        // controller placed next at (20, 65, 0), so that controller takes X.
        world.level.setBlock(new BlockPos(20, 64, 2), AimControllerRig.BEARING.defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.X));
        assertEquals(Direction.Axis.X, placedAxis(world, pitch, new BlockPos(20, 64, 0), Direction.UP));
        // With that bearing now 20 blocks off, the clicked south face decides, giving Z.
        assertEquals(Direction.Axis.Z, placedAxis(world, pitch, new BlockPos(40, 64, 0), Direction.SOUTH));
        // A top or bottom face gives no horizontal axis, so the player's facing decides: yaw 90
        // faces west (X) and yaw 0 faces south (Z).
        world.player.setYRot(90);
        assertEquals(Direction.Axis.X, placedAxis(world, pitch, new BlockPos(60, 64, 0), Direction.UP));
        world.player.setYRot(0);
        assertEquals(Direction.Axis.Z, placedAxis(world, pitch, new BlockPos(80, 64, 0), Direction.DOWN));
    }

    @Test
    void yawControllerBringsTheBearingOntoTheLeadYawAndLearnsTheDrivePolarity() {
        AimControllerRig rig = yawRig();
        assertFalse(rig.nbt().getBoolean("DriveSignLocked"));
        // The mob starts about 200 blocks east and moves 0.5 blocks per tick south, so the bearing
        // has to lead it.
        LivingEntity mob = rig.target(new Vec3(200, 64, -20), new Vec3(0, 0, 0.5));
        rig.tick(60);
        for (int check = 0; check < 2; check++) {
            Vec3 pivot = rig.bearing.getBlockPos().getCenter();
            // Example: at 200 blocks, 200 / 31.67 + 2 ≈ 8.3 ticks, so the lead is 0.5 × 8.3 ≈ 4.2
            // blocks, about 1.2° at that range.
            double flightTicks = mob.position().distanceTo(pivot) / 31.67 + 2;
            Vec3 lead = mob.position().add(mob.getDeltaMovement().scale(flightTicks));
            double expected = SwivelAimMath.toBearingFrame(SwivelAimMath.yawDegToTarget(pivot.x, pivot.z, lead.x, lead.z), -1, 0);
            // Without the lead the bearing would sit over a degree further on.
            assertEquals(0, SwivelAimMath.shortestDelta(expected, rig.angle()), 0.4);
            assertTrue(rig.loop().startsWith("Loop: aiming, desired"), rig.loop());
            rig.tick(40);
        }
        CompoundTag nbt = rig.nbt();
        // Once aiming has run, the controller has locked the drive direction at -1.
        assertTrue(nbt.getBoolean("DriveSignLocked"));
        assertEquals(-1.0, nbt.getDouble("DriveSign"));
    }

    @Test
    void pitchControllerAimsAtTheDropCompensatedElevation() {
        AimControllerRig rig = pitchRig();
        // The mob hangs still, 100 blocks up and about 400 out along +Z, in line with the bearing.
        LivingEntity mob = rig.target(new Vec3(0.5, 164, 400), Vec3.ZERO);
        rig.tick(80);
        Vec3 pivot = rig.bearing.getBlockPos().getCenter();
        Vec3 to = mob.position().subtract(pivot);
        // From the bearing centre (0.5, 64.5, 1.5) the rise is 99.5 over 398.5, about 14° of plain
        // geometric elevation.
        double geometric = SwivelAimMath.pitchDegToTarget(0, 0, 0, to.x, to.y, to.z);
        // The bearing angle is negated to read as elevation; the aim must sit between 0.1° and
        // 1.5° above the geometric angle, the compensation for drop.
        double aimed = SwivelAimMath.wrap180(-rig.angle());
        assertTrue(aimed > geometric + 0.1 && aimed < geometric + 1.5, aimed + " vs " + geometric);
        assertTrue(rig.loop().startsWith("Loop: aiming"), rig.loop());
    }

    @Test
    void holdsWithoutPowerOrInsideTheDeadzoneAndHomesOnceTheTargetIsGone() {
        AimControllerRig rig = yawRig();
        LivingEntity mob = rig.target(new Vec3(30, 64, 30), Vec3.ZERO);
        rig.tick(40);
        double aimed = rig.angle();

        rig.shaft.setSpeed(0);
        // With the shaft stopped, the controller must output no speed and the bearing must keep
        // its angle within 0.1°.
        rig.tick(20);
        assertEquals(0, rig.controller.getGeneratedSpeed(), 0.01);
        assertTrue(rig.loop().startsWith("Loop: holding: no input power"));
        assertEquals(aimed, rig.angle(), 0.1);
        rig.shaft.setSpeed(64);

        // The deadzone is 5 blocks around the bearing's centre; a target inside leaves it only beyond 5.75.
        mob.setPos(new Vec3(0.5, 64, -4));
        rig.tick(20);
        assertTrue(rig.loop().startsWith("Loop: holding: target in deadzone"), rig.loop());
        // Trace: from z = -4 at 0.05 per tick, 36 ticks reach about z = -5.8, 5.3 from the centre,
        // still held; 20 more reach about -6.8, 6.3 out and past 5.75, so it aims.
        mob.setDeltaMovement(new Vec3(0, 0, -0.05));
        rig.tick(36);
        assertTrue(rig.loop().startsWith("Loop: holding: target in deadzone"), rig.loop());
        rig.tick(20);
        assertTrue(rig.loop().startsWith("Loop: aiming"), rig.loop());

        mob.discard();
        rig.tick(120);
        assertTrue(rig.loop().startsWith("Loop: homing: no target"), rig.loop());
        assertEquals(0, SwivelAimMath.shortestDelta(0, rig.angle()), 0.5);
    }

    @Test
    void yawBandHandsTheTargetBackAndTheArcClampsThePitch() {
        AimControllerRig rig = yawRig();
        List<ScrollValueBehaviour> band = rig.controller.getAllBehaviours().stream()
                .filter(ScrollValueBehaviour.class::isInstance).map(ScrollValueBehaviour.class::cast).toList();
        // The first scroll value sets the band's lower edge and the second its upper edge, here
        // 150 to 210.
        band.get(0).setValue(150);
        band.get(1).setValue(210);
        // Targeting is switched on for every track category and applied, then the filterer and the
        // controller are clicked with the Radar Link held.
        rig.filterer.targeting = new TargetingConfig(true, EnumSet.allOf(TrackCategory.class));
        rig.filterer.applyFiltersToNetwork();
        rig.world.click(rig.filterer.getBlockPos());
        rig.world.click(rig.controllerPos);
        rig.target(new Vec3(30, 64, 30), Vec3.ZERO);
        rig.tick(1);
        // Within one tick the target at (30, 64, 30) falls inside the band, so desired and error
        // show as dashes.
        assertEquals("Loop: holding: target in yaw angular deadzone, desired -°, error -°, target 30, 64, 30", rig.loop());
        // The controller clears the group's selection, handing the target back instead of holding
        // on to it.
        assertNull(rig.group().selectedTargetId);
        rig.tick(40);
        assertEquals(0, rig.angle(), 0.01);
        // An upper edge at its maximum still keeps out what lies below the lower edge.
        band.get(1).setValue(360);
        rig.target(new Vec3(30, 64, 30), Vec3.ZERO);
        rig.tick(1);
        assertTrue(rig.loop().startsWith("Loop: holding: target in yaw angular deadzone"), rig.loop());
        assertNull(rig.group().selectedTargetId);

        AimControllerRig pitch = pitchRig();
        pitch.controller.configure(1.0, 0, 0, 10, 0.25, null);
        // The target sits 29.5 up and 29.5 out from the bearing centre, about 45°, yet after 80
        // ticks the bearing stops at the 10° that configure set.
        pitch.target(new Vec3(0.5, 94, 31), Vec3.ZERO);
        pitch.tick(80);
        assertEquals(10, pitch.angle(), 0.3);
    }

    @Test
    void redstoneBesideTheYawControllerDrivesTheBearingAndUnlocksItMeanwhile() {
        AimControllerRig rig = yawRig();
        ScrollValueBehaviour lock = rig.bearing.getBehaviour(ScrollValueBehaviour.TYPE);
        BlockPos bearingPos = rig.bearing.getBlockPos();
        // A level 2 signal from the east neighbour must give speed 16, and further down a level 1
        // signal from the west must give speed 1.
        rig.world.level.setSignal(rig.controllerPos.relative(Direction.EAST), 2, Direction.WEST);
        rig.tick(3);
        assertEquals(16f, Math.abs(rig.controller.getGeneratedSpeed()));
        // The bearing's own lock setting stays LOCKED_DEFAULT; it turns while driven because the
        // bypass check holds.
        assertEquals(SwivelBearingBlockEntity.LockingSetting.LOCKED_DEFAULT.ordinal(), lock.getValue());
        assertTrue(MechanicalYawControllerBlockEntity.shouldBypassSwivelBearingRedstoneLock(rig.world.level, bearingPos));
        double before = rig.angle();
        rig.tick(1);
        // One tick at speed 16 turns the bearing 16 × 0.3 = 4.8°.
        assertEquals(16 * 0.3, Math.abs(rig.angle() - before), 1e-4);

        rig.world.level.setSignal(rig.controllerPos.relative(Direction.EAST), 0, Direction.WEST);
        rig.world.level.setSignal(rig.controllerPos.relative(Direction.WEST), 1, Direction.EAST);
        rig.tick(2);
        assertEquals(1f, Math.abs(rig.controller.getGeneratedSpeed()));
        rig.world.level.setSignal(rig.controllerPos.relative(Direction.WEST), 0, Direction.EAST);
        rig.tick(2);
        assertEquals(0, lock.getValue());
        assertFalse(MechanicalYawControllerBlockEntity.shouldBypassSwivelBearingRedstoneLock(rig.world.level, bearingPos));
    }

    @Test
    void faceOffsetSettlesOnTheBarrelsQuarterTurn() {
        AimControllerRig rig = yawRig();
        // The muzzle sits on the east edge of the bearing's structure, a quarter turn from its front.
        rig.world.shiftClick(new BlockPos(100003, 65, -1), Direction.EAST);
        // The shift-click picked the muzzle with the Radar Link still held from the rig; this
        // click hands it to the controller.
        rig.world.click(rig.controllerPos);
        rig.target(new Vec3(30, 64, 30), Vec3.ZERO);
        rig.tick(100);
        assertEquals(90.0, rig.nbt().getDouble("FaceOffset"));
        assertTrue(rig.loop().startsWith("Loop: aiming"), rig.loop());

        AimControllerRig back = yawRig();
        // A muzzle straight behind the bearing samples on both sides of the wrap point at 180.
        back.world.shiftClick(new BlockPos(100000, 65, 2), Direction.SOUTH);
        back.world.click(back.controllerPos);
        back.target(new Vec3(40, 64, 0), Vec3.ZERO);
        back.tick(100);
        assertEquals(-180.0, back.nbt().getDouble("FaceOffset"));
    }

    @Test
    void controllerStateSurvivesSavingAndLoading() {
        AimControllerRig rig = yawRig();
        rig.controller.configure(1.0, 5, 10, 350, 0.5, new BlockPos(0, 2, 0));
        rig.controller.setLinkedMuzzle(new BlockPos(3, 66, 0), Direction.NORTH);
        rig.controller.setParallaxGuns(new BlockPos(5, 64, 0), new BlockPos(-5, 64, 0));
        List<ScrollValueBehaviour> band = rig.controller.getAllBehaviours().stream()
                .filter(ScrollValueBehaviour.class::isInstance).map(ScrollValueBehaviour.class::cast).toList();
        band.get(0).setValue(120);
        band.get(1).setValue(240);
        rig.target(new Vec3(30, 64, 30), Vec3.ZERO);
        rig.tick(40);
        CompoundTag saved = rig.nbt();

        MechanicalAimControllerBlockEntity loaded = (MechanicalAimControllerBlockEntity) rig.controller.getType()
                .create(rig.controllerPos, rig.controller.getBlockState());
        loaded.loadWithComponents(saved.copy(), null);
        // Saving again must give the very same tag text, so nothing is dropped or altered across
        // the round trip.
        assertEquals(saved.toString(), loaded.saveWithoutMetadata(null).toString());
        assertEquals(rig.radarPos, loaded.getLinkedRadar());
        assertEquals(Direction.NORTH, loaded.getLinkedMuzzleFace());
        assertEquals(new BlockPos(-5, 64, 0), loaded.getParallaxGunB());
        assertEquals(240, saved.getInt("YawDeadzoneUpper"));
    }
}
