// Stand-in for the Minecraft server and its Bukkit API: block and item types by id.
package org.bukkit;

public enum Material {
    JACK_O_LANTERN(91);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
