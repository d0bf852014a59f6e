/*
 * Runs the mod outside a game from a plain main method and prints what happens. Loading has to
 * come first, because every registry lookup after it reads what loading filled in. The world is
 * then built in the order a player would build it: powered shaft, assembled bearing, controller
 * placed on the shaft, radar with its filterer, a mob selected in the filterer's group, and only
 * then the two Radar Link clicks. The closing lines compare the bearing's angle after 100 ticks
 * with the mob's direction from the bearing's centre.
 */
package com.draroto.aeroradar.example;

import com.draroto.aeroradar.CreateAeroRadar;
import com.draroto.aeroradar.aim.SwivelAimMath;
import com.draroto.aeroradar.registry.AeroRadarBlocks;
import com.draroto.aeroradar.registry.AeroRadarItems;
import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity;
import com.happysg.radar.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlock;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/**
 * Starts the mod as the game does, prints what it registered, then builds a small world: a radar
 * and its filterer with a moving mob selected, and a powered yaw controller beside a swivel
 * bearing, linked to the radar with two Radar Link clicks. It ticks five seconds and prints the
 * player's messages and where the bearing points.
 */
public final class ExampleWorld {
    private ExampleWorld() {}

    public static void main(String[] args) throws Exception {
        // Fills the registries, so it has to run before any lookup or block placement below.
        ModLoader.load(CreateAeroRadar.class);

        print("Blocks", BuiltInRegistries.BLOCK);
        System.out.println("Block items:");
        // Filtering on BlockItem keeps only items that place a block, so this list is a subset of
        // the Items list printed further down.
        BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(CreateAeroRadar.MODID)
                && BuiltInRegistries.ITEM.get(id) instanceof BlockItem).forEach(id -> System.out.println("  " + id));
        print("Block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("Items", BuiltInRegistries.ITEM);
        print("Effects", BuiltInRegistries.MOB_EFFECT);
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(CreateAeroRadar.asResource("main"));
        System.out.println("Creative tab " + CreateAeroRadar.asResource("main") + " \"" + tab.getDisplayName().getString()
                + "\" with icon " + tab.getIconItem().getHoverName().getString() + ", after " + tab.getTabsBefore() + ":");
        for (ItemStack stack : tab.getDisplayItems()) System.out.println("  " + stack.getHoverName().getString());

        ServerLevel level = new ServerLevel(Level.OVERWORLD);
        Player player = new Player(level);
        level.addFreshEntity(player);
        BlockPos controllerPos = new BlockPos(0, 64, 0);
        BlockPos radarPos = new BlockPos(0, 64, 10);
        BlockPos filtererPos = new BlockPos(0, 64, 12);
        // The shaft sits one block below the controller's spot and is turning at speed 64 before
        // the controller is placed on it.
        level.setBlock(controllerPos.relative(Direction.DOWN), new ShaftBlock(BlockBehaviour.Properties.of()).defaultBlockState());
        ((KineticBlockEntity) level.getBlockEntity(controllerPos.relative(Direction.DOWN))).setSpeed(64);
        BlockPos bearingPos = controllerPos.relative(Direction.NORTH);
        level.setBlock(bearingPos, new SwivelBearingBlock(BlockBehaviour.Properties.of()).defaultBlockState());
        SwivelBearingBlockEntity bearing = (SwivelBearingBlockEntity) level.getBlockEntity(bearingPos);
        bearing.assemble();
        player.setItemInHand(InteractionHand.MAIN_HAND, AeroRadarBlocks.MECHANICAL_YAW_CONTROLLER.asStack());
        // Clicking the shaft's top face places the controller one block up, at controllerPos, the
        // way a player would.
        player.rightClickBlock(controllerPos.relative(Direction.DOWN), Direction.UP);
        level.setBlock(radarPos, ModBlocks.RADAR_BEARING.defaultBlockState());
        level.setBlock(filtererPos, ModBlocks.NETWORK_FILTERER.defaultBlockState());
        NetworkFiltererBlockEntity filterer = (NetworkFiltererBlockEntity) level.getBlockEntity(filtererPos);
        filterer.radarPos = radarPos;
        filterer.applyFiltersToNetwork();

        LivingEntity mob = new LivingEntity(level);
        mob.setPos(new Vec3(30, 64, -10));
        // The mob moves 0.2 blocks per tick toward +Z, so over the 100 ticks below it travels
        // about 20 blocks south while the controller tracks it.
        mob.setDeltaMovement(new Vec3(0, 0, 0.2));
        level.addFreshEntity(mob);
        // One tick runs with the mob in the level before it is selected, as
        // AimControllerRig.target does.
        level.tick();
        NetworkData data = NetworkData.get(level);
        // The selection is stored per group, keyed by the dimension and the filterer's position,
        // and names the mob by its UUID string.
        data.setSelectedTargetId(data.getOrCreateGroup(level.dimension(), filtererPos), mob.getUUID().toString());

        player.setItemInHand(InteractionHand.MAIN_HAND, AeroRadarItems.RADAR_LINK.asStack());
        // These two clicks link the controller to the radar, radar first, as in AimControllerRig.
        player.rightClickBlock(radarPos, Direction.UP);
        player.rightClickBlock(controllerPos, Direction.UP);
        // 100 ticks at 20 ticks per second make the five seconds that the final printout refers
        // to.
        for (int tick = 0; tick < 100; tick++) level.tick();

        System.out.println("Action bar: " + player.actionBar);
        System.out.println("Chat:");
        player.chat.forEach(line -> System.out.println("  " + line));
        Vec3 pivot = bearingPos.getCenter();
        // This direction uses the mob's current position with no lead, so the bearing angle
        // printed next can differ from it by the lead the controller adds.
        double targetBearing = SwivelAimMath.toBearingFrame(
                SwivelAimMath.yawDegToTarget(pivot.x, pivot.z, mob.position().x, mob.position().z), -1, 0);
        System.out.printf("After 5 s: bearing angle %.1f°, target at %.1f° from the controller's bearing%n",
                SwivelAimMath.wrap360(bearing.getTargetAngleDegrees()), targetBearing);
    }

    /**
     * Lists only ids in the mod's namespace, in whatever order the registry's key set yields them.
     */
    private static void print(String title, Registry<?> registry) {
        System.out.println(title + ":");
        registry.keySet().stream().filter(id -> id.getNamespace().equals(CreateAeroRadar.MODID))
                .forEach(id -> System.out.println("  " + id));
    }
}
