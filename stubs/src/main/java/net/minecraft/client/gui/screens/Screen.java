// Stand-in for Minecraft (net.minecraft.client.gui.screens.Screen): a GUI screen; nothing is drawn.
package net.minecraft.client.gui.screens;

public class Screen {
}
