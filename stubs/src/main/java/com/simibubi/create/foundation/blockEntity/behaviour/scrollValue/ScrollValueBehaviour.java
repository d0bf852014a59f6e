// Stand-in for Create (com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour): an integer
// setting on a block, kept within its bounds; a change calls back and is saved with the block entity.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import java.util.function.Consumer;
import java.util.function.Function;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class ScrollValueBehaviour extends BlockEntityBehaviour<SmartBlockEntity> implements ValueSettingsBehaviour {
    public static final BehaviourType<ScrollValueBehaviour> TYPE = new BehaviourType<>("scroll_value");

    public int value;
    protected Component label;
    protected final ValueBoxTransform slot;
    private int min = 0, max = 1;
    private Function<Integer, String> formatter = String::valueOf;
    private Consumer<Integer> callback = v -> { };

    public ScrollValueBehaviour(Component label, SmartBlockEntity be, ValueBoxTransform slot) {
        super(be);
        this.label = label;
        this.slot = slot;
    }

    public ScrollValueBehaviour between(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public ScrollValueBehaviour withFormatter(Function<Integer, String> formatter) {
        this.formatter = formatter;
        return this;
    }

    public ScrollValueBehaviour withCallback(Consumer<Integer> callback) {
        this.callback = callback;
        return this;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unlike Create's setValue, which also sends the block entity's data to clients after a
     * change, this one only calls back and marks the block entity changed.
     */
    public void setValue(int newValue) {
        newValue = Math.max(min, Math.min(max, newValue));
        if (newValue == value) return;
        value = newValue;
        callback.accept(newValue);
        blockEntity.setChanged();
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    @Override
    public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
        // The board's formatter is null here, while Create's board gets one that labels each step.
        return new ValueSettingsBoard(label, max - min, 10, java.util.List.of(label), null);
    }

    @Override
    public ValueSettings getValueSettings() {
        return new ValueSettings(0, value - min);
    }

    @Override
    public void setValueSettings(Player player, ValueSettings settings, boolean ctrlDown) {
        setValue(min + settings.value());
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putInt("ScrollValue", value);
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        value = tag.getInt("ScrollValue");
    }
}
