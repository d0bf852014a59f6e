/*
 * Connects the server settings to the in-game config screen. init makes the create_aero_radar
 * screen show the server specification under a "Settings" label, and registers a factory that
 * opens that screen from the mod list.
 */
package com.draroto.aeroradar.config;

import net.createmod.catnip.config.ui.BaseConfigScreen;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class AeroRadarConfigsClient {
    private AeroRadarConfigsClient() {}

    public static void init(ModContainer container) {
        // The lambda reads AeroRadarConfigs.server() each time the action runs, not when init is
        // called, and fills only the third label and spec slot.
        BaseConfigScreen.setDefaultActionFor(
                "create_aero_radar",
                base -> base.withButtonLabels("", "", "Settings")
                        .withSpecs(null, null, AeroRadarConfigs.server().specification));
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (modContainer, parent) -> new BaseConfigScreen(parent, "create_aero_radar"));
    }
}
