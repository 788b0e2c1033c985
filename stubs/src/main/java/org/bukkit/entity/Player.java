// Stand-in for the Minecraft server and its Bukkit API: a player with a name, inventory, food level, experience and the permissions granted on joining.
package org.bukkit.entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public abstract class Player extends Entity implements CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private int foodLevel = 20;
    private int totalExperience;
    private float fallDistance;
    private int noDamageTicks;

    protected Player(String name, Location location, Collection<String> permissions) {
        super(location);
        this.name = name;
        this.permissions = new HashSet<String>(permissions);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    /**
     * Prints the message to standard output with colour codes stripped, unlike Bukkit, which sends
     * it to the player's client.
     */
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    /**
     * Only the names given when the player was made count here; Bukkit also resolves operator
     * status, permission defaults and child permissions.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = totalExperience;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }

    public void setNoDamageTicks(int noDamageTicks) {
        this.noDamageTicks = noDamageTicks;
    }
}
