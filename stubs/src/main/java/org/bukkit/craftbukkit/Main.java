// Stand-in for the Minecraft server and its Bukkit API: the host start. It loads plugins/*.jar under the working
// folder as a server does, then reads lines from standard input while it ticks the scheduler 20 times a second.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

public class Main {
    private final Server server;

    public Main(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Main.class.getClassLoader()));
        }
        server.enablePlugins();

        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        Main host = new Main(server);
        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
            try {
                if (line == null) {
                    nextTick += 50_000_000L;
                    server.getScheduler().tick();
                } else if (line.trim().equals("stop")) {
                    // Stopping does not save the world, since its blocks are kept only in memory.
                    server.disablePlugins();
                    return;
                } else {
                    host.handle(line);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // one console line, as the README lists them
    public void handle(String line) {
        String[] words = line.trim().split(" +");
        World world = server.getWorlds().get(0);
        if (words[0].startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.trim().substring(1));
        } else if (words[0].equals("join")) {
            Location location = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]));
            server.join(words[1], location, Arrays.asList(words).subList(5, words.length));
        } else if (words[0].equals("block")) {
            Block block = blockAt(world, words, 1);
            System.out.println("block " + words[1] + " " + words[2] + " " + words[3] + ": " + block.getTypeId() + ":"
                    + block.getData());
        } else if (server.getPlayer(words[0]) == null) {
            System.out.println("Unknown line: " + line);
        } else {
            CraftPlayer player = (CraftPlayer) server.getPlayer(words[0]);
            if (words[1].startsWith("/")) {
                server.dispatchCommand(player, line.trim().substring(words[0].length()).trim().substring(1));
                return;
            }
            switch (words[1]) {
                case "move" -> {
                    Location at = player.getLocation();
                    float yaw = words.length > 5 ? Float.parseFloat(words[5]) : at.getYaw();
                    player.move(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                            Double.parseDouble(words[4]), yaw, at.getPitch()), server.getPluginManager());
                }
                case "place" -> {
                    Block block = blockAt(world, words, 2);
                    int oldTypeId = block.getTypeId();
                    byte oldData = block.getData();
                    block.setTypeId(Integer.parseInt(words[5]));
                    if (call(new BlockPlaceEvent(block, player))) {
                        block.setTypeIdAndData(oldTypeId, oldData, true);
                    }
                }
                case "break" -> {
                    Block block = blockAt(world, words, 2);
                    if (!call(new BlockBreakEvent(block, player))) {
                        // Only the block turns to air here, while on a Bukkit server a player's
                        // break can also drop the block as items.
                        block.setTypeId(0);
                    }
                }
                case "give" -> player.getInventory().addItem(
                        new ItemStack(Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                case "food" -> player.setFoodLevel(Integer.parseInt(words[2]));
                default -> System.out.println("Unknown line: " + line);
            }
        }
    }

    private static Block blockAt(World world, String[] words, int first) {
        return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]),
                Integer.parseInt(words[first + 2]));
    }

    // fires the event and tells whether it was cancelled
    private boolean call(Event event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }
}
