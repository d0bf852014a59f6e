/*
 * Checks that drinking the white monster item gives its effect only once the drink finishes, and
 * that the client post shader follows that effect: it is loaded with the effect, loaded again if
 * something clears it, and removed when the effect ends. The TestWorld's player and level are
 * wired into the shared Minecraft instance for the run, so the effect handler sees them.
 */
package com.draroto.aeroradar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draroto.aeroradar.TestWorld;
import com.draroto.aeroradar.registry.AeroRadarEffects;
import com.draroto.aeroradar.registry.AeroRadarItems;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;

import org.junit.jupiter.api.Test;

class WhiteMonsterShaderTest {
    @Test
    void drinkingGivesTheEffectWhoseShaderRunsUntilItEnds() {
        TestWorld world = new TestWorld();
        Minecraft minecraft = Minecraft.getInstance();
        // The Minecraft instance is shared by every test, so these fields are reset to null in the
        // finally block.
        minecraft.player = world.player;
        minecraft.level = world.level;
        try {
            world.player.setItemInHand(null, AeroRadarItems.WHITE_MONSTER.asStack());
            // CONSUME only starts the use; the item stays in hand and no effect is given yet.
            assertEquals(InteractionResult.CONSUME, world.player.useItem());
            // Ticks 1 to 31 make 31 ticks, one short of finishing the drink, so neither the effect
            // nor the shader may exist yet.
            for (int tick = 1; tick < 32; tick++) world.level.tick();
            assertFalse(world.player.hasEffect(AeroRadarEffects.WHITE_MONSTER));
            assertNull(minecraft.gameRenderer.currentEffect());

            // The 32nd tick finishes the drink: the effect is applied, the stack is emptied and
            // the shader is loaded in the same tick.
            world.level.tick();
            assertTrue(world.player.hasEffect(AeroRadarEffects.WHITE_MONSTER));
            assertTrue(world.held().isEmpty());
            assertEquals("create_aero_radar:shaders/post/white_monster.json", minecraft.gameRenderer.currentEffect().id().toString());
            assertEquals(2, minecraft.gameRenderer.currentEffect().json().getAsJsonArray("passes").size());

            // Something else clears the post effect: the handler loads it again at the next tick.
            minecraft.gameRenderer.shutdownEffect();
            world.level.tick();
            assertEquals("create_aero_radar:shaders/post/white_monster.json", minecraft.gameRenderer.currentEffect().id().toString());

            // 60 * 20 = 1200 ticks, a minute at 20 ticks per second; within it the effect lapses
            // and the shader must be gone with it.
            for (int tick = 0; tick < 60 * 20; tick++) world.level.tick();
            assertFalse(world.player.hasEffect(AeroRadarEffects.WHITE_MONSTER));
            assertNull(minecraft.gameRenderer.currentEffect());
        } finally {
            minecraft.player = null;
            minecraft.level = null;
        }
    }
}
