/*
 * Stores pairs of radars that act as one: a spinning radar and a plane radar in the same
 * dimension. The data lives in the level's data storage under DATA_NAME and is created empty or
 * loaded through FACTORY on the first get. link replaces any pair that touches either position.
 * primaryRadar maps a member to the spinning radar of its pair, and linkedRadars lists the members
 * for track lookup and merging.
 */
package com.draroto.aeroradar.link;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class RadarNetworkLinks extends SavedData {
	private static final String DATA_NAME = "create_aero_radar_radar_links";
	private static final Factory<RadarNetworkLinks> FACTORY = new Factory<>(RadarNetworkLinks::new, RadarNetworkLinks::load);

	private final List<Link> links = new ArrayList<>();

	public static RadarNetworkLinks get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
	}

	private static RadarNetworkLinks load(CompoundTag tag, HolderLookup.Provider registries) {
		RadarNetworkLinks data = new RadarNetworkLinks();
		ListTag list = tag.getList("Links", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag linkTag = list.getCompound(i);
			ResourceLocation dim = ResourceLocation.tryParse(linkTag.getString("Dim"));
			// An entry with an unparsable dimension or a missing position long is skipped, so one
			// bad entry does not stop the rest from loading.
			if (dim == null || !linkTag.contains("Spinning", Tag.TAG_LONG) || !linkTag.contains("Plane", Tag.TAG_LONG))
				continue;
			data.links.add(new Link(dim, BlockPos.of(linkTag.getLong("Spinning")), BlockPos.of(linkTag.getLong("Plane"))));
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (Link link : links) {
			CompoundTag linkTag = new CompoundTag();
			// Positions are written as packed longs and the dimension as its id string, the same
			// form that load reads back.
			linkTag.putString("Dim", link.dimension().toString());
			linkTag.putLong("Spinning", link.spinningRadar().asLong());
			linkTag.putLong("Plane", link.planeRadar().asLong());
			list.add(linkTag);
		}
		tag.put("Links", list);
		return tag;
	}

	public void link(ResourceKey<Level> dimension, BlockPos spinningRadar, BlockPos planeRadar) {
		ResourceLocation dim = dimension.location();
		BlockPos spinning = spinningRadar.immutable();
		BlockPos plane = planeRadar.immutable();
		// Drops every link in the same dimension that touches either new position in either role.
		// Example: linking A to B after A was paired with C removes the A–C pair, so a radar ends
		// up in only one pair.
		links.removeIf(link -> link.dimension().equals(dim)
			&& (link.spinningRadar().equals(spinning)
				|| link.planeRadar().equals(plane)
				|| link.spinningRadar().equals(plane)
				|| link.planeRadar().equals(spinning)));
		links.add(new Link(dim, spinning, plane));
		// Marks the data as changed so the storage writes it at the next save.
		setDirty();
	}

	@Nullable
	public BlockPos primaryRadar(ResourceKey<Level> dimension, BlockPos radarPos) {
		ResourceLocation dim = dimension.location();
		for (Link link : links) {
			if (link.dimension().equals(dim)
				&& (link.spinningRadar().equals(radarPos) || link.planeRadar().equals(radarPos)))
				return link.spinningRadar();
		}
		return null;
	}

	public List<BlockPos> linkedRadars(ResourceKey<Level> dimension, BlockPos radarPos) {
		ResourceLocation dim = dimension.location();
		Set<BlockPos> result = new LinkedHashSet<>();
		// The queried radar always comes first, so an unlinked radar yields a one-element list.
		// The set drops the repeat when the pair is added, and the loop stops at the first
		// matching link.
		result.add(radarPos);
		for (Link link : links) {
			if (!link.dimension().equals(dim))
				continue;
			if (link.spinningRadar().equals(radarPos) || link.planeRadar().equals(radarPos)) {
				result.add(link.spinningRadar());
				result.add(link.planeRadar());
				break;
			}
		}
		return List.copyOf(result);
	}

	public String debugStatus(ResourceKey<Level> dimension, BlockPos radarPos) {
		List<BlockPos> radars = linkedRadars(dimension, radarPos);
		// A single entry means the radar has no partner.
		return radars.size() == 1 ? "no addon radar pair" : "addon radar pair=" + radars;
	}

	private record Link(ResourceLocation dimension, BlockPos spinningRadar, BlockPos planeRadar) {
	}
}
