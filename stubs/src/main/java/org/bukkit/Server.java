// Stand-in for the Minecraft server and its Bukkit API: one world, its players, plug-ins, events, scheduler and console; the host acts on it.
package org.bukkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.CraftPlayer;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public World getWorld(UUID uid) {
        return world.getUID().equals(uid) ? world : null;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<Player>(players.values());
    }

    public Player getPlayer(String name) {
        // Lookup here is exact and case-sensitive, while Bukkit's getPlayer also accepts another
        // letter case and a name prefix.
        return players.get(name);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public void broadcastMessage(String message) {
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
    }

    // a plug-in's command runs its onCommand; any other is unknown
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Unlike Bukkit, no permission set for the command in plugin.yml is checked, and a false
        // result from onCommand prints no usage message.
        String[] words = commandLine.trim().split(" +");
        JavaPlugin plugin = commands.get(words[0].toLowerCase());
        if (plugin == null) {
            sender.sendMessage("Unknown command: " + commandLine);
            return false;
        }
        return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // reads plugin.yml through the loader, makes the main class and calls onLoad
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor()
                .newInstance();
        plugin.initialize(this, (String) description.get("name"));
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(command, plugin);
        }
        plugins.add(plugin);
        plugin.onLoad();
        return plugin;
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            plugin.onEnable();
        }
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    public CraftPlayer join(String name, Location location, Collection<String> permissions) {
        // No PlayerLoginEvent or PlayerJoinEvent is fired here, unlike a Bukkit server, where
        // listeners see each joining player.
        CraftPlayer player = new CraftPlayer(name, location, permissions);
        players.put(name, player);
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        player.remove();
    }

    // the inventory drops as items and the experience falls to what the event leaves the player
    public PlayerDeathEvent kill(Player player) {
        List<ItemStack> drops = new ArrayList<ItemStack>();
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        PlayerDeathEvent event = new PlayerDeathEvent(player, drops, player.getTotalExperience());
        // No death message is broadcast afterwards, unlike on a Bukkit server.
        pluginManager.callEvent(event);
        player.getInventory().clear();
        for (int i = 0; i < event.getDrops().size(); i++) {
            new Item(player.getLocation());
        }
        player.setTotalExperience(event.getNewExp());
        return event;
    }

    public void respawn(Player player) {
        pluginManager.callEvent(new PlayerRespawnEvent(player));
    }
}
