/*
 * Estimates how a cannon mounted near a radar marker will fire, producing a BallisticProfile of
 * muzzle velocity, gravity, drag model, flight ticks and barrel length. resolve first locates a
 * mounted cannon contraption by reflection: the marker's block entity, then a cube of block
 * entities, then nearby entities. It then asks a CannonUtil class loaded by name for barrel
 * length, gravity, drag and lifetime. Muzzle velocity comes from a Robins-style formula when
 * projectile and powder masses can be found in the contraption, its attached items or a nearby
 * ammo box, and otherwise from CannonUtil. The reflective helpers turn missing classes, methods or
 * fields into null or config fallbacks, and debugAmmoScan reuses the same search to report item
 * stacks as chat lines.
 */
package com.draroto.aeroradar.link;

import com.draroto.aeroradar.config.AeroRadarServerConfig;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless static helper; every call rescans the world, so nothing is cached between resolves.
 */
public final class CbcBallisticsResolver {
    /**
     * Half-width in blocks of the cube searched around the marker for a block entity holding a
     * cannon: 8 gives a 17x17x17 cube of 4913 positions.
     */
    private static final int MOUNT_SEARCH_RADIUS = 8;
    /**
     * Half-width of the cube searched for ammo boxes and by the debug scan: 6 gives 13x13x13, or
     * 2197 positions.
     */
    private static final int AMMO_BOX_SEARCH_RADIUS = 6;
    /**
     * The entity search box is built as twice this per side around the origin, so it is 32 blocks
     * wide.
     */
    private static final double ENTITY_SEARCH_RADIUS = 16.0;
    /**
     * Recursion limit shared by both reflective walkers; the root is depth 0, so objects up to six
     * levels deep are inspected.
     */
    private static final int REFLECTIVE_SCAN_DEPTH = 5;

    private static final double ROBINS_COEFFICIENT = 1991.0;
    /**
     * Applied last in robinsVelocityBlocksPerTick to scale the formula's result to blocks per
     * tick.
     */
    private static final double ROBINS_METERS_PER_SECOND_TO_BLOCKS_PER_TICK = 0.0125;
    /**
     * Divisor turning total powder mass into RobinsLoad.powderLengthMeters, so one full big
     * cartridge counts as 1.0.
     */
    private static final double FULL_BIG_CARTRIDGE_MASS_KG = 252.0605;
    /**
     * Powder mass assumed for an autocannon round when no powder block is found; it is 11.8153 /
     * 252.0605 ≈ 0.046875 of a full cartridge.
     */
    private static final double AUTOCANNON_CARTRIDGE_MASS_KG = 11.8153;

    private CbcBallisticsResolver() {
    }

    /**
     * Returns null, so callers must treat the cannon as absent, when the level is client-side, the
     * marker is null, no mounted cannon is found, the CannonUtil class cannot be loaded, or
     * neither velocity source yields more than 0.000001. Gravity, drag, the quadratic flag and
     * flight ticks each fall back to config on their own.
     */
    @Nullable
    public static BallisticProfile resolve(Level level, @Nullable BlockPos markerPos, Vec3 origin, AeroRadarServerConfig cfg) {
        if (!(level instanceof ServerLevel serverLevel) || markerPos == null) {
            return null;
        }

        Object mountedCannon = findMountedCannon(serverLevel, markerPos, origin);
        if (mountedCannon == null) {
            return null;
        }

        try {
            Class<?> cannonUtilClass = Class.forName("com.happysg.radar.compat.cbc.CannonUtil");
            // A failed reflective call gives null, which number maps to 0; with a barrel of 0,
            // robinsVelocityBlocksPerTick returns 0 and the CannonUtil velocity path is taken.
            int barrelLength = (int) number(invokeStatic(cannonUtilClass, "getBarrelLength", mountedCannon), 0.0);

            RobinsLoad robinsLoad = robinsLoad(mountedCannon, serverLevel, markerPos);
            // Example: a full big cartridge (powder length 1.0) behind a 3519.5 kg Solid Shot in a
            // 4-block barrel gives about 7.75 blocks per tick.
            double velocity = robinsLoad == null ? 0.0 : robinsVelocityBlocksPerTick(robinsLoad, barrelLength);
            // The label names the load only when its Robins velocity is used, not the fallback below.
            String velocitySource = robinsLoad == null || velocity <= 0.000001 ? mountedCannon.getClass().getSimpleName() : "Robins " + robinsLoad.projectileName;
            // Only consulted when Robins gave nothing; the 0.000001 threshold treats tiny or
            // negative results as missing.
            if (velocity <= 0.000001) {
                velocity = number(invokeStatic(cannonUtilClass, "getInitialVelocity", mountedCannon, serverLevel), 0.0);
            }
            if (velocity <= 0.000001) {
                return null;
            }

            double gravity = number(
                    invokeStatic(cannonUtilClass, "getProjectileGravity", mountedCannon, serverLevel),
                    cfg.projectileGravity.getF()
            );
            double dragKPerTick = number(
                    invokeStatic(cannonUtilClass, "getProjectileDrag", mountedCannon, serverLevel),
                    cfg.projectileDrag.getF()
            );
            boolean quadraticDrag = cfg.projectileQuadraticDrag.get();
            // The ballistics object may override the configured quadratic-drag flag; a non-Boolean
            // result keeps the config value.
            Object ballistics = invokeStatic(cannonUtilClass, "getBallistics", mountedCannon, serverLevel);
            if (ballistics != null) {
                quadraticDrag = bool(invokeNoArg(ballistics, "isQuadraticDrag"), quadraticDrag);
            }

            int flightTicks = (int) number(invokeStatic(cannonUtilClass, "getAutocannonLifetimeTicks", mountedCannon), cfg.maxFlightTicks.get());
            // A lifetime of 0 or less is replaced by cfg.maxFlightTicks.
            if (flightTicks <= 0) {
                flightTicks = cfg.maxFlightTicks.get();
            }

            // Gravity is stored as a downward, negative value whichever sign the source uses: 0.05
            // becomes -0.05, while -0.05 and 0 pass unchanged.
            double normalizedGravity = gravity > 0.0 ? -gravity : gravity;
            return new BallisticProfile(velocity, normalizedGravity, dragKPerTick, quadraticDrag, flightTicks, barrelLength, velocitySource);
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }

    /**
     * Runs the same search as resolve without reading any ballistics, so it can succeed even when
     * CannonUtil is unavailable.
     */
    public static boolean hasMountedCannon(Level level, @Nullable BlockPos markerPos, Vec3 origin) {
        return level instanceof ServerLevel serverLevel
                && markerPos != null
                && findMountedCannon(serverLevel, markerPos, origin) != null;
    }

    /**
     * Search order is the marker's own block entity, then the first match in the cube around the
     * marker in BlockPos.betweenClosed iteration order, then the entity nearest to origin. The
     * block search never measures distance, so with two cannons in range the one first in
     * iteration order wins, not the closer one.
     */
    @Nullable
    private static Object findMountedCannon(ServerLevel level, BlockPos markerPos, Vec3 origin) {
        Object direct = mountedCannonFromBlockEntity(level.getBlockEntity(markerPos));
        if (direct != null) {
            return direct;
        }

        for (BlockPos pos : BlockPos.betweenClosed(
                markerPos.offset(-MOUNT_SEARCH_RADIUS, -MOUNT_SEARCH_RADIUS, -MOUNT_SEARCH_RADIUS),
                markerPos.offset(MOUNT_SEARCH_RADIUS, MOUNT_SEARCH_RADIUS, MOUNT_SEARCH_RADIUS))) {
            Object found = mountedCannonFromBlockEntity(level.getBlockEntity(pos));
            if (found != null) {
                return found;
            }
        }

        // AABB.ofSize centres the box on origin, so it spans 16 blocks either side on each axis.
        AABB area = AABB.ofSize(origin, ENTITY_SEARCH_RADIUS * 2.0, ENTITY_SEARCH_RADIUS * 2.0, ENTITY_SEARCH_RADIUS * 2.0);
        Object best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : level.getEntitiesOfClass(Entity.class, area)) {
            Object contraption = mountedCannonFromPitchEntity(entity);
            if (contraption == null) {
                continue;
            }
            double distance = entity.position().distanceToSqr(origin);
            // Squared distances compare the same way as real ones; strict less-than keeps the
            // earlier entity on a tie.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = contraption;
            }
        }
        return best;
    }

    /**
     * Collects one projectile mass and a sum of powder masses from the contraption's
     * presentBlockEntities map. Values are visited in map iteration order and later projectiles
     * overwrite earlier ones, so the last projectile found wins, while powder from every charge
     * block adds up. Returns null only when this pass, the attached-ammo scan and the ammo box
     * fallback all fail to give a full load.
     */
    @Nullable
    private static RobinsLoad robinsLoad(Object mountedCannon, ServerLevel level, BlockPos markerPos) {
        Object present = fieldValue(mountedCannon, "presentBlockEntities");
        if (!(present instanceof Map<?, ?> blockEntities)) {
            return null;
        }

        double projectileMassKg = 0.0;
        double powderMassKg = 0.0;
        String projectileName = null;

        for (Object value : blockEntities.values()) {
            if (!(value instanceof BlockEntity blockEntity)) {
                continue;
            }

            // Only autocannon-named projectiles count from inventories, so other items stored in a
            // block entity cannot set the mass.
            ProjectileMass inventoryProjectile = findProjectileInObject(blockEntity, new IdentityHashMap<>(), 0);
            if (inventoryProjectile != null && inventoryProjectile.name.startsWith("Autocannon")) {
                projectileMassKg = inventoryProjectile.massKg;
                projectileName = inventoryProjectile.name;
            }

            Object blockInfo = cannonBlockInfo(blockEntity);
            // Prefers the state recorded in the cannon behavior's block info, and falls back to
            // the block entity's own state when no behavior is exposed.
            Object blockState = blockInfo == null ? blockEntity.getBlockState() : invokeNoArg(blockInfo, "state");
            Object block = blockState == null ? null : invokeNoArg(blockState, "getBlock");
            String blockId = blockId(block);
            if (blockId == null) {
                continue;
            }

            ProjectileMass projectile = projectileMass(blockId);
            if (projectile != null) {
                projectileMassKg = projectile.massKg;
                projectileName = projectile.name;
                // A projectile block contributes no powder: the continue skips the charge lookup
                // for it.
                continue;
            }

            double powderKg = powderMassKg(blockId, block, blockInfo);
            if (powderKg > 0.0) {
                powderMassKg += powderKg;
            }
        }

        // An autocannon projectile found without any powder block is given the fixed cartridge
        // mass, so it still forms a complete load.
        if (projectileName != null && projectileName.startsWith("Autocannon") && powderMassKg <= 0.0) {
            powderMassKg = AUTOCANNON_CARTRIDGE_MASS_KG;
        }
        // Only contraptions whose class name contains autocannon are scanned for attached ammo,
        // and only when no projectile was found yet; a hit there also replaces any powder sum with
        // the cartridge mass.
        if ((projectileMassKg <= 0.0 || projectileName == null)
                && mountedCannon.getClass().getName().toLowerCase().contains("autocannon")) {
            ProjectileMass attachedProjectile = findProjectileInObject(mountedCannon, new IdentityHashMap<>(), 0);
            if (attachedProjectile != null && attachedProjectile.name.startsWith("Autocannon")) {
                projectileMassKg = attachedProjectile.massKg;
                projectileName = attachedProjectile.name + " from attached ammo";
                powderMassKg = AUTOCANNON_CARTRIDGE_MASS_KG;
            }
        }

        // Any missing part sends the search to nearby ammo boxes and discards the partial results
        // from the contraption.
        if (projectileMassKg <= 0.0 || powderMassKg <= 0.0 || projectileName == null) {
            return autocannonAmmoBoxLoad(level, markerPos);
        }
        // Example: two powder charges of 63.0151 kg each give 126.0302 kg of powder and a powder
        // length of 126.0302 / 252.0605 ≈ 0.5.
        return new RobinsLoad(projectileMassKg, powderMassKg, powderMassKg / FULL_BIG_CARTRIDGE_MASS_KG, projectileName);
    }

    /**
     * Returns the first autocannon projectile found in any block entity within the 13-block cube,
     * in iteration order, paired with the cartridge powder mass; non-autocannon projectiles in the
     * area are ignored.
     */
    @Nullable
    private static RobinsLoad autocannonAmmoBoxLoad(ServerLevel level, BlockPos markerPos) {
        for (BlockPos pos : BlockPos.betweenClosed(
                markerPos.offset(-AMMO_BOX_SEARCH_RADIUS, -AMMO_BOX_SEARCH_RADIUS, -AMMO_BOX_SEARCH_RADIUS),
                markerPos.offset(AMMO_BOX_SEARCH_RADIUS, AMMO_BOX_SEARCH_RADIUS, AMMO_BOX_SEARCH_RADIUS))) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity == null) {
                continue;
            }

            ProjectileMass projectile = findProjectileInObject(blockEntity, new IdentityHashMap<>(), 0);
            if (projectile != null && projectile.name.startsWith("Autocannon")) {
                return new RobinsLoad(projectile.massKg, AUTOCANNON_CARTRIDGE_MASS_KG, AUTOCANNON_CARTRIDGE_MASS_KG / FULL_BIG_CARTRIDGE_MASS_KG, projectile.name + " from ammo box");
            }
        }
        return null;
    }

    // Walks stacks, containers, collections and, by reflection, item-related members until a known projectile turns up.
    @Nullable
    private static ProjectileMass findProjectileInObject(@Nullable Object object, IdentityHashMap<Object, Boolean> seen, int depth) {
        // Returns the first match in depth-first order. The seen map is keyed by identity and
        // shared across the whole walk, so each object is visited once, cycles end, and an object
        // reached twice is only inspected through the first path. Anything deeper than
        // REFLECTIVE_SCAN_DEPTH is skipped without notice.
        if (object == null || depth > REFLECTIVE_SCAN_DEPTH || seen.containsKey(object)) {
            return null;
        }
        seen.put(object, Boolean.TRUE);

        // A stack is a leaf: its own projectile, or null, is returned without looking further.
        if (object instanceof ItemStack stack) {
            return projectileMass(stack);
        }
        // Containers, iterables, maps (values only) and object arrays return null when no element
        // matches, without reflecting into the holder itself.
        if (object instanceof Container container) {
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                ProjectileMass projectile = findProjectileInObject(container.getItem(slot), seen, depth + 1);
                if (projectile != null) {
                    return projectile;
                }
            }
            return null;
        }
        if (object instanceof Iterable<?> iterable) {
            for (Object entry : iterable) {
                ProjectileMass projectile = findProjectileInObject(entry, seen, depth + 1);
                if (projectile != null) {
                    return projectile;
                }
            }
            return null;
        }
        if (object instanceof Map<?, ?> map) {
            for (Object entry : map.values()) {
                ProjectileMass projectile = findProjectileInObject(entry, seen, depth + 1);
                if (projectile != null) {
                    return projectile;
                }
            }
            return null;
        }
        if (object instanceof Object[] array) {
            for (Object entry : array) {
                ProjectileMass projectile = findProjectileInObject(entry, seen, depth + 1);
                if (projectile != null) {
                    return projectile;
                }
            }
            return null;
        }
        // Skips JDK classes, so strings, boxed numbers and similar objects are never walked by
        // reflection.
        if (!shouldReflectInto(object)) {
            return null;
        }

        // For ammo-like classes every public zero-argument getter and every field is followed; for
        // other classes only members whose names mention item, stack, inventory, container or ammo
        // are followed.
        boolean ammoLike = isAmmoLikeObject(object);
        for (Method method : object.getClass().getMethods()) {
            // getMethods yields public methods, inherited ones included; only zero-argument,
            // value-returning ones can be called here.
            if (method.getParameterCount() != 0 || method.getReturnType() == void.class) {
                continue;
            }
            String name = method.getName().toLowerCase();
            if (!ammoLike && !name.contains("item") && !name.contains("stack") && !name.contains("inventory")
                    && !name.contains("container") && !name.contains("ammo")) {
                continue;
            }
            // A failure from one member is swallowed, so the walk continues with the next member.
            try {
                method.setAccessible(true);
                ProjectileMass projectile = findProjectileInObject(method.invoke(object), seen, depth + 1);
                if (projectile != null) {
                    return projectile;
                }
            } catch (IllegalAccessException | InvocationTargetException | RuntimeException ignored) {
            }
        }

        // Fields are read after methods, so they are only reached when no getter led to a
        // projectile.
        for (Field field : allFields(object.getClass())) {
            String name = field.getName().toLowerCase();
            if (!ammoLike && !name.contains("item") && !name.contains("stack") && !name.contains("inventory")
                    && !name.contains("container") && !name.contains("ammo")) {
                continue;
            }
            try {
                field.setAccessible(true);
                ProjectileMass projectile = findProjectileInObject(field.get(object), seen, depth + 1);
                if (projectile != null) {
                    return projectile;
                }
            } catch (IllegalAccessException | RuntimeException ignored) {
            }
        }
        return null;
    }

    /**
     * Class-name prefix test; any package other than these four is eligible for reflection.
     */
    private static boolean shouldReflectInto(Object object) {
        String className = object.getClass().getName();
        return !className.startsWith("java.")
                && !className.startsWith("javax.")
                && !className.startsWith("jdk.")
                && !className.startsWith("sun.");
    }

    /**
     * Case-insensitive substring test on the fully qualified class name, so a match in the package
     * name also counts.
     */
    private static boolean isAmmoLikeObject(Object object) {
        String className = object.getClass().getName().toLowerCase();
        return className.contains("ammo")
                || className.contains("munition")
                || className.contains("container")
                || className.contains("inventory")
                || className.contains("magazine")
                || className.contains("autocannon");
    }

    /**
     * Gathers the declared fields of the class and of each superclass, subclass first, private and
     * static ones included; getSuperclass returns null past Object, which ends the loop.
     */
    private static List<Field> allFields(Class<?> type) {
        ArrayList<Field> fields = new ArrayList<>();
        Class<?> current = type;
        while (current != null) {
            fields.addAll(List.of(current.getDeclaredFields()));
            current = current.getSuperclass();
        }
        return fields;
    }

    /**
     * Returns an empty string for an empty stack; otherwise it returns the registry key as
     * namespace:path, for example minecraft:stone for a stack of stone.
     */
    private static String itemId(ItemStack stack) {
        if (stack.isEmpty()) {
            return "";
        }
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Tries three sources in order: the text of the stack's data components, the item id, and
     * finally a cartridge check on the id's path.
     */
    @Nullable
    private static ProjectileMass projectileMass(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }

        // The components text goes through the same keyword matcher as block ids, matched on the
        // text after its first colon, so a projectile name stored in stack data is found even when
        // the item id names none.
        ProjectileMass componentProjectile = projectileMass(stack.getComponents().toString());
        if (componentProjectile != null) {
            return componentProjectile;
        }

        ProjectileMass itemProjectile = projectileMass(itemId(stack));
        if (itemProjectile != null) {
            return itemProjectile;
        }

        String path = itemId(stack).substring(itemId(stack).indexOf(':') + 1);
        if (path.contains("autocannon_cartridge")) {
            return new ProjectileMass("Autocannon Shell (AP, cartridge fallback)", 33.9);
        }
        return null;
    }

    /**
     * Reflectively calls cannonBehavior() and then block(); returns null when either method is
     * missing or returns null.
     */
    @Nullable
    private static Object cannonBlockInfo(BlockEntity blockEntity) {
        Object behavior = invokeNoArg(blockEntity, "cannonBehavior");
        return behavior == null ? null : invokeNoArg(behavior, "block");
    }

    @Nullable
    private static String blockId(@Nullable Object block) {
        // Non-Block values, null included, yield null, which makes the caller skip that entry.
        return block instanceof Block actualBlock ? BuiltInRegistries.BLOCK.getKey(actualBlock).toString() : null;
    }

    /**
     * Matches keywords in the lower-cased text after the first colon; with no colon, indexOf gives
     * -1 and the whole string is used. Checks run in order and the first hit wins, e.g.
     * flak_autocannon_round returns the 32.1 kg flak shell because the flak branch comes before
     * the general autocannon one.
     */
    @Nullable
    private static ProjectileMass projectileMass(String blockId) {
        String path = blockId.substring(blockId.indexOf(':') + 1).toLowerCase();
        if (path.contains("solid_shot")) {
            return new ProjectileMass("Solid Shot", 3519.5);
        }
        if (path.contains("ap_shot")) {
            return new ProjectileMass("AP Shot", 3455.5);
        }
        if (path.contains("shrapnel_shell")) {
            return new ProjectileMass("Shrapnel Shell", 3410.6);
        }
        if (path.contains("ap_shell")) {
            return new ProjectileMass("AP Shell", 3159.9);
        }
        if (path.contains("he_shell") || path.contains("high_explosive_shell")) {
            return new ProjectileMass("HE Shell", 2922.4);
        }
        if (path.contains("fluid_shell")) {
            return new ProjectileMass("Fluid Shell", 2400.0);
        }
        if (path.contains("drop_mortar_shell")) {
            return new ProjectileMass("Drop Mortar Shell", 2255.5);
        }
        if (path.contains("mortar_stone")) {
            return new ProjectileMass("Mortar Stone", 1162.3);
        }
        if (path.contains("smoke_shell")) {
            return new ProjectileMass("Smoke Shell", 1037.0);
        }
        if (path.contains("grapeshot")) {
            return new ProjectileMass("Grapeshot Shell", 731.1);
        }
        if (path.contains("machine_gun_bullet")) {
            return new ProjectileMass("Machine Gun Bullet", 0.012);
        }
        if ((path.contains("flak") || path.contains("ha_hef"))
                && (path.contains("autocannon") || path.contains("machine_gun") || path.contains("cbc_at"))) {
            return new ProjectileMass("Autocannon Shell (Flak)", 32.1);
        }
        if (path.contains("autocannon_cartridge")) {
            return new ProjectileMass("Autocannon Shell (AP, cartridge fallback)", 33.9);
        }
        // Because && binds tighter than ||, the autocannon-plus-keyword test is one alternative,
        // while machine_gun_round, machine_gun_ammo and ha_ap each match on their own.
        if (path.contains("autocannon")
                && (path.contains("ap")
                || path.contains("armor_piercing")
                || path.contains("shell")
                || path.contains("round"))
                || path.contains("machine_gun_round")
                || path.contains("machine_gun_ammo")
                || path.contains("ha_ap")) {
            return new ProjectileMass("Autocannon Shell (AP)", 33.9);
        }
        return null;
    }

    /**
     * Prefers the block's own reflective getChargePower(blockInfo); NaN as the fallback means a
     * missing method or a non-number result falls through to id matching. Example: a charge power
     * of 2 gives 2 × 63.0151 = 126.0302 kg. Unmatched ids return 0, which the caller ignores.
     */
    private static double powderMassKg(String blockId, @Nullable Object block, @Nullable Object blockInfo) {
        double chargePower = number(invoke(block, "getChargePower", blockInfo), Double.NaN);
        if (Double.isFinite(chargePower) && chargePower > 0.0) {
            return chargePower * 63.0151;
        }

        // Unlike in projectileMass, this path is not lower-cased, so matching here is
        // case-sensitive.
        String path = blockId.substring(blockId.indexOf(':') + 1);
        if (path.contains("autocannon_cartridge")) {
            return AUTOCANNON_CARTRIDGE_MASS_KG;
        }
        if (path.contains("machine_gun_cartridge")) {
            return 0.0035;
        }
        if (path.contains("big_cartridge")) {
            return FULL_BIG_CARTRIDGE_MASS_KG;
        }
        if (path.contains("powder_charge")) {
            return 63.0151;
        }
        return 0.0;
    }

    // Robins-style muzzle velocity from powder and projectile mass, converted to blocks per tick.
    private static double robinsVelocityBlocksPerTick(RobinsLoad load, int barrelLength) {
        // Requires a positive powder length shorter than the barrel, so the logarithm of
        // barrelLength / powderLengthMeters is positive; a barrel of 1 with a full big cartridge
        // (length 1.0) gives 0.
        if (load.powderLengthMeters <= 0.0 || barrelLength <= load.powderLengthMeters) {
            return 0.0;
        }

        // Adds one third of the powder mass to the projectile mass. Example for an autocannon:
        // 33.9 + 11.8153 / 3 ≈ 37.84 kg. With a barrel of 3 and a powder length of 0.046875,
        // logTerm ≈ 0.3123 × ln 64 ≈ 1.299, and the result is 1991 × 1.140 × 0.0125 ≈ 28.4 blocks
        // per tick.
        double massAtEndOfBarrel = load.projectileMassKg + (load.powderMassKg / 3.0);
        double logTerm = (load.powderMassKg / massAtEndOfBarrel) * Math.log(barrelLength / load.powderLengthMeters);
        if (logTerm <= 0.0) {
            return 0.0;
        }
        return ROBINS_COEFFICIENT * Math.sqrt(logTerm) * ROBINS_METERS_PER_SECOND_TO_BLOCKS_PER_TICK;
    }

    /**
     * Overload without an origin; it skips the mounted-cannon part and only scans block entities
     * around the marker.
     */
    public static List<Component> debugAmmoScan(Level level, @Nullable BlockPos markerPos) {
        return debugAmmoScan(level, markerPos, null);
    }

    /**
     * Returns an empty list on the client or when the marker is null. Each line holds at most 12
     * item ids from collectItemIds, and block entities with no stacks add no line.
     */
    public static List<Component> debugAmmoScan(Level level, @Nullable BlockPos markerPos, @Nullable Vec3 origin) {
        List<Component> lines = new ArrayList<>();
        if (!(level instanceof ServerLevel serverLevel) || markerPos == null) {
            return lines;
        }

        if (origin != null) {
            Object mountedCannon = findMountedCannon(serverLevel, markerPos, origin);
            if (mountedCannon != null) {
                List<String> ids = new ArrayList<>();
                collectItemIds(mountedCannon, new IdentityHashMap<>(), 0, ids);
                if (!ids.isEmpty()) {
                    lines.add(Component.literal("Mounted ammo scan " + mountedCannon.getClass().getSimpleName() + ": " + String.join(", ", ids)));
                } else {
                    lines.add(Component.literal("Mounted ammo scan " + mountedCannon.getClass().getSimpleName()
                            + ": no item stacks found; ammo fields " + String.join(", ", ammoFieldNames(mountedCannon))));
                }
            }
        }

        for (BlockPos pos : BlockPos.betweenClosed(
                markerPos.offset(-AMMO_BOX_SEARCH_RADIUS, -AMMO_BOX_SEARCH_RADIUS, -AMMO_BOX_SEARCH_RADIUS),
                markerPos.offset(AMMO_BOX_SEARCH_RADIUS, AMMO_BOX_SEARCH_RADIUS, AMMO_BOX_SEARCH_RADIUS))) {
            BlockEntity blockEntity = serverLevel.getBlockEntity(pos);
            if (blockEntity == null) {
                continue;
            }

            List<String> ids = new ArrayList<>();
            collectItemIds(blockEntity, new IdentityHashMap<>(), 0, ids);
            if (ids.isEmpty()) {
                continue;
            }

            lines.add(Component.literal("Ammo scan " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                    + " " + blockEntity.getClass().getSimpleName() + ": " + String.join(", ", ids)));
            // The limit also counts the mounted-cannon line and is checked only after a
            // block-entity line is added, so at most 6 lines result.
            if (lines.size() >= 6) {
                break;
            }
        }
        return lines;
    }

    /**
     * Follows the same traversal as findProjectileInObject but records every non-empty stack
     * instead of stopping at the first projectile. The size check on entry stops new visits once
     * 12 entries exist, so the list never grows beyond 12.
     */
    private static void collectItemIds(@Nullable Object object, IdentityHashMap<Object, Boolean> seen, int depth, List<String> ids) {
        if (object == null || depth > REFLECTIVE_SCAN_DEPTH || seen.containsKey(object) || ids.size() >= 12) {
            return;
        }
        seen.put(object, Boolean.TRUE);

        if (object instanceof ItemStack stack) {
            if (!stack.isEmpty()) {
                String summary = itemId(stack) + " x" + stack.getCount() + " (" + stack.getHoverName().getString() + ")";
                String components = stack.getComponents().toString();
                // Component data is appended only for likely ammunition and only when it is
                // non-empty, trimmed to 180 characters by abbreviate.
                if ((summary.contains("autocannon") || components.contains("projectile")) && !components.equals("{}")) {
                    summary += " components=" + abbreviate(components, 180);
                }
                ids.add(summary);
            }
            return;
        }
        if (object instanceof Container container) {
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                collectItemIds(container.getItem(slot), seen, depth + 1, ids);
            }
            return;
        }
        if (object instanceof Iterable<?> iterable) {
            for (Object entry : iterable) {
                collectItemIds(entry, seen, depth + 1, ids);
            }
            return;
        }
        if (object instanceof Map<?, ?> map) {
            for (Object entry : map.values()) {
                collectItemIds(entry, seen, depth + 1, ids);
            }
            return;
        }
        if (object instanceof Object[] array) {
            for (Object entry : array) {
                collectItemIds(entry, seen, depth + 1, ids);
            }
            return;
        }
        if (!shouldReflectInto(object)) {
            return;
        }

        boolean ammoLike = isAmmoLikeObject(object);
        for (Method method : object.getClass().getMethods()) {
            if (method.getParameterCount() != 0 || method.getReturnType() == void.class) {
                continue;
            }
            String name = method.getName().toLowerCase();
            if (!ammoLike && !name.contains("item") && !name.contains("stack") && !name.contains("inventory")
                    && !name.contains("container") && !name.contains("ammo")) {
                continue;
            }
            try {
                method.setAccessible(true);
                collectItemIds(method.invoke(object), seen, depth + 1, ids);
            } catch (IllegalAccessException | InvocationTargetException | RuntimeException ignored) {
            }
        }

        for (Field field : allFields(object.getClass())) {
            String name = field.getName().toLowerCase();
            if (!ammoLike && !name.contains("item") && !name.contains("stack") && !name.contains("inventory")
                    && !name.contains("container") && !name.contains("ammo")) {
                continue;
            }
            try {
                field.setAccessible(true);
                collectItemIds(field.get(object), seen, depth + 1, ids);
            } catch (IllegalAccessException | RuntimeException ignored) {
            }
        }
    }

    /**
     * Lists up to 8 field names in their original case, using a wider keyword set that includes
     * magazine; it returns a single "none" entry instead of an empty list, so the message always
     * ends with text.
     */
    private static List<String> ammoFieldNames(Object mountedCannon) {
        List<String> names = new ArrayList<>();
        for (Field field : allFields(mountedCannon.getClass())) {
            String name = field.getName().toLowerCase();
            if (!name.contains("item")
                    && !name.contains("stack")
                    && !name.contains("inventory")
                    && !name.contains("container")
                    && !name.contains("ammo")
                    && !name.contains("magazine")) {
                continue;
            }
            names.add(field.getName());
            if (names.size() >= 8) {
                break;
            }
        }
        if (names.isEmpty()) {
            names.add("none");
        }
        return names;
    }

    /**
     * Keeps the result at exactly maxLength: a 200-character value with maxLength 180 becomes its
     * first 177 characters plus three dots. maxLength must be at least 3.
     */
    private static String abbreviate(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength - 3) + "...";
    }

    /**
     * Tries the block entity's getContraption() result first, then its mountedContraption field,
     * and passes each through mountedCannonFromPitchEntity.
     */
    @Nullable
    private static Object mountedCannonFromBlockEntity(@Nullable BlockEntity blockEntity) {
        if (blockEntity == null) {
            return null;
        }

        Object pitchEntity = invokeNoArg(blockEntity, "getContraption");
        Object mounted = mountedCannonFromPitchEntity(pitchEntity);
        if (mounted != null) {
            return mounted;
        }

        Object fieldEntity = fieldValue(blockEntity, "mountedContraption");
        return mountedCannonFromPitchEntity(fieldEntity);
    }

    /**
     * Accepts either the contraption itself or an object whose getContraption() returns one.
     */
    @Nullable
    private static Object mountedCannonFromPitchEntity(@Nullable Object pitchEntity) {
        if (pitchEntity == null) {
            return null;
        }
        if (isMountedCannonContraption(pitchEntity)) {
            return pitchEntity;
        }

        Object contraption = invokeNoArg(pitchEntity, "getContraption");
        return isMountedCannonContraption(contraption) ? contraption : null;
    }

    /**
     * Compares class names up the superclass chain against the contraption base class named below,
     * so subclasses match without this code linking to that class; interfaces are not checked.
     */
    private static boolean isMountedCannonContraption(@Nullable Object object) {
        if (object == null) {
            return false;
        }

        Class<?> current = object.getClass();
        while (current != null) {
            if ("rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption"
                    .equals(current.getName())) {
                return true;
            }
            current = current.getSuperclass();
        }
        return false;
    }

    /**
     * Calls the first public method with the given name and argument count, passing null as the
     * receiver. If that call fails, null is returned without trying later overloads of the same
     * arity, and null is also returned when no method matches.
     */
    @Nullable
    private static Object invokeStatic(Class<?> type, String name, Object... args) {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            try {
                method.setAccessible(true);
                return method.invoke(null, args);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Looks up only public methods through getMethod; a missing method or a failing call gives
     * null. The target must be non-null.
     */
    @Nullable
    private static Object invokeNoArg(Object target, String name) {
        try {
            Method method = target.getClass().getMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Works like invokeStatic but on an instance, and a null target yields null, so chained
     * lookups on missing objects are tolerated.
     */
    @Nullable
    private static Object invoke(@Nullable Object target, String name, @Nullable Object... args) {
        if (target == null) {
            return null;
        }
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            try {
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Walks from the runtime class through its superclasses and reads the first declared field
     * with this name, private ones included; returns null when none exists or access is refused.
     */
    @Nullable
    private static Object fieldValue(Object target, String name) {
        Class<?> current = target.getClass();
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            } catch (IllegalAccessException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Any non-Number, including null from a failed reflective call, gives the fallback.
     */
    private static double number(@Nullable Object value, double fallback) {
        return value instanceof Number number ? number.doubleValue() : fallback;
    }

    private static boolean bool(@Nullable Object value, boolean fallback) {
        return value instanceof Boolean bool ? bool : fallback;
    }

    /**
     * powderLengthMeters is the powder mass as a fraction of a full big cartridge, not a measured
     * length; projectileName becomes the velocity-source label.
     */
    private record RobinsLoad(double projectileMassKg, double powderMassKg, double powderLengthMeters, String projectileName) {
    }

    /**
     * name is the display label, and its Autocannon prefix is what callers test to pick autocannon
     * rounds.
     */
    private record ProjectileMass(String name, double massKg) {
    }
}
