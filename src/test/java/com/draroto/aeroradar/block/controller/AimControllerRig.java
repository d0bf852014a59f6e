/*
 * Builds the whole controller setup in one constructor, in the order a player must: powered shaft,
 * assembled swivel bearing, the controller placed by clicking the shaft, a 500-block radar with
 * its filterer, then the link clicks. Tests then select a target with target, advance time with
 * tick and read the results through loop, nbt and angle. The same class serves both controllers;
 * the axis only decides where the shaft and bearing go and which face is clicked.
 */
package com.draroto.aeroradar.block.controller;

import com.draroto.aeroradar.TestWorld;
import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity;
import com.happysg.radar.block.radar.behavior.RadarScanningBlockBehavior;
import com.happysg.radar.block.radar.bearing.RadarBearingBlockEntity;
import com.happysg.radar.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.tterrag.registrate.util.entry.BlockEntry;

import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlock;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;

/**
 * A controller built as a player builds it: power shaft, assembled swivel bearing beside it, a
 * radar with a filterer, and the controller linked to the radar with two Radar Link clicks.
 */
public class AimControllerRig {
    /**
     * Shared by every rig, so all tests place the same two block instances.
     */
    public static final SwivelBearingBlock BEARING = new SwivelBearingBlock(BlockBehaviour.Properties.of());
    public static final ShaftBlock SHAFT = new ShaftBlock(BlockBehaviour.Properties.of());

    public final TestWorld world = new TestWorld();
    public final BlockPos controllerPos;
    public final BlockPos radarPos;
    public final KineticBlockEntity shaft;
    public final SwivelBearingBlockEntity bearing;
    public final MechanicalAimControllerBlockEntity controller;
    public final NetworkFiltererBlockEntity filterer;

    /** Yaw: Y axis, shaft below, bearing north. Pitch: X axis, shaft west, bearing south. */
    public AimControllerRig(BlockEntry<?> controllerBlock, Direction.Axis axis) {
        this(controllerBlock, axis, new BlockPos(0, 64, 0));
    }

    /** The same build with the controller at {@code controllerPos} and the radar 10 blocks south of it. */
    public AimControllerRig(BlockEntry<?> controllerBlock, Direction.Axis axis, BlockPos controllerPos) {
        this.controllerPos = controllerPos;
        // Adding 10 on Z puts the radar 10 blocks south of the controller.
        this.radarPos = controllerPos.offset(0, 0, 10);
        boolean yaw = axis == Direction.Axis.Y;
        BlockPos shaftPos = yaw ? controllerPos.relative(Direction.DOWN) : controllerPos.relative(Direction.WEST);
        BlockPos bearingPos = controllerPos.relative(yaw ? Direction.NORTH : Direction.SOUTH);
        // The shaft and the bearing both take the controller's axis: Y for yaw, X for pitch.
        world.level.setBlock(shaftPos, SHAFT.defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, axis));
        shaft = (KineticBlockEntity) world.level.getBlockEntity(shaftPos);
        shaft.setSpeed(64);
        world.level.setBlock(bearingPos, BEARING.defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, axis));
        bearing = (SwivelBearingBlockEntity) world.level.getBlockEntity(bearingPos);
        bearing.assemble();
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(controllerBlock.get().asItem()));
        // The clicked face points from the shaft toward controllerPos, UP from below or EAST from
        // the west, so the controller lands exactly there.
        world.player.rightClickBlock(shaftPos, yaw ? Direction.UP : Direction.EAST);
        controller = (MechanicalAimControllerBlockEntity) world.level.getBlockEntity(controllerPos);

        RadarBearingBlockEntity radar = world.place(radarPos, ModBlocks.RADAR_BEARING);
        // A range of 500 keeps targets as far out as the 400-block pitch test inside the radar's
        // range.
        radar.getBehaviour(RadarScanningBlockBehavior.TYPE).setRange(500);
        // The filterer sits 2 blocks south of the radar, and its position keys the network group
        // that group() reads.
        filterer = world.place(radarPos.offset(0, 0, 2), ModBlocks.NETWORK_FILTERER);
        filterer.radarPos = radarPos;
        filterer.applyFiltersToNetwork();
        world.holdRadarLink();
        world.click(radarPos);
        // Radar first, then controller; the player still holds the Radar Link afterwards, which
        // later clicks in the tests rely on.
        world.click(controllerPos);
    }

    public NetworkData.Group group() {
        return NetworkData.get(world.level).getOrCreateGroup(world.level.dimension(), filterer.getBlockPos());
    }

    /** A moving mob that the host selects in the filterer's group, as the radar's monitor does. */
    public LivingEntity target(Vec3 pos, Vec3 velocity) {
        LivingEntity mob = world.mob(pos, velocity);
        // One tick runs with the mob present before its UUID becomes the group's selected target.
        world.level.tick();
        NetworkData.get(world.level).setSelectedTargetId(group(), mob.getUUID().toString());
        return mob;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) world.level.tick();
    }

    public String loop() {
        // Returns the first status line that starts with "Loop:", and throws if the report has
        // none.
        return controller.statusReport().stream().map(c -> c.getString()).filter(s -> s.startsWith("Loop:")).findFirst().orElseThrow();
    }

    public CompoundTag nbt() {
        return controller.saveWithoutMetadata(null);
    }

    public double angle() {
        return bearing.getTargetAngleDegrees();
    }
}
