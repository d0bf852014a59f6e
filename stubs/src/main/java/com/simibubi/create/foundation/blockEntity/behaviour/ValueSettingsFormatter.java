// Stand-in for Create (com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter): labels a board step.
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.function.Function;

import net.minecraft.network.chat.MutableComponent;

/**
 * Unlike Create's, nothing here applies the stored function.
 */
public class ValueSettingsFormatter {
    private final Function<ValueSettingsBehaviour.ValueSettings, MutableComponent> formatter;

    public ValueSettingsFormatter(Function<ValueSettingsBehaviour.ValueSettings, MutableComponent> formatter) {
        this.formatter = formatter;
    }
}
