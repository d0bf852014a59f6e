// Stand-in for Minecraft (net.minecraft.world.entity.Entity): a thing in the world with a UUID, a position and a velocity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private float yRot;

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public Vec3 position() { return position; }
    public void setPos(Vec3 pos) { this.position = pos; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; }
    public void setYRot(float yRot) { this.yRot = yRot; }

    /** The horizontal facing of the entity's yaw (0 = south, 90 = west), as the game computes it. */
    public Direction getDirection() {
        return new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    /** One game tick: the entity moves by its velocity. */
    public void tick() {
        position = position.add(deltaMovement);
    }
}
