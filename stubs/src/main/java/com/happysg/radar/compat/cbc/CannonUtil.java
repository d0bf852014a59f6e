// Stand-in for the radar mod's cannon compat (com.happysg.radar.compat.cbc.CannonUtil): a mounted cannon's ballistics,
// read from the blocks it is made of.
package com.happysg.radar.compat.cbc;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

public final class CannonUtil {
    /** Each powder charge gives the shot 2 blocks per tick, about 40 m/s. */
    private static final double VELOCITY_PER_CHARGE = 2.0;

    private CannonUtil() {
    }

    private static long count(AbstractMountedCannonContraption cannon, String idPart) {
        return blocks(cannon).filter(be -> BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()).getPath().contains(idPart)).count();
    }

    private static java.util.stream.Stream<BlockEntity> blocks(AbstractMountedCannonContraption cannon) {
        return cannon.presentBlockEntities().values().stream();
    }

    private static Optional<ProjectileBlock> projectile(AbstractMountedCannonContraption cannon) {
        return blocks(cannon).map(be -> be.getBlockState().getBlock()).filter(ProjectileBlock.class::isInstance)
                .map(ProjectileBlock.class::cast).findFirst();
    }

    public static int getBarrelLength(AbstractMountedCannonContraption cannon) {
        return (int) count(cannon, "cannon_barrel");
    }

    public static double getInitialVelocity(AbstractMountedCannonContraption cannon, ServerLevel level) {
        return count(cannon, "powder_charge") * VELOCITY_PER_CHARGE;
    }

    public static Double getProjectileGravity(AbstractMountedCannonContraption cannon, ServerLevel level) {
        return projectile(cannon).map(ProjectileBlock::getGravity).orElse(null);
    }

    public static Double getProjectileDrag(AbstractMountedCannonContraption cannon, ServerLevel level) {
        return projectile(cannon).map(ProjectileBlock::getDrag).orElse(null);
    }

    /** Big cannon shells fly with quadratic drag. */
    public static Ballistics getBallistics(AbstractMountedCannonContraption cannon, ServerLevel level) {
        return new Ballistics(projectile(cannon).isPresent());
    }

    /** Only autocannon rounds burn out; a big cannon's shot has no lifetime. */
    public static int getAutocannonLifetimeTicks(AbstractMountedCannonContraption cannon) {
        return 0;
    }

    public record Ballistics(boolean isQuadraticDrag) {
    }
}
