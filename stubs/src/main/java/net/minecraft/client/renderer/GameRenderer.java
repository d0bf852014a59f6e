// Stand-in for Minecraft (net.minecraft.client.renderer.GameRenderer): holds the active post effect. loadEffect reads the
// post chain JSON from the classpath as the game reads it from resources; a missing or broken file leaves no effect and
// logs a warning, as in the game. Nothing is drawn.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

public class GameRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private PostChain postEffect;

    public PostChain currentEffect() {
        return postEffect;
    }

    public void loadEffect(ResourceLocation id) {
        shutdownEffect();
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        try (InputStream in = GameRenderer.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new FileNotFoundException(id.toString());
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            postEffect = new PostChain(id, json);
        } catch (Exception e) {
            LOGGER.warn("Failed to load shader: {}", id, e);
        }
    }

    public void shutdownEffect() {
        postEffect = null;
    }

    /** Puts back the post effect that belongs to the camera entity's type; the entities here have none. */
    public void checkEntityPostEffect(Entity cameraEntity) {
        shutdownEffect();
    }

    /** A loaded post-processing chain: its id and the passes read from its JSON. */
    public record PostChain(ResourceLocation id, JsonObject json) {
    }
}
