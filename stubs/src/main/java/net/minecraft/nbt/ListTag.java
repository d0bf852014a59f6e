// Stand-in for Minecraft (net.minecraft.nbt.ListTag): a list of NBT values.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Accepts mixed element types; the game's list rejects them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        forEach(t -> copy.add(t.copy()));
        return copy;
    }

    public CompoundTag getCompound(int index) {
        return index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }
}
