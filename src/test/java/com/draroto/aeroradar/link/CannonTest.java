/*
 * Tests the cannon side of the controller. Two fixed mounts linked as a parallax pair turn toward
 * a target and fire only inside a cone; a mounted cannon's projectile profile replaces the config
 * speed in the lead; and the ballistics debug stick prints the profile and ammo scans. Each test
 * instance has its own yaw rig, and the helpers mount cannons and link both mounts through the
 * link item.
 */
package com.draroto.aeroradar.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draroto.aeroradar.aim.SwivelAimMath;
import com.draroto.aeroradar.block.controller.AimControllerRig;
import com.draroto.aeroradar.registry.AeroRadarBlocks;
import com.draroto.aeroradar.registry.AeroRadarItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.cannon_control.contraption.MountedBigCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount.FixedCannonMountBlockEntity;
import rbasamoyai.createbigcannons.index.CBCBlocks;
import rbasamoyai.createbigcannons.munitions.autocannon.ammo_container.AutocannonAmmoContainerBlockEntity;

class CannonTest {
    private final AimControllerRig rig = new AimControllerRig(AeroRadarBlocks.MECHANICAL_YAW_CONTROLLER, Direction.Axis.Y);
    private final BlockPos gunA = new BlockPos(5, 64, 0);
    private final BlockPos gunB = new BlockPos(-5, 64, 0);

    /**
     * Builds a cannon of two powder charges, then a third block, then eight barrels. With a shot,
     * the third block is the solid shot, so the profile reports barrel 8; without one it is a
     * ninth barrel, giving barrel 9.
     */
    private FixedCannonMountBlockEntity mount(BlockPos pos, boolean withShot) {
        FixedCannonMountBlockEntity mount = rig.world.place(pos, CBCBlocks.FIXED_CANNON_MOUNT);
        Block barrel = CBCBlocks.CAST_IRON_CANNON_BARREL;
        Block last = withShot ? CBCBlocks.SOLID_SHOT : barrel;
        mount.mount(new MountedBigCannonContraption(CBCBlocks.POWDER_CHARGE, CBCBlocks.POWDER_CHARGE, last,
                barrel, barrel, barrel, barrel, barrel, barrel, barrel, barrel));
        return mount;
    }

    private void linkGuns() {
        // Gun A, then gun B, then the controller: the same click order that pairs two mounts in
        // the link item tests.
        rig.world.holdRadarLink();
        rig.world.click(gunA);
        rig.world.click(gunB);
        rig.world.click(rig.controllerPos);
    }

    private List<String> debugStick(BlockPos pos) {
        // Chat is cleared first, so only this click's lines are returned; the copy is not changed
        // by later clears.
        rig.world.player.chat.clear();
        rig.world.player.setItemInHand(InteractionHand.MAIN_HAND, AeroRadarItems.BALLISTICS_DEBUG_STICK.asStack());
        rig.world.click(pos);
        return List.copyOf(rig.world.player.chat);
    }

    private String ballisticsLine() {
        // Reads the first status line starting with "Ballistics"; orElseThrow fails the test if
        // none is present.
        return rig.controller.statusReport().stream().map(c -> c.getString()).filter(l -> l.startsWith("Ballistics")).findFirst().orElseThrow();
    }

    @Test
    void parallaxPairGetsWholeDegreesPlusTheFractionAndFiresOnlyWithinTheCone() {
        FixedCannonMountBlockEntity a = mount(gunA, true);
        FixedCannonMountBlockEntity b = mount(gunB, true);
        linkGuns();
        LivingEntity mob = rig.target(new Vec3(0.5, 64, 40), Vec3.ZERO);
        rig.tick(10);
        // Each gun turns toward the target by its angle off the pair's midpoint line: atan(5 / 39.5).
        double correction = Math.toDegrees(Math.atan2(5, 39.5));
        assertEquals(correction, a.getContraption().yaw, 0.05);
        assertEquals(-correction, b.getContraption().yaw, 0.05);
        assertTrue(a.isFiring() && b.isFiring());

        // Beyond the 44 degree half cone both guns reset and stop.
        mob.setPos(new Vec3(0.5, 64, 5));
        rig.tick(10);
        assertEquals(List.of(0f, 0f, false, false), List.of(a.getContraption().yaw, b.getContraption().yaw, a.isFiring(), b.isFiring()));

        mob.setPos(new Vec3(0.5, 64, 40));
        rig.tick(10);
        assertTrue(a.isFiring());
        mob.discard();
        // Once the target is gone, forty ticks bring both guns back to rest with zero yaw.
        rig.tick(40);
        assertEquals(List.of(0f, 0f, false, false), List.of(a.getContraption().yaw, b.getContraption().yaw, a.isFiring(), b.isFiring()));
    }

    @Test
    void mountedCannonGivesTheBallisticProfileUsedForTheLead() {
        // Before any mount is linked, the config's 31.67 blocks per tick is the profile.
        assertEquals("Ballistics from the config: 31.67 blocks/tick", ballisticsLine());
        mount(gunA, false);
        mount(gunB, false);
        linkGuns();
        rig.tick(1);
        assertEquals("Ballistics from the cannon: 4.00 blocks/tick, barrel 9, gravity -0.0245, drag 0.00016 (MountedBigCannonContraption)", ballisticsLine());

        // Mounting again at the same positions and linking again replaces the profile with the
        // solid shot's.
        mount(gunA, true);
        mount(gunB, true);
        linkGuns();
        rig.tick(1);
        assertEquals("Ballistics from the cannon: 7.80 blocks/tick, barrel 8, gravity -0.0500, drag 0.01000 (Robins Solid Shot)", ballisticsLine());

        LivingEntity mob = rig.target(new Vec3(40, 64, -20), new Vec3(0, 0, 0.5));
        rig.tick(40);
        Vec3 pivot = rig.bearing.getBlockPos().getCenter();
        // The cannon's slower, draggier shot is led further than the config's 31.67 blocks per tick would be.
        double configLead = SwivelAimMath.yawDegToTarget(pivot.x, pivot.z, mob.position().x, mob.position().z + 0.5 * (40 / 31.67 + 2));
        // The bearing angle is negated and wrapped into 0 to 360 so it can be compared with
        // yawDegToTarget.
        double aimed = SwivelAimMath.wrap360(-rig.angle());
        assertTrue(SwivelAimMath.shortestDelta(configLead, aimed) > 1.5, aimed + " vs " + configLead);
    }

    @Test
    void debugStickPrintsTheProfileAndAmmoScansOrTheBlocksScan() {
        assertEquals(List.of("No cannon profile (gun A: none, gun B: none, muzzle: none)", "Using the config speed of 31.67 blocks/tick"),
                debugStick(rig.controllerPos));
        mount(gunA, true);
        mount(gunB, true);
        linkGuns();
        String ammo = "Mounted ammo scan MountedBigCannonContraption: no item stacks found; ammo fields none";
        // The ammo line appears twice, once for each mounted gun.
        assertEquals(List.of("Profile from Robins Solid Shot: 7.80 blocks/tick, barrel 8",
                "Gravity -0.0500, drag 0.01000 (quadratic), at most 60 flight ticks", ammo, ammo), debugStick(rig.controllerPos));

        BlockPos box = new BlockPos(20, 64, 0);
        AutocannonAmmoContainerBlockEntity container = rig.world.place(box, CBCBlocks.AUTOCANNON_AMMO_CONTAINER);
        container.setAmmo(new ItemStack(CBCBlocks.AP_AUTOCANNON_ROUND, 16));
        assertEquals(List.of("Ammo scan 20, 64, 0 AutocannonAmmoContainerBlockEntity: createbigcannons:ap_autocannon_round x16"
                + " (item.createbigcannons.ap_autocannon_round)"), debugStick(box.relative(Direction.UP)));
    }
}
