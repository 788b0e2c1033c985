/*
 * Keeps a player together with their inventory contents as read when the holder is built.
 */
package me.baba43.DeathCube;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemHolder {
    private Player p;
    private ItemStack[] items;

    public ItemHolder(Player p){
        this.p = p;
        this.items = p.getInventory().getContents();
    }

    public ItemStack[] giveInventory(){
        return this.items;
    }

    public boolean checkPlayer(Player p){
        // Reference comparison: only the identical Player object matches.
        if(this.p == p)
            return true;
        return false;
    }


}
