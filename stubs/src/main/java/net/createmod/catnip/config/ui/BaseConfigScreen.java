// Stand-in for Catnip (net.createmod.catnip.config.ui.BaseConfigScreen): the config screen of a mod, with one button per
// config (client, common, server); a mod's default action sets their labels and specs when the screen is made. Nothing
// is drawn.
package net.createmod.catnip.config.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.common.ModConfigSpec;

public class BaseConfigScreen extends Screen {
    private static final Map<String, UnaryOperator<BaseConfigScreen>> DEFAULTS = new HashMap<>();

    public final Screen parent;
    public final String modID;
    public String clientTitle = "Client Config", commonTitle = "Common Config", serverTitle = "Server Config";
    public ModConfigSpec clientSpec, commonSpec, serverSpec;

    public BaseConfigScreen(Screen parent, String modID) {
        this.parent = parent;
        this.modID = modID;
        DEFAULTS.getOrDefault(modID, UnaryOperator.identity()).apply(this);
    }

    public static void setDefaultActionFor(String modID, UnaryOperator<BaseConfigScreen> action) {
        DEFAULTS.put(modID, action);
    }

    public BaseConfigScreen withButtonLabels(String client, String common, String server) {
        clientTitle = client;
        commonTitle = common;
        serverTitle = server;
        return this;
    }

    public BaseConfigScreen withSpecs(ModConfigSpec client, ModConfigSpec common, ModConfigSpec server) {
        clientSpec = client;
        commonSpec = common;
        serverSpec = server;
        return this;
    }
}
