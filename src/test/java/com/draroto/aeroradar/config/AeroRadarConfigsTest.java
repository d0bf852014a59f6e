/*
 * Checks the server config: its number of entries, their defaults and ranges, that out-of-range
 * values are refused, and that the mod's config screen edits this same spec. It also checks that
 * changed speed and deadzone values, once a reload event is posted, change how the yaw controller
 * leads and settles. The config object is shared, so changed values are put back in a finally
 * block.
 */
package com.draroto.aeroradar.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draroto.aeroradar.LoadedMod;
import com.draroto.aeroradar.registry.AeroRadarBlocks;
import com.draroto.aeroradar.aim.SwivelAimMath;
import com.draroto.aeroradar.block.controller.AimControllerRig;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import net.createmod.catnip.config.ui.BaseConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

class AeroRadarConfigsTest {
    private static final ModContainer MOD = LoadedMod.CONTAINER;

    @Test
    void serverValuesHaveTheirDefaultsAndRangesAndTheScreenEditsThem() {
        AeroRadarServerConfig cfg = AeroRadarConfigs.server();
        Map<String, ModConfigSpec.ConfigValue<?>> values = cfg.specification.getValues();
        // Keys are section-qualified paths such as "targeting.maxFlightTicks"; adding or removing
        // a config entry changes this count.
        assertEquals(27, values.size());
        ModConfigSpec.ConfigValue<?> speed = values.get("targeting.projectileSpeedBlocksPerTick");
        // Doubles are rounded to six decimals so the defaults and bounds compare exactly with the
        // literals.
        assertEquals(List.of(31.67, 0.1, 200.0), List.of(round(speed.defaultValue), round(speed.min), round(speed.max)));
        assertEquals(List.of(60, 20, 8000), List.of(values.get("targeting.maxFlightTicks").defaultValue,
                values.get("targeting.maxFlightTicks").min, values.get("targeting.maxFlightTicks").max));
        assertEquals(0.3, round(values.get("motion.degPerTickPerRpm").defaultValue));
        assertEquals(-1.0, round(values.get("parallax.parallaxYawSign").defaultValue));
        // 500 lies above the 200 maximum checked above, so the spec refuses it.
        assertThrows(IllegalArgumentException.class, () -> cfg.projectileSpeed.set(500.0));

        Screen screen = MOD.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(MOD, new Screen());
        BaseConfigScreen config = assertInstanceOf(BaseConfigScreen.class, screen);
        assertEquals("create_aero_radar", config.modID);
        // Only the server tab carries a title; the client and common titles are empty strings.
        assertEquals(List.of("", "", "Settings"), List.of(config.clientTitle, config.commonTitle, config.serverTitle));
        assertSame(cfg.specification, config.serverSpec);
    }

    @Test
    void changedValuesChangeTheLeadAndTheDeadzoneAndReachTheReload() {
        AeroRadarServerConfig cfg = AeroRadarConfigs.server();
        cfg.projectileSpeed.set(5.0);
        cfg.controllerDeadzone.set(0.0);
        // The speed and deadzone set above take effect through this reload event, posted for the
        // mod's first registered config.
        MOD.getEventBus().post(new ModConfigEvent.Reloading(MOD.getConfigs().get(0)));
        try {
            AimControllerRig rig = new AimControllerRig(AeroRadarBlocks.MECHANICAL_YAW_CONTROLLER, Direction.Axis.Y);
            LivingEntity mob = rig.target(new Vec3(200, 64, -20), new Vec3(0, 0, 0.5));
            // Sixty ticks give the bearing time to turn onto its lead before the angle is read.
            rig.tick(60);
            Vec3 pivot = rig.bearing.getBlockPos().getCenter();
            // At 5 blocks per tick the shot flies about 40 ticks, so the lead is some 20 blocks.
            Vec3 lead = mob.position().add(mob.getDeltaMovement().scale(mob.position().distanceTo(pivot) / 5 + 2));
            double expected = SwivelAimMath.toBearingFrame(SwivelAimMath.yawDegToTarget(pivot.x, pivot.z, lead.x, lead.z), -1, 0);
            // shortestDelta compares the angles across the 0/360 wrap; up to one degree of
            // difference is accepted.
            assertEquals(0, SwivelAimMath.shortestDelta(expected, rig.angle()), 1.0);

            mob.setDeltaMovement(Vec3.ZERO);
            mob.setPos(new Vec3(0.5, 64, -4));
            // With the deadzone at zero, a still target only a few blocks from the pivot leaves
            // the loop reporting that it is aiming.
            rig.tick(20);
            assertTrue(rig.loop().startsWith("Loop: aiming"), rig.loop());
        } finally {
            // Restores the values the other tests run with: 31.67 is the default checked in the
            // first test.
            cfg.projectileSpeed.set(31.67);
            cfg.controllerDeadzone.set(5.0);
        }
    }

    /**
     * Scales by a million, rounds to a long and divides back; for example 31.6700000001 becomes
     * 31.67. The value must be a Number, or the cast throws.
     */
    private static double round(Object value) {
        return Math.round(((Number) value).doubleValue() * 1e6) / 1e6;
    }
}
