// Stand-in for the radar mod (com.happysg.radar.block.radar.behavior.RadarScanningBlockBehavior): each tick records a
// track for every living entity and every sub-level within the radar's range of its world position (a radar on a
// sub-level scans from where the sub-level carries it); a track not seen again fades after a second.
package com.happysg.radar.block.radar.behavior;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.happysg.radar.block.radar.track.RadarTrack;
import com.happysg.radar.block.radar.track.TrackCategory;
import com.happysg.radar.compat.vs2.SableUtils;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Each server tick first drops tracks more than 20 ticks old, so a track scanned at tick 100 is
 * gone at 121. It then re-records things by UUID string, so a thing seen again replaces its old
 * track. A box 2 × range wide (128 for 64) narrows the entity search before the distance check,
 * and a sub-level is measured from its bounding-box centre.
 */
public class RadarScanningBlockBehavior extends BlockEntityBehaviour<SmartBlockEntity> {
    public static final BehaviourType<RadarScanningBlockBehavior> TYPE = new BehaviourType<>("radar_scanning");
    private final Map<String, RadarTrack> tracks = new LinkedHashMap<>();
    private static final long TRACK_FADE_TICKS = 20;
    private double range = 64;

    public RadarScanningBlockBehavior(SmartBlockEntity be) {
        super(be);
    }

    public void setRange(double range) {
        this.range = range;
    }

    public Collection<RadarTrack> getRadarTracks() {
        return tracks.values();
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    @Override
    public void tick() {
        if (!(blockEntity.getLevel() instanceof ServerLevel level)) return;
        long now = level.getGameTime();
        Vec3 center = SableUtils.getWorldVec(level, blockEntity.getBlockPos().getCenter());
        tracks.values().removeIf(track -> now - track.scannedTime() > TRACK_FADE_TICKS);
        AABB box = AABB.ofSize(center, range * 2, range * 2, range * 2);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e.position().distanceTo(center) > range) continue;
            TrackCategory category = e instanceof Player ? TrackCategory.PLAYER : TrackCategory.MOB;
            tracks.put(e.getUUID().toString(), new RadarTrack(e.getUUID().toString(), category, e.position(), e.getDeltaMovement(), now));
        }
        for (SubLevel ship : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            Vector3d c = ship.boundingBox().center(new Vector3d());
            Vec3 pos = new Vec3(c.x, c.y, c.z);
            if (pos.distanceTo(center) > range) continue;
            String id = ship.getUniqueId().toString();
            tracks.put(id, new RadarTrack(id, TrackCategory.SABLE, pos, ship.getVelocity(), now));
        }
    }
}
