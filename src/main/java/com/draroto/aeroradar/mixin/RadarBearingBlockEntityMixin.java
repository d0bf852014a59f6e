/*
 * Changes how a radar bearing reports its tracks, in two ways. Whatever getTracks returns is
 * replaced by RadarTrackMerging.merge, given the original result along with the bearing's level
 * and block position. createAeroRadar$rawTracks instead reads the scanning behavior's tracks
 * directly, so the getTracks injection does not change them.
 */
package com.draroto.aeroradar.mixin;

import com.happysg.radar.block.radar.bearing.RadarBearingBlockEntity;
import com.happysg.radar.block.radar.behavior.RadarScanningBlockBehavior;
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

@Mixin(RadarBearingBlockEntity.class)
public abstract class RadarBearingBlockEntityMixin implements RawRadarTrackProvider {
    @Shadow(remap = false)
    private RadarScanningBlockBehavior scanningBehavior;

    @Override
    public Collection<RadarTrack> createAeroRadar$rawTracks() {
        // When the scanning behavior is not set, an empty immutable list is returned instead of
        // dereferencing null.
        return scanningBehavior == null ? List.of() : scanningBehavior.getRadarTracks();
    }

    /**
     * cancellable must be true for setReturnValue to replace the value getTracks returns.
     */
    @Inject(method = "getTracks", at = @At("RETURN"), cancellable = true, remap = false)
    private void createAeroRadar$mergePairedRadarTracks(CallbackInfoReturnable<Collection<RadarTrack>> cir) {
        // Casting through Object reaches the mixin target, which at runtime is this block entity.
        BlockEntity self = (BlockEntity) (Object) this;
        Level level = self.getLevel();
        BlockPos pos = self.getBlockPos();

        cir.setReturnValue(RadarTrackMerging.merge(level, pos, cir.getReturnValue()));
    }
}
