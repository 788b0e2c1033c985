// Stand-in for the Minecraft server and its Bukkit API: a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
