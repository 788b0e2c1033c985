// Stand-in for the Minecraft server and its Bukkit API: a monster.
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends Entity {
    public Monster(Location location) {
        super(location);
    }
}
