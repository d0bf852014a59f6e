/*
 * Drives a fixed cannon mount block entity from outside its own code, mostly through reflection on
 * its class, methods and fields. setYawAdjustment splits a requested yaw into a whole-degree
 * value, which it writes to the mount's yaw scroll behaviour, and a fractional remainder, which it
 * keeps in FRACTIONAL_YAW. applyFractionalYaw later adds that remainder to the mounted
 * contraption's yaw, so the two calls together reach the requested angle. setFiring drives the
 * mount through its redstone update method. The public methods report the reflective failures they
 * catch by returning false or by doing nothing.
 */
package com.draroto.aeroradar.link;

import com.simibubi.create.content.contraptions.OrientedContraptionEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class CbcFixedMounts {
	private static final ResourceLocation FIXED_MOUNT_ID = ResourceLocation.fromNamespaceAndPath("createbigcannons", "fixed_cannon_mount");
	/**
	 * Behaviours are matched by this exact binary class name of a nested class, so a class with
	 * any other name is never treated as the yaw control.
	 */
	private static final String FIXED_SCROLL_CLASS = "rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount.FixedCannonMountBlockEntity$FixedCannonMountScrollValueBehaviour";
	/**
	 * Maps a block entity object to its leftover fractional degrees. The weak keys let an entry
	 * disappear once nothing else references that block entity, and the synchronized wrapper
	 * guards each individual get and put.
	 */
	private static final Map<Object, Double> FRACTIONAL_YAW = Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * Cached reflective handle, reused only while the entity passed in has exactly the class that
	 * declares it.
	 */
	private static Field mountedContraptionField;

	private CbcFixedMounts() {
	}

	public static boolean isFixedMount(Level level, BlockPos pos) {
		BlockEntity be = level.getBlockEntity(pos);
		if (be == null)
			return false;
		ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock());
		// Matches either the registered block id or, if the id differs, the class name suffix of
		// the block entity.
		return FIXED_MOUNT_ID.equals(blockId) || be.getClass().getName().endsWith(".FixedCannonMountBlockEntity");
	}

	public static boolean setYawAdjustment(Level level, BlockPos pos, double degrees) {
		BlockEntity be = level.getBlockEntity(pos);
		if (!(be instanceof SmartBlockEntity smart))
			return false;

		ScrollValueBehaviour yaw = findFixedMountYawBehaviour(smart);
		if (yaw == null)
			return false;

		// Example: 12.4 rounds to 12 and leaves 0.4, while -2.6 rounds to -3 and also leaves 0.4,
		// so the remainder never exceeds half a degree either way.
		int wholeDegrees = (int) Math.round(degrees);
		yaw.setValue(wholeDegrees);
		double remainder = degrees - wholeDegrees;
		// A near-zero remainder removes the entry, so applyFractionalYaw then leaves the
		// contraption untouched.
		if (Math.abs(remainder) < 0.0001)
			FRACTIONAL_YAW.remove(be);
		else
			FRACTIONAL_YAW.put(be, remainder);
		return true;
	}

	public static boolean setFiring(Level level, BlockPos pos, boolean firing) {
		BlockEntity be = level.getBlockEntity(pos);
		if (be == null)
			return false;
		try {
			// Looks up the public five-argument method and passes the firing flag first, false for
			// the three other booleans, and 15 or 0 as the final int.
			Method method = be.getClass().getMethod("onRedstoneUpdate", boolean.class, boolean.class, boolean.class, boolean.class, int.class);
			method.setAccessible(true);
			method.invoke(be, firing, false, false, false, firing ? 15 : 0);
			return true;
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | RuntimeException ignored) {
			return false;
		}
	}

	/**
	 * Each call adds the stored remainder once more to the contraption's current yaw. It does
	 * nothing when no remainder is stored or the contraption is not an OrientedContraptionEntity.
	 */
	public static void applyFractionalYaw(Object fixedMountBlockEntity) {
		double fractional = FRACTIONAL_YAW.getOrDefault(fixedMountBlockEntity, 0.0D);
		if (Math.abs(fractional) < 0.0001)
			return;

		Object mountedContraption = mountedContraption(fixedMountBlockEntity);
		if (mountedContraption instanceof OrientedContraptionEntity oriented)
			oriented.yaw += (float) fractional;
	}

	private static ScrollValueBehaviour findFixedMountYawBehaviour(SmartBlockEntity smart) {
		for (BlockEntityBehaviour<?> behaviour : smart.getAllBehaviours()) {
			if (!(behaviour instanceof ScrollValueBehaviour scroll))
				continue;
			// Only behaviours of the fixed mount scroll class qualify, and any behaviour whose
			// setsPitch returns true is skipped; the first remaining one is used.
			if (FIXED_SCROLL_CLASS.equals(behaviour.getClass().getName()) && !setsPitch(behaviour))
				return scroll;
		}
		return null;
	}

	private static boolean setsPitch(BlockEntityBehaviour<?> behaviour) {
		try {
			Method method = behaviour.getClass().getMethod("setsPitch");
			Object value = method.invoke(behaviour);
			// A missing setsPitch method or a non-Boolean result counts as false, so such a
			// behaviour is accepted as the yaw control.
			return value instanceof Boolean pitch && pitch;
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
			return false;
		}
	}

	private static Object mountedContraption(Object fixedMountBlockEntity) {
		try {
			Field field = mountedContraptionField;
			// Re-resolves the field when the cache is empty or was filled from another class.
			// getDeclaredField searches only the runtime class itself, not its superclasses.
			if (field == null || field.getDeclaringClass() != fixedMountBlockEntity.getClass()) {
				field = fixedMountBlockEntity.getClass().getDeclaredField("mountedContraption");
				field.setAccessible(true);
				mountedContraptionField = field;
			}
			return field.get(fixedMountBlockEntity);
		} catch (NoSuchFieldException | IllegalAccessException ignored) {
			return null;
		}
	}
}
