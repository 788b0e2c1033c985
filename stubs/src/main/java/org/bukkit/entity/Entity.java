// Stand-in for the Minecraft server and its Bukkit API: something that stands in a world; it joins the world when made.
package org.bukkit.entity;

import org.bukkit.Location;

public abstract class Entity {
    protected Location location;

    protected Entity(Location location) {
        this.location = location.clone();
        location.getWorld().addEntity(this);
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    public void remove() {
        location.getWorld().removeEntity(this);
    }
}
