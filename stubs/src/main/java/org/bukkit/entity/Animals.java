// Stand-in for the Minecraft server and its Bukkit API: an animal.
package org.bukkit.entity;

import org.bukkit.Location;

public class Animals extends Entity {
    public Animals(Location location) {
        super(location);
    }
}
