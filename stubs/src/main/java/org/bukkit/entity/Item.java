// Stand-in for the Minecraft server and its Bukkit API: an item dropped on the ground.
package org.bukkit.entity;

import org.bukkit.Location;

public class Item extends Entity {
    public Item(Location location) {
        super(location);
    }
}
