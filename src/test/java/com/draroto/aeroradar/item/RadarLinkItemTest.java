/*
 * Drives the radar link item through clicks in a TestWorld. A first click selects a source (a
 * radar, a shift-clicked muzzle face, one or two cannon mounts, a network filterer, or one of two
 * radars to pair), and a click on the controller or on the second radar completes or refuses the
 * link. Each step is checked through the action bar text or chat, and through what the controller
 * or saved data then holds. Each test instance builds its own world with a yaw controller at (0,
 * 64, 0) and the link item already in hand.
 */
package com.draroto.aeroradar.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draroto.aeroradar.TestWorld;
import com.draroto.aeroradar.block.controller.MechanicalAimControllerBlockEntity;
import com.draroto.aeroradar.link.RadarNetworkLinks;
import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCBlocks;

class RadarLinkItemTest {
    private final TestWorld world = new TestWorld();
    private final BlockPos controllerPos = new BlockPos(0, 64, 0);
    /**
     * Field initialisers run in order, so the world exists before the controller is placed in it.
     */
    private final MechanicalAimControllerBlockEntity controller = world.yawController(controllerPos);

    RadarLinkItemTest() {
        world.holdRadarLink();
    }

    @Test
    void radarThenControllerLinksTheRadarAndReportsStatus() {
        BlockPos radar = new BlockPos(5, 64, 0);
        world.place(radar, ModBlocks.RADAR_BEARING);
        world.click(radar);
        assertEquals("Radar selected at 5, 64, 0", world.lastActionBar());
        world.click(controllerPos);
        assertEquals(radar, controller.getLinkedRadar());
        assertEquals("Linked to the radar at 5, 64, 0", world.lastActionBar());
        // The link is made even with no swivel bearing nearby; the missing bearing is only
        // reported in chat.
        assertTrue(world.player.chat.contains("No swivel bearing on this controller's axis within 3 blocks"));
    }

    @Test
    void shiftClickedBlockThenControllerLinksTheMuzzleWithItsFace() {
        BlockPos muzzle = new BlockPos(0, 66, 3);
        world.place(muzzle, new Block(BlockBehaviour.Properties.of()));
        // A shift-click on an ordinary block selects it as the muzzle and records the clicked
        // face, which the controller keeps as well.
        world.shiftClick(muzzle, Direction.SOUTH);
        assertEquals("Muzzle selected at 0, 66, 3", world.lastActionBar());
        world.click(controllerPos);
        assertEquals(muzzle, controller.getLinkedMuzzle());
        assertEquals(Direction.SOUTH, controller.getLinkedMuzzleFace());
        assertEquals("Muzzle linked at 0, 66, 3", world.lastActionBar());
    }

    @Test
    void twoFixedMountsPairUpWhileDuplicateOrSingleMountsAreRefused() {
        BlockPos gunA = new BlockPos(3, 64, 0);
        BlockPos gunB = new BlockPos(-3, 64, 0);
        world.place(gunA, CBCBlocks.FIXED_CANNON_MOUNT);
        world.place(gunB, CBCBlocks.FIXED_CANNON_MOUNT);

        world.click(gunA);
        // Clicking the same mount twice is refused, and the first selection stays in place.
        world.click(gunA);
        assertEquals("That cannon mount is already selected", world.lastActionBar());
        world.click(gunB);
        assertEquals("Second cannon mount selected at -3, 64, 0", world.lastActionBar());
        world.click(controllerPos);
        assertEquals(List.of(gunA, gunB), List.of(controller.getParallaxGunA(), controller.getParallaxGunB()));
        assertEquals("Cannon mounts linked at 3, 64, 0 and -3, 64, 0", world.lastActionBar());

        // A single mount followed by the controller is refused, because a parallax link needs two
        // mounts.
        world.click(gunA);
        world.click(controllerPos);
        assertEquals("Select a second cannon mount first", world.lastActionBar());
    }

    @Test
    void filtererThenControllerJoinsItsGroupUnlessRefusedOrGone() {
        BlockPos filterer = new BlockPos(0, 64, 8);
        BlockPos other = new BlockPos(0, 64, -8);
        world.place(filterer, ModBlocks.NETWORK_FILTERER);
        world.place(other, ModBlocks.NETWORK_FILTERER);

        world.click(filterer);
        world.click(controllerPos);
        assertEquals("Joined the network of the filterer at 0, 64, 8", world.lastActionBar());
        NetworkData data = NetworkData.get(world.level);
        // Joining adds the controller's position to the weapon endpoints of the filterer's group
        // in the level's network data.
        assertTrue(data.getOrCreateGroup(world.level.dimension(), filterer).weaponEndpoints.contains(controllerPos));

        world.click(other);
        world.click(controllerPos);
        // A controller already in one filterer's group cannot join a second.
        assertEquals("This controller already belongs to another network", world.lastActionBar());

        world.click(other);
        // The filterer is removed between selecting it and clicking the controller, so completing
        // the link fails.
        world.level.removeBlock(other);
        world.click(controllerPos);
        assertEquals("The selected network filterer is gone", world.lastActionBar());
    }

    @Test
    void spinningAndStationaryRadarsPairSpinningFirstAndSurviveAReload() {
        BlockPos spinning = new BlockPos(10, 64, 0);
        BlockPos plane = new BlockPos(20, 64, 0);
        BlockPos otherPlane = new BlockPos(30, 64, 0);
        world.place(spinning, ModBlocks.RADAR_BEARING);
        world.place(plane, ModBlocks.STATIONARY_RADAR);
        world.place(otherPlane, ModBlocks.STATIONARY_RADAR);

        world.click(plane);
        world.click(spinning);
        // The stationary radar was clicked first, yet the message names the spinning radar first:
        // the pair is ordered by radar kind, not by click order.
        assertEquals("Linked the spinning radar at 10, 64, 0 with the stationary radar at 20, 64, 0", world.lastActionBar());
        // The link lives in saved data and must survive a save and reload of the level.
        world.level.saveAndReloadData();
        assertEquals(spinning, RadarNetworkLinks.get(world.level).primaryRadar(world.level.dimension(), plane));
        // The queried radar comes first in the list and its partner follows; the primary is the
        // spinning radar.
        assertEquals(List.of(plane, spinning), RadarNetworkLinks.get(world.level).linkedRadars(world.level.dimension(), plane));

        world.click(plane);
        // Two stationary radars are refused; a pair needs one radar of each kind.
        world.click(otherPlane);
        assertEquals("Link one spinning radar with one stationary radar", world.lastActionBar());

        world.click(otherPlane);
        world.level.removeBlock(otherPlane);
        world.click(spinning);
        assertEquals("One of the selected radars is gone", world.lastActionBar());
    }

    @Test
    void shiftClickClearsAndABareClickReportsOrPassesThrough() {
        BlockPos radar = new BlockPos(5, 64, 0);
        BlockPos plain = new BlockPos(0, 63, 0);
        world.place(radar, ModBlocks.RADAR_BEARING);
        world.place(plain, new Block(BlockBehaviour.Properties.of()));

        world.click(radar);
        // With a radar already selected, a shift-click on a plain block clears the selection
        // instead of choosing a muzzle.
        world.shiftClick(plain, Direction.UP);
        assertEquals("Selection cleared", world.lastActionBar());
        world.click(controllerPos);
        assertNull(controller.getLinkedRadar());
        assertTrue(world.player.chat.contains("No radar linked"));
        // A plain click on an ordinary block with nothing selected returns PASS, so normal block
        // interaction goes on.
        assertEquals(InteractionResult.PASS, world.click(plain));
    }
}
