// Stand-in for the Minecraft server and its Bukkit API: one world that keeps each block's type id and data (unset is air) and its entities.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {
    private final UUID uid;
    private final Map<Long, Integer> blocks = new HashMap<Long, Integer>();
    private final List<Entity> entities = new ArrayList<Entity>();

    public World(String name) {
        // the same name gives the same UID on every start, as the positions in config.yml need
        uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUID() {
        return uid;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public List<Entity> getEntities() {
        return new ArrayList<Entity>(entities);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    // type id in the upper bits, data in the lowest byte
    public int getBlockState(int x, int y, int z) {
        return blocks.getOrDefault(key(x, y, z), 0);
    }

    public void setBlockState(int x, int y, int z, int typeId, byte data) {
        if (typeId == 0) {
            blocks.remove(key(x, y, z));
        } else {
            blocks.put(key(x, y, z), typeId << 8 | (data & 0xFF));
        }
    }

    private static long key(int x, int y, int z) {
        // x and x + 16777216 (or y and y + 65536) share one block here, unlike a server's world.
        return ((x & 0xFFFFFFL) << 40) | ((z & 0xFFFFFFL) << 16) | (y & 0xFFFFL);
    }
}
