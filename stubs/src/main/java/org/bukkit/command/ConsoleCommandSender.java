// Stand-in for the Minecraft server and its Bukkit API: the server console, which has every permission.
package org.bukkit.command;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    public void sendMessage(String message) {
        System.out.println("[console] " + ChatColor.stripColor(message));
    }

    public boolean hasPermission(String permission) {
        return true;
    }
}
