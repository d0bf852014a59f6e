/*
 * Does the same for stationary radars as the bearing mixin does. Each return of getTracks is
 * rerouted through RadarTrackMerging.merge with this block entity's level and position. The
 * scanning behavior's own tracks stay reachable through the RawRadarTrackProvider method, which
 * the merge injection does not reach.
 */
package com.draroto.aeroradar.mixin;

import com.happysg.radar.block.radar.behavior.RadarScanningBlockBehavior;
import com.happysg.radar.block.radar.plane.StationaryRadarBlockEntity;
import com.happysg.radar.block.radar.track.RadarTrack;
import com.draroto.aeroradar.link.RadarTrackMerging;
import com.draroto.aeroradar.link.RawRadarTrackProvider;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StationaryRadarBlockEntity.class)
public abstract class StationaryRadarBlockEntityMixin implements RawRadarTrackProvider {
    @Shadow(remap = false)
    private RadarScanningBlockBehavior scanningBehavior;

    @Override
    public Collection<RadarTrack> createAeroRadar$rawTracks() {
        // A null scanning behavior gives an empty immutable list instead of a
        // NullPointerException.
        return scanningBehavior == null ? List.of() : scanningBehavior.getRadarTracks();
    }

    /**
     * The injection fires at every return point of getTracks, and cancellable allows its result to
     * be overwritten.
     */
    @Inject(method = "getTracks", at = @At("RETURN"), cancellable = true, remap = false)
    private void createAeroRadar$mergePairedRadarTracks(CallbackInfoReturnable<Collection<RadarTrack>> cir) {
        // The cast through Object is needed because the compiler sees only the mixin class, not
        // the block entity it becomes.
        BlockEntity self = (BlockEntity) (Object) this;
        Level level = self.getLevel();
        BlockPos pos = self.getBlockPos();

        cir.setReturnValue(RadarTrackMerging.merge(level, pos, cir.getReturnValue()));
    }
}
