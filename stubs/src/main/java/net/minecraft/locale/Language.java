// Stand-in for Minecraft (net.minecraft.locale.Language): en_us translations read from assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();
    private static final Set<String> LOADED = new HashSet<>();

    private Language() {
    }

    /** The namespace of a key is one of its dot-separated parts ("item.<namespace>.radar_link"). */
    public static synchronized String getOrDefault(String key) {
        // A namespace's file is read only once a key names it; the game loads every namespace up
        // front.
        for (String part : key.split("\\.")) {
            if (LOADED.add(part)) load(part);
        }
        return TRANSLATIONS.getOrDefault(key, key);
    }

    private static void load(String namespace) {
        if (!namespace.matches("[a-z0-9_.-]+")) return;
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> TRANSLATIONS.put(e.getKey(), e.getValue().getAsString()));
        } catch (Exception e) {
            throw new IllegalStateException("Broken lang file for " + namespace, e);
        }
    }
}
