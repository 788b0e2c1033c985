// Stand-in for the Minecraft server and its Bukkit API: the host's player, which walks when told to.
package org.bukkit.craftbukkit;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;

public class CraftPlayer extends Player {
    public CraftPlayer(String name, Location location, Collection<String> permissions) {
        super(name, location, permissions);
    }

    // the player stands at the event's destination after it, unless it was cancelled or a listener teleported him
    public void move(Location to, PluginManager pluginManager) {
        Location before = location;
        PlayerMoveEvent event = new PlayerMoveEvent(this, before.clone(), to);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && location == before) {
            location = event.getTo().clone();
        }
    }
}
