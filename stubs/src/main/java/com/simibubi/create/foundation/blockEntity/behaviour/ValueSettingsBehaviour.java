// Stand-in for Create (com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour): a value a player sets
// on a board of steps.
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public interface ValueSettingsBehaviour {
    ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult);

    ValueSettings getValueSettings();

    void setValueSettings(Player player, ValueSettings settings, boolean ctrlDown);

    default int netId() {
        return 0;
    }

    record ValueSettings(int row, int value) {
    }
}
