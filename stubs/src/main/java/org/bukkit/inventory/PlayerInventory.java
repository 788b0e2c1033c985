// Stand-in for the Minecraft server and its Bukkit API: a player's 36 slots (empty ones are null); nothing equips armour here, so each armour slot is an empty item of type 0.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public boolean contains(int typeId) {
        for (ItemStack item : contents) {
            if (item != null && item.getTypeId() == typeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Here each item takes one free slot without stacking and is lost when none is free; Bukkit
     * stacks and returns leftovers.
     */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int free = Arrays.asList(contents).indexOf(null);
            if (free >= 0) {
                contents[free] = item;
            }
        }
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item;
    }

    public void remove(Material material) {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null && contents[i].getTypeId() == material.getId()) {
                contents[i] = null;
            }
        }
    }

    public void clear() {
        Arrays.fill(contents, null);
    }

    public ItemStack getHelmet() {
        return new ItemStack(0, 0);
    }

    public ItemStack getChestplate() {
        return new ItemStack(0, 0);
    }

    public ItemStack getLeggings() {
        return new ItemStack(0, 0);
    }

    public ItemStack getBoots() {
        return new ItemStack(0, 0);
    }
}
