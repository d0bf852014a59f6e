// Stand-in for Minecraft (net.minecraft.server.level.ServerLevel): the server world, with entities by UUID, SavedData
// storage and the world tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ServerLevel extends Level {
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(ResourceKey<Level> dimension) {
        super(false, dimension);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Saves the level's data and reads it back, as stopping and restarting the server does. */
    public void saveAndReloadData() {
        dataStorage = new DimensionDataStorage(dataStorage.save());
    }

    public void addFreshEntity(Entity entity) {
        entities.put(entity.getUUID(), entity);
    }

    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values())
            if (type.isInstance(e) && e.isAlive() && box.contains(e.position())) found.add(type.cast(e));
        return found;
    }

    /**
     * One game tick: the game time advances, every block entity ticks, entities and sub-levels move by their velocity; in a
     * single-player game (the client dist) the client tick follows.
     */
    public void tick() {
        gameTime++;
        for (BlockEntity be : blockEntities()) {
            if (be instanceof SmartBlockEntity smart && getBlockEntity(be.getBlockPos()) == be) smart.tick();
        }
        entities.values().removeIf(e -> !e.isAlive());
        for (Entity e : new ArrayList<>(entities.values())) e.tick();
        SubLevelContainer.getContainer(this).getAllSubLevels().forEach(SubLevel::tick);
        if (FMLEnvironment.dist.isClient()) NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
