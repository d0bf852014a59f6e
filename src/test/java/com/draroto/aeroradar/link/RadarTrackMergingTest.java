/*
 * Checks that linking a spinning and a stationary radar merges their tracks. Each radar's
 * getTracks then returns the union of both radars' tracks, with a track seen by both appearing
 * once, taken from the freshest scan. The raw tracks accessor keeps only the radar's own scan.
 */
package com.draroto.aeroradar.link;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.draroto.aeroradar.TestWorld;
import com.happysg.radar.block.radar.behavior.IRadar;
import com.happysg.radar.block.radar.behavior.RadarScanningBlockBehavior;
import com.happysg.radar.block.radar.track.RadarTrack;
import com.happysg.radar.registry.ModBlocks;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RadarTrackMergingTest {
    private final TestWorld world = new TestWorld();
    private final ServerLevel level = world.level;

    private LivingEntity mob(double x, double z) {
        return world.mob(new Vec3(x, 64, z), Vec3.ZERO);
    }

    private static Set<String> ids(Collection<RadarTrack> tracks) {
        return tracks.stream().map(RadarTrack::id).collect(Collectors.toSet());
    }

    @Test
    void linkedRadarPairReturnsBothRadarsTracksFreshestFirstWhileRawTracksStayOwn() {
        BlockPos spinningPos = new BlockPos(0, 64, 0);
        BlockPos planePos = new BlockPos(250, 64, 0);
        level.setBlock(spinningPos, ModBlocks.RADAR_BEARING.defaultBlockState());
        level.setBlock(planePos, ModBlocks.STATIONARY_RADAR.defaultBlockState());
        IRadar spinning = (IRadar) level.getBlockEntity(spinningPos);
        IRadar plane = (IRadar) level.getBlockEntity(planePos);
        ((SmartBlockEntity) spinning).getBehaviour(RadarScanningBlockBehavior.TYPE).setRange(100);
        ((SmartBlockEntity) plane).getBehaviour(RadarScanningBlockBehavior.TYPE).setRange(200);
        String nearSpinning = mob(10, 0).getUUID().toString();
        String nearPlane = mob(240, 0).getUUID().toString();
        LivingEntity shared = mob(90, 0);
        level.tick();

        assertEquals(Set.of(nearSpinning, shared.getUUID().toString()), ids(spinning.getTracks()));
        assertEquals(Set.of(nearPlane, shared.getUUID().toString()), ids(plane.getTracks()));

        RadarNetworkLinks.get(level).link(level.dimension(), spinningPos, planePos);
        // The shared mob leaves the spinning radar's range: the stationary radar's scan is newer.
        shared.setDeltaMovement(new Vec3(30, 0, 0));
        level.tick();
        level.tick();

        Set<String> all = Set.of(nearSpinning, nearPlane, shared.getUUID().toString());
        assertEquals(all, ids(spinning.getTracks()));
        assertEquals(all, ids(plane.getTracks()));
        // Three tracks, not four: the shared mob appears once after the merge.
        assertEquals(3, spinning.getTracks().size());
        RadarTrack sharedTrack = spinning.getTracks().stream().filter(t -> t.id().equals(shared.getUUID().toString())).findFirst().orElseThrow();
        // The shared track carries this tick's scan time, so it came from the stationary radar's
        // fresh scan.
        assertEquals(level.getGameTime(), sharedTrack.scannedTime());
        // The spinning radar's own tracks are unchanged by the link and still hold its stale copy
        // of the shared mob.
        assertEquals(Set.of(nearSpinning, shared.getUUID().toString()), ids(((RawRadarTrackProvider) spinning).createAeroRadar$rawTracks()));
    }
}
