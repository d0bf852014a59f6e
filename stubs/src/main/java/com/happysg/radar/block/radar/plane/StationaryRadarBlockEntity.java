// Stand-in for the radar mod (com.happysg.radar.block.radar.plane.StationaryRadarBlockEntity): a radar of type "stationary", running once placed;
// its scanning behaviour records the tracks that getTracks() returns.
package com.happysg.radar.block.radar.plane;

import java.util.Collection;
import java.util.List;

import com.happysg.radar.block.radar.behavior.IRadar;
import com.happysg.radar.block.radar.behavior.RadarScanningBlockBehavior;
import com.happysg.radar.block.radar.track.RadarTrack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * getTracks returns the live tracks of the behaviour that addBehaviours creates, so that method
 * has to have been called before tracks are asked for.
 */
public class StationaryRadarBlockEntity extends SmartBlockEntity implements IRadar {
    private RadarScanningBlockBehavior scanningBehavior;

    public StationaryRadarBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        scanningBehavior = new RadarScanningBlockBehavior(this);
        behaviours.add(scanningBehavior);
    }

    @Override
    public String getRadarType() {
        return "stationary";
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public Collection<RadarTrack> getTracks() {
        return scanningBehavior.getRadarTracks();
    }
}
