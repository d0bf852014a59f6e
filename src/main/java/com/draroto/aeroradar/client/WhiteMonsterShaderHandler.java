/*
 * Turns a post-processing shader on while the local player has the WHITE_MONSTER effect, and off
 * once the effect ends. Each client tick works out whether the shader is wanted and compares that
 * with the static shaderActive flag, so the shader is loaded or shut down only when that state
 * changes.
 */
package com.draroto.aeroradar.client;

import com.draroto.aeroradar.registry.AeroRadarEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public class WhiteMonsterShaderHandler {
  private static final ResourceLocation SHADER =
          ResourceLocation.fromNamespaceAndPath("create_aero_radar", "shaders/post/white_monster.json");
  private static boolean shaderActive;

  @SubscribeEvent
  public static void onClientTick(ClientTickEvent.Post event) {
    Minecraft minecraft = Minecraft.getInstance();
    boolean shouldUseShader = minecraft.player != null
            && minecraft.level != null
            && minecraft.player.hasEffect(AeroRadarEffects.WHITE_MONSTER);

    if (shouldUseShader) {
      // Also reloads when the flag is set but the renderer holds no effect, so the shader comes
      // back after being cleared elsewhere.
      if (!shaderActive || minecraft.gameRenderer.currentEffect() == null) {
        minecraft.gameRenderer.loadEffect(SHADER);
        shaderActive = true;
      }
      return;
    }

    if (shaderActive) {
      minecraft.gameRenderer.shutdownEffect();
      minecraft.gameRenderer.checkEntityPostEffect(minecraft.getCameraEntity());
      shaderActive = false;
    }
  }
}
