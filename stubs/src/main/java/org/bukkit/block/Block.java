// Stand-in for the Minecraft server and its Bukkit API: a block of a world, read and written through to it.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getTypeId() {
        return world.getBlockState(x, y, z) >> 8;
    }

    public byte getData() {
        return (byte) world.getBlockState(x, y, z);
    }

    public boolean setTypeId(int typeId) {
        return setTypeIdAndData(typeId, (byte) 0, true);
    }

    public boolean setTypeId(int typeId, boolean applyPhysics) {
        return setTypeIdAndData(typeId, (byte) 0, applyPhysics);
    }

    public boolean setTypeIdAndData(int typeId, byte data, boolean applyPhysics) {
        // applyPhysics is ignored and nothing else updates, while Bukkit applies physics to
        // neighbouring blocks when it is true.
        world.setBlockState(x, y, z, typeId, data);
        return true;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
