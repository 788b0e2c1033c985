// Stand-in for the Minecraft server and its Bukkit API: a command that a plug-in owns.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
