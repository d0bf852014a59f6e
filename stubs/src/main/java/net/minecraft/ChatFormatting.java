// Stand-in for Minecraft (net.minecraft.ChatFormatting): the chat colours the mod styles its messages with.
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED, GRAY, YELLOW, AQUA
}
