// Stand-in for Minecraft (net.minecraft.network.chat.MutableComponent): a styled text component; translatable text fills its arguments like the game's %s and %1$s.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final boolean translatable;
    private ChatFormatting style;

    MutableComponent(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        this.style = formatting;
        return this;
    }

    @Override
    public String getString() {
        if (!translatable) return text;
        Object[] filled = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        String template = Language.getOrDefault(text);
        try {
            // String.format also fills specifiers such as %d or %.2f, which the game's parser
            // rejects, falling back to the raw template.
            return String.format(Locale.ROOT, template, filled);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
