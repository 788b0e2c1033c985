// Stand-in for the Minecraft server and its Bukkit API: a configuration file that can't be read as one.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
