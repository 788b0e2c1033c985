/*
 * Runs a block-building minigame on a Bukkit server. Admins mark two corners, build a walled
 * arena, and fill its interior with random wool. Players standing in a ring tunnel join a match
 * and climb while layers are cleared beneath them. Corner positions and integer options persist
 * through the FileManager; loadConfig and the /dcc command turn them into the world, the bounding
 * box fields (minX, maxX, minZ, maxZ) and the settings that every builder and game method reads.
 * Once a player passes firstCheckPoint, the tunnel is removed and a repeating DeathTick task is
 * scheduled, and tickMe clears layers from Y 5 upward. The match ends when one player remains or
 * someone climbs above towerHeight; gameOver then cancels the task, clears the player lists and
 * rebuilds the tunnel.
 */
package me.baba43.DeathCube;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * All state lives in instance fields shared by the command handler, the builders and the game
 * callbacks, so one instance holds at most one arena and one match at a time.
 */
public class DeathCube extends JavaPlugin {

    // VERSION CONTROLE
    private static String version = "v0.37b (beta)";
    // Config
    private FileManager yml = new FileManager();
    // Alle Listener:
    private final PlayerMoveListener playerMoveListener = new PlayerMoveListener(this);
    private final deathListener deathListener = new deathListener(this);
    private PluginManager pm;
    // global variables
    private boolean burning;
    /**
     * True from a successful startGame until gameOver; playerMove, playerDied and playerQuitted
     * ignore events while it is false, and "/dc set" and "/dc reload" are refused while it is
     * true.
     */
    private boolean running = false;
    /**
     * Players still in the match; playerLeft moves them into losers, and the match ends when this
     * list drops to one or zero entries.
     */
    private ArrayList<Player> activePlayers = new ArrayList<Player>();
    /**
     * Players already out, kept only so sendToAll still reaches them until gameOver clears both
     * lists.
     */
    private ArrayList<Player> losers = new ArrayList<Player>();
    /**
     * Arena corners, set by "/dcc 1" and "/dcc 2" or restored from the config; most commands
     * refuse to work until both are non-null.
     */
    private Location pos1;
    private Location pos2;
    /**
     * World of the corner set or loaded last; every block edit and teleport uses it, so both
     * corners are assumed to lie in the same world.
     */
    private World thisWorld;
    /**
     * The bounding box of the two corners, recomputed whenever both corners are known; builders
     * and checks work in "rings" inset from these edges (ring 0 is the outer wall).
     */
    private int maxX;
    private int minX;
    private int maxZ;
    private int minZ;
    /**
     * Scheduler task id from startBurning; gameOver cancels it only when it is positive, and
     * tickMe sets it to -1 once burning has finished.
     */
    private int ticker;
    // Gamesettings:
    private int airChance = 3;
    /**
     * Top Y of the filled tower and the Y a player must pass to win; loadConfig overwrites this
     * initial value with the stored option or its default of 100.
     */
    private int towerHeight = 120;
    /**
     * Y that a player must pass to start the burn phase; the first player whose move target is
     * above it triggers the burn.
     */
    private int firstCheckPoint = 40;
    /**
     * Y layers that tickMe is still clearing; a layer stays in the list until a scan finds no
     * non-air block in it.
     */
    private ArrayList<Integer> levels = new ArrayList<Integer>();
    /**
     * Highest layer added to levels so far; starts at 5, the lowest layer that "/dc new" fills.
     */
    private int currentLevel;
    /**
     * Counts ticks since the last layer was added; it resets to 0 whenever it reaches levelDelay.
     */
    private int delay;
    /**
     * Period of the burn task in server ticks, so the default 80 runs tickMe every 4 seconds at 20
     * ticks per second.
     */
    private long burnSpeed = 80;
    /**
     * tickMe removes each non-air block with chance 1 in (probability + 1), so the default 3
     * clears about a quarter of a layer per tick.
     */
    private int probability = 3;
    /**
     * Number of burn ticks between adding new layers; with 3, a new layer starts burning on every
     * third tick.
     */
    private int levelDelay = 3;
    /**
     * Wool data values, as strings, for the chosen theme; each is parsed with Byte.parseByte when
     * a wool block is placed.
     */
    private ArrayList<String> woolPool = new ArrayList<String>();

    @Override
    public void onDisable() {
        System.out.println("DeathCube " + version + " disabled!");
    }

    @Override
    public void onEnable() {
        // Plugin start is gated on today's date: parsing a fixed cutoff date and, once the current
        // date is after it, disabling the plugin instead of registering anything; a parse failure
        // leaves willStart true.
        boolean willStart = true;
        Date utilDay = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date until = df.parse("2011-12-01");
            if (utilDay.after(until)) {
                willStart = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (willStart) {
            pm = getServer().getPluginManager();
            pm.registerEvent(Event.Type.PLAYER_MOVE, playerMoveListener, Event.Priority.Lowest, this);
            pm.registerEvent(Event.Type.PLAYER_QUIT, playerMoveListener, Event.Priority.Lowest, this);
            pm.registerEvent(Event.Type.ENTITY_DEATH, deathListener, Event.Priority.Lowest, this);
            // Listeners are registered before the config loads, but they only act on players in a
            // running game, and no game can start until loadConfig has run.
            loadConfig();
            System.out.println("DeathCube " + version + " enabled!");
            log("Enabled successfully");
        } else {
            System.out.println("Your DeathCube is outdated. Please UPDATE!");
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * Rebuilds all config-backed state: corners and world from the stored world UUID and block
     * coordinates, the bounding box, the wool pool and every numeric option; missing options are
     * written back with their defaults.
     */
    private void loadConfig() {
        yml.createConfig();
        // Restore old pos1 and pos2
        if (!yml.getString("pos.1.world").isEmpty()) {
            // An empty world string means the corner was never set, so pos1 stays null and
            // commands that need both corners keep refusing.
            pos1 = new Location(getServer().getWorld(UUID.fromString(yml.getString("pos.1.world"))), yml.readInt("pos.1.x"), yml.readInt("pos.1.y"), yml.readInt("pos.1.z"));
            thisWorld = getServer().getWorld(UUID.fromString(yml.getString("pos.1.world")));
        }
        if (!yml.getString("pos.2.world").isEmpty()) {
            pos2 = new Location(getServer().getWorld(UUID.fromString(yml.getString("pos.2.world"))), yml.readInt("pos.2.x"), yml.readInt("pos.2.y"), yml.readInt("pos.2.z"));
            // When both corners exist, thisWorld ends up as the world of corner 2.
            thisWorld = getServer().getWorld(UUID.fromString(yml.getString("pos.2.world")));
        }
        // Calc min and max
        if (pos1 != null && pos2 != null) {
            minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
            minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
            maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
            maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());
        }
        // Load Options
        String[] theme = {"14,4,11", "15,0"};
        // Theme index picks a comma list of wool data values: theme 0 yields three values, theme 1
        // yields two; any out-of-range index such as -1 or 5 falls back to 0.
        int themeID = 0;
        themeID = loadOption("theme", 0);
        if (themeID < 0 || themeID >= theme.length) {
            themeID = 0;
        }
        // The pool is cleared first, so a reload replaces the old theme instead of appending to
        // it.
        woolPool.clear();
        for (String number : theme[themeID].split(",")) {
            woolPool.add(number);
        }
        airChance = loadOption("airChance", 3);
        towerHeight = loadOption("height", 100);
        firstCheckPoint = loadOption("firstCheckPoint", 40);
        // loadOption returns an int, which widens to the long scheduler period.
        burnSpeed = loadOption("burnSpeed", 80);
        probability = loadOption("probability", 3);
        levelDelay = loadOption("levelDelay", 3);

        // a file that could not be read is kept as it is
        if (!yml.isUnreadable()) {
            yml.save();
        }
    }

    /**
     * Reads "options.<path>" as an int when present; otherwise it logs the fallback, stores the
     * default in memory so the following save writes it, and returns the default.
     */
    private int loadOption(String path, int value) {
        path = "options." + path;
        if (yml.exist(path)) {
            return yml.readInt(path);
        } else {
            log(path + " was set to default.");
            yml.setProperty(path, value);
        }
        return value;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // Each command block is checked in turn; paths that neither return nor send and return
        // fall through to the final false.
        if (cmd.getName().equalsIgnoreCase("dcc")) {
            String error = "You dont have Permissions";
            if (sender.hasPermission("deathcube.admin")) {
                // Player check by runtime class name: console senders fail it and get the "Only
                // players" error.
                if (sender.getClass().getSimpleName().contains("CraftPlayer")) {
                    if (args.length == 1) {
                        // Non-short-circuit OR, harmless here since both sides are plain string
                        // comparisons.
                        if (args[0].equals("1") | args[0].equals("2")) {
                            String pos = args[0];
                            Player player = (Player) sender;
                            // The corner is the block under the player's feet; the same block is
                            // set to type 20 below as a marker.
                            Location loc = player.getLocation().add(0, -1, 0);
                            Block test = getServer().getWorld(player.getWorld().getName()).getBlockAt(player.getLocation().add(0, -1, 0));
                            test.setTypeId(20);
                            // Store position
                            if (pos.equals("1")) {
                                pos1 = loc;
                            } else {
                                pos2 = loc;
                            }
                            // The corner is stored as world UUID plus block coordinates, which is
                            // the format loadConfig reads back.
                            yml.setProperty("pos." + pos + ".world", loc.getWorld().getUID().toString());
                            yml.setProperty("pos." + pos + ".x", loc.getBlockX());
                            yml.setProperty("pos." + pos + ".y", loc.getBlockY());
                            yml.setProperty("pos." + pos + ".z", loc.getBlockZ());
                            yml.save();
                            // Calc min and max
                            thisWorld = loc.getWorld();
                            // The bounding box is only updated once both corners exist; setting
                            // the first corner alone leaves the old box.
                            if (pos1 != null && pos2 != null) {
                                minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
                                minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
                                maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
                                maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());
                            }
                            sender.sendMessage(ChatColor.GREEN + pos + ". Position set too " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
                            // Reports the new area, or which corner is still missing.
                            sizeAusgeben(sender);
                            return true;
                        } else {
                            error = "Use either /dcc 1 or /dcc 2 to set the position";
                        }
                    } else if (args.length == 0) {
                        if (pos1 != null) {
                            if (pos2 != null) {
                                // Before creating the cube check if its to big
                                int size1, size2;
                                // Sizes count blocks inclusively: corners at X 10 and 29 give 20.
                                size1 = Math.abs(pos1.getBlockX() - pos2.getBlockX()) + 1;
                                size2 = Math.abs(pos1.getBlockZ() - pos2.getBlockZ()) + 1;
                                // The build runs only when both sides are under 50 blocks; a 49x49
                                // area is accepted and a 50x10 area is rejected.
                                if (!(size1 >= 50 | size2 >= 50)) {
                                    // Calc min and max
                                    int s, l;
                                    int s2, l2;
                                    // s/l and s2/l2 are the smaller and larger X and Z, the same
                                    // values as minX/maxX and minZ/maxZ.
                                    if (pos1.getBlockX() < pos2.getBlockX()) {
                                        s = pos1.getBlockX();
                                        l = pos2.getBlockX();
                                    } else {
                                        s = pos2.getBlockX();
                                        l = pos1.getBlockX();
                                    }
                                    if (pos1.getBlockZ() < pos2.getBlockZ()) {
                                        s2 = pos1.getBlockZ();
                                        l2 = pos2.getBlockZ();
                                    } else {
                                        s2 = pos2.getBlockZ();
                                        l2 = pos1.getBlockZ();
                                    }
                                    // First paint inside nearly all air
                                    for (int h = 0; h < 120; h++) {
                                        // The interior is ring 1 and inward, up to Y 119: type 7
                                        // at Y 0, Y 1 randomly type 11 or air, and air everywhere
                                        // above.
                                        for (int i = s + 1; i < l; i++) {
                                            for (int e = s2 + 1; e < l2; e++) {
                                                if (h < 1) {
                                                    thisWorld.getBlockAt(i, h, e).setTypeId(7);
                                                } else if (h == 1) {
                                                    // random(0, 2) returns 0, 1 or 2, so about one block
                                                    // in three at Y 1 gets type 11.
                                                    if (random(0, 2) == 2) {
                                                        thisWorld.getBlockAt(i, h, e).setTypeId(11);
                                                    } else {
                                                        thisWorld.getBlockAt(i, h, e).setTypeId(0);
                                                    }
                                                } else {
                                                    thisWorld.getBlockAt(i, h, e).setTypeId(0);
                                                }
                                            }
                                        }
                                    }
                                    // First create the border (4 bloecke dick)
                                    for (int h = 0; h < 4; h++) {
                                        // Ring 0 (the outer edge) gets four layers of type 7 at Y
                                        // 0–3, covering both Z sides and both X sides including
                                        // corners.
                                        for (int i = s; i < l + 1; i++) {
                                            thisWorld.getBlockAt(i, h, s2).setTypeId(7);
                                            thisWorld.getBlockAt(i, h, l2).setTypeId(7);
                                        }
                                        for (int e = s2; e < l2 + 1; e++) {
                                            thisWorld.getBlockAt(s, h, e).setTypeId(7);
                                            thisWorld.getBlockAt(l, h, e).setTypeId(7);
                                        }
                                    }
                                    // Then paint the walls
                                    int surface = Math.min(pos1.getBlockY(), pos2.getBlockY());
                                    // The wall rises from Y 4 to just under the lower corner's Y:
                                    // corners at Y 64 and 66 give wall layers 4 through 63.
                                    for (int h = 4; h < surface; h++) {
                                        for (int i = s; i < l + 1; i++) {
                                            thisWorld.getBlockAt(i, h, s2).setTypeId(1);
                                            thisWorld.getBlockAt(i, h, l2).setTypeId(1);
                                        }
                                        for (int e = s2; e < l2 + 1; e++) {
                                            thisWorld.getBlockAt(s, h, e).setTypeId(1);
                                            thisWorld.getBlockAt(l, h, e).setTypeId(1);
                                        }
                                    }

                                    // Insetting by one moves the same base-and-wall pass to ring
                                    // 1, which gets type 7 at Y 0–3 and random theme wool above,
                                    // so the outer stone wall is lined with wool.
                                    s = s + 1;
                                    l = l - 1;
                                    s2 = s2 + 1;
                                    l2 = l2 - 1;
                                    // First create the border (4 bloecke dick)
                                    for (int h = 0; h < 4; h++) {
                                        for (int i = s; i < l + 1; i++) {
                                            thisWorld.getBlockAt(i, h, s2).setTypeId(7);
                                            thisWorld.getBlockAt(i, h, l2).setTypeId(7);
                                        }
                                        for (int e = s2; e < l2 + 1; e++) {
                                            thisWorld.getBlockAt(s, h, e).setTypeId(7);
                                            thisWorld.getBlockAt(l, h, e).setTypeId(7);
                                        }
                                    }
                                    // Now the wall again with paintings

                                    for (int h = 4; h < surface; h++) {
                                        // Each wall block draws its own random value from
                                        // woolPool.
                                        for (int i = s; i < l + 1; i++) {
                                            createRandomWool(sender, i, h, s2);
                                            createRandomWool(sender, i, h, l2);
                                        }
                                        for (int e = s2; e < l2 + 1; e++) {
                                            createRandomWool(sender, s, h, e);
                                            createRandomWool(sender, l, h, e);
                                        }
                                    }
                                    s = s + 1;
                                    l = l - 1;
                                    s2 = s2 + 1;
                                    l2 = l2 - 1;

                                    return true;
                                } else {
                                    // Too large an area ends here and falls through to the shared
                                    // return true.
                                    sender.sendMessage(ChatColor.RED + "Your area is too big for this beta version. For safety reasons I dont't do it.");
                                }
                            } else {
                                sender.sendMessage(ChatColor.GRAY + "Position 2 is not set!");
                            }
                        } else {
                            sender.sendMessage(ChatColor.GRAY + "Position 1 is not set!");
                        }
                        return true;
                    } else {
                        error = "This command has just 1 parameter!";
                    }

                } else {
                    error = "Only players can run this command. You are: '" + sender.getClass().getSimpleName() + "'";
                }
            }
            // Reached when the caller lacks permission or a branch only set the error text; the
            // message is sent and evaluation moves on, ending in return false.
            sender.sendMessage(ChatColor.RED + error);
        }
        // Admins who are players are moved out of the cube by portAway when an arena exists; every
        // sender then gets the version.
        if (cmd.getName().equalsIgnoreCase("dci")) {
            if (sender.hasPermission("deathcube.admin") && sender.getClass().getSimpleName().contains("CraftPlayer")
                    && pos1 != null && pos2 != null) {
                portAway((Player) sender);
            }
            sender.sendMessage(ChatColor.GREEN + "You are using DeathCube version: " + version);
            return true;
        }
        // Moderator commands need both corners before any sub-command is parsed.
        if (cmd.getName().equalsIgnoreCase("dc")) {
            if (sender.hasPermission("deathcube.mod")) {
                if ((pos1 != null) & (pos2 != null)) {
                    if (args.length >= 1) {
                        if (args[0].equalsIgnoreCase("new")) {
                            if (args.length == 2) {
                                try {
                                    // An optional second argument replaces airChance for this
                                    // fill; otherwise it resets to 3, so the value from the config
                                    // is not used here.
                                    airChance = Integer.parseInt(args[1]);
                                } catch (NumberFormatException e) {
                                    sender.sendMessage(ChatColor.RED + args[1] + " is not a number!");
                                    return true;
                                }
                            } else {
                                airChance = 3;
                            }
                            // The fill covers ring 7 inward, one block inside an inset of 6:
                            // corners X 0 and 39 give X 7 to 32. tickMe uses the same inset, so
                            // burning clears exactly this volume.
                            int rand = 6;
                            int minX = (Math.min(pos1.getBlockX(), pos2.getBlockX())) + rand + 1;
                            int minZ = (Math.min(pos1.getBlockZ(), pos2.getBlockZ())) + rand + 1;
                            int maxX = (Math.max(pos1.getBlockX(), pos2.getBlockX())) - rand;
                            int maxZ = (Math.max(pos1.getBlockZ(), pos2.getBlockZ())) - rand;
                            // First paint inside nearly all air
                            for (int h = 5; h < towerHeight; h++) {
                                // These locals shadow the fields only within this branch; the
                                // fields still hold the bounding box.
                                for (int x = minX; x < maxX; x++) {
                                    for (int z = minZ; z < maxZ; z++) {
                                        // A block becomes wool with chance 1 in (airChance + 1),
                                        // so the default 3 makes about a quarter of the tower wool
                                        // and the rest air.
                                        if (random(0, airChance) == 0) {
                                            String wool = woolPool.get(random(0, woolPool.size() - 1));
                                            thisWorld.getBlockAt(x, h, z).setTypeIdAndData(35, Byte.parseByte(wool), false);
                                        } else {
                                            thisWorld.getBlockAt(x, h, z).setTypeId(0, false);
                                        }
                                    }
                                }
                            }
                            // The tunnel is rebuilt after the fill so players have a place to
                            // stand for the next start.
                            createTunnel();
                            sender.sendMessage(ChatColor.GREEN + "Cube regenerated!");
                            return true;
                        } else if (args[0].equalsIgnoreCase("start")) {
                            if (!running) {
                                // Only the first running check guards against a double start;
                                // startGame itself does not look at the flag.
                                return startGame((Player) sender);
                            } else {
                                sender.sendMessage(ChatColor.RED + "Game is already running idiot!");
                            }
                        } else if (args[0].equalsIgnoreCase("stop")) {
                            if (running) {
                                return stopGame();
                            } else {
                                sender.sendMessage(ChatColor.RED + "There is no game running Mr.Troll!");
                            }
                        } else if (args[0].equalsIgnoreCase("set") && args.length == 3) {
                            if (!running) {
                                try {
                                    // Writes "options.<name>" as an integer and saves, but the
                                    // fields change only on the next loadConfig, via "/dc reload"
                                    // or a restart.
                                    yml.setProperty("options." + args[1], Integer.parseInt(args[2]));
                                } catch (NumberFormatException e) {
                                    sender.sendMessage(ChatColor.RED + args[2] + " is not a number!");
                                    return true;
                                }
                                yml.save();
                                sender.sendMessage(ChatColor.GREEN + args[1] + " was set to " + args[2] + "!");
                            } else {
                                sender.sendMessage(ChatColor.RED + "Can't change setting while game is running!");
                            }
                            return true;
                        } else if (args[0].equalsIgnoreCase("reload")) {
                            if (!running) {
                                // Reloading also reloads the corners and bounding box from the
                                // file.
                                loadConfig();
                                sender.sendMessage(ChatColor.GREEN + "Config reloaded!");
                            } else {
                                sender.sendMessage(ChatColor.RED + "Can't reload setting while game is running!");
                            }
                            return true;
                        } else {
                            sender.sendMessage(ChatColor.RED + "Unknown command!");
                        }
                    } else {
                        sender.sendMessage(ChatColor.RED + "This command has just 1 parameter!");
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + "Dont know where. Use /dcc 1 and /dcc 2 to define a region first!");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "No Permissions!");
            }
        }
        // Player command: "tp" places the caller in the tunnel while no game runs, and "feed" tops
        // up hunger for players in a match.
        if (cmd.getName().equalsIgnoreCase("cube")) {
            if (sender.hasPermission("deathcube.use")) {
                if (sender.getClass().getSimpleName().contains("CraftPlayer")) {
                    if (args.length == 1) {
                        if (args[0].equalsIgnoreCase("tp")) {
                            if (pos1 == null || pos2 == null) {
                                sender.sendMessage(ChatColor.RED + "There is no Cube?!");
                            } else if (!running) {
                                Player p = (Player) sender;
                                // Teleport target is X minX+3 at Y 15, halfway along Z plus one.
                                // That is ring 3 at tunnel floor height, which startGame accepts
                                // as a joining position: it is inside ring 2 but not inside ring
                                // 4, and at Y 15.
                                int minX = (Math.min(pos1.getBlockX(), pos2.getBlockX()));
                                int minZ = (Math.min(pos1.getBlockZ(), pos2.getBlockZ()));
                                int maxZ = (Math.max(pos1.getBlockZ(), pos2.getBlockZ()));
                                // Integer halving: minZ 0 and maxZ 39 give mitte 19, so Z 20.
                                int mitte = (maxZ - minZ) / 2;
                                p.teleport(new Location(thisWorld, minX + 3, 15, minZ + mitte + 1, 270, -40));
                                sender.sendMessage(ChatColor.AQUA + "Teleported :)");
                            } else {
                                sender.sendMessage(ChatColor.RED + "A game is running, you can't teleport, sorry!");
                            }
                            return true;
                        } else if (args[0].equalsIgnoreCase("feed")) {
                            // The cast is guarded by the player class check above.
                            needFeed((Player) sender);
                            return true;
                        } else {
                            sender.sendMessage(ChatColor.RED + "Wrong command!");
                        }
                    } else {
                        sender.sendMessage(ChatColor.RED + "Wrong use of command!");
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + "You are no Player!");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "No Permissions");
            }
        }
        // Returning false lets Bukkit show the command's usage text.
        return false;
    }

    /**
     * Only active players are fed; food level 20 is the maximum, so anyone already at 20 is
     * refused.
     */
    private void needFeed(Player sender) {
        if(activePlayers.contains(sender)) {
            if(sender.getFoodLevel() < 20) {
                sender.setFoodLevel(20);
                sender.sendMessage(ChatColor.AQUA + "Okay poor thing, here's a bread!");
            } else {
                sender.sendMessage(ChatColor.RED + "Stop kidding me you are not hungry!");
            }
        } else {
            sender.sendMessage(ChatColor.RED + "You are not in the game so stfu!");
        }
    }

    /**
     * Places one wool block with a data value drawn uniformly from woolPool; the sender argument
     * is not used.
     */
    private void createRandomWool(CommandSender sender, int x, int y, int z) {
        String woolCode = woolPool.get(random(0, woolPool.size() - 1));
        thisWorld.getBlockAt(x, y, z).setTypeIdAndData(35, Byte.parseByte(woolCode), false);
    }

    /**
     * Handles a move for an active player in a running game: leaving the box or dropping below Y 6
     * puts them out; passing firstCheckPoint starts burning once; passing towerHeight wins.
     */
    public void playerMove(PlayerMoveEvent event) {
        // Nur für Spieler die mitspielen
        if (running && activePlayers.contains(event.getPlayer())) {
            // The bound checks use the player's current location, while the height checks use the
            // move target.
            Player player = event.getPlayer();
            Location loc = player.getLocation();
            // Leaving the area or falling too low puts the player out
            if ((loc.getBlockX() <= minX)
                    | (loc.getBlockX() >= maxX)
                    | (loc.getBlockZ() <= minZ)
                    | (loc.getBlockZ() >= maxZ)
                    | (loc.getBlockY() < 6)) {
                // The return skips the height checks, since playerLeft may already have ended the
                // game and cleared the lists.
                playerLeft(player, " he left this area.");
                return;
            }

            // burning makes this fire once per match; gameOver resets it.
            if (!burning && event.getTo().getBlockY() > firstCheckPoint) {
                burning = true;
                destroyTunnel();
                startBurning();
                sendToAll(ChatColor.AQUA + player.getName() + " reached the limit, lets start BURNING THIS SHIT!");
            }

            if (event.getTo().getBlockY() > towerHeight) {
                sendToAll(ChatColor.AQUA + player.getName() + " reached the top and WON!");
                gameOver();
            }
        }
    }

    /**
     * Messages go to active players and losers only; other players on the server never see match
     * messages.
     */
    private void sendToAll(String text) {
        for (Player onePlayer : activePlayers) {
            onePlayer.sendMessage(text);
        }
        for (Player onePlayer : losers) {
            onePlayer.sendMessage(text);
        }
    }

    /**
     * Sets a ring of blocks, inset by border, over height layers starting at minHeight.
     *
     * @param border
     * @param minHeight
     * @param height
     * @param id
     */
    private void createBorder(int border, int minHeight, int height, int id) {
        // Each loop pass sets the four side blocks of the ring inset by border, so after the loops
        // every block on the rectangle outline at that inset is set for each layer from minHeight
        // to minHeight + height - 1.
        for (int y = minHeight; y < (minHeight + height); y++) {
            for (int x = minX + border; x < (maxX - border) + 1; x++) {
                for (int z = minZ + border; z < (maxZ - border) + 1; z++) {
                    // Sides span from min + border to max - border inclusive: with minX 0, maxX 39
                    // and border 2, X runs 2 to 37.
                    thisWorld.getBlockAt(x, y, minZ + border).setTypeId(id, false);
                    thisWorld.getBlockAt(x, y, maxZ - border).setTypeId(id, false);
                    thisWorld.getBlockAt(minX + border, y, z).setTypeId(id, false);
                    thisWorld.getBlockAt(maxX - border, y, z).setTypeId(id, false);
                }
            }
        }
    }

    /**
     * Sets a ring of random wool from the pool, inset by border, over height layers starting at minHeight.
     *
     * @param border
     * @param minHeight
     * @param height
     * @param woolPool
     */
    private void createBorderWool(int border, int minHeight, int height, ArrayList<String> woolPool) {
        // Same ring as createBorder, but every block placed gets its own random data value from
        // the given pool; a one-entry pool gives a uniform ring.
        for (int y = minHeight; y < (minHeight + height); y++) {
            for (int x = minX + border; x < (maxX - border) + 1; x++) {
                for (int z = minZ + border; z < (maxZ - border) + 1; z++) {
                    thisWorld.getBlockAt(x, y, minZ + border).setTypeIdAndData(35, Byte.parseByte(woolPool.get(random(0, woolPool.size() - 1))), false);
                    thisWorld.getBlockAt(x, y, maxZ - border).setTypeIdAndData(35, Byte.parseByte(woolPool.get(random(0, woolPool.size() - 1))), false);
                    thisWorld.getBlockAt(minX + border, y, z).setTypeIdAndData(35, Byte.parseByte(woolPool.get(random(0, woolPool.size() - 1))), false);
                    thisWorld.getBlockAt(maxX - border, y, z).setTypeIdAndData(35, Byte.parseByte(woolPool.get(random(0, woolPool.size() - 1))), false);
                }
            }
        }
    }

    /**
     * Like createBorder, but each side only covers a segment length blocks long starting at offset
     * start from the minimum corner.
     */
    private void createLimitedBorder(int border, int length, int minHeight, int height, int id) {
        // start centres the segment on the X span: minX 0, maxX 40 and length 2 give start 20, so
        // X 20–21. The same offset is applied to Z, so Z is centred only when the area is square.
        int start = ((maxX - minX) / 2) - ((length / 2) - 1);

        for (int y = minHeight; y < (minHeight + height); y++) {
            for (int x = minX + start; x <= (minX + start) + length - 1; x++) {
                for (int z = minZ + start; z < (minZ + start) + length; z++) {
                    thisWorld.getBlockAt(x, y, minZ + border).setTypeId(id, false);
                    thisWorld.getBlockAt(x, y, maxZ - border).setTypeId(id, false);
                    thisWorld.getBlockAt(minX + border, y, z).setTypeId(id, false);
                    thisWorld.getBlockAt(maxX - border, y, z).setTypeId(id, false);
                }
            }
        }
    }

    /**
     * Wool variant of createLimitedBorder, using the same segment offset and a random data value
     * from the pool for each block.
     */
    private void createLimitedBorderWool(int border, int length, int minHeight, int height, ArrayList<String> woolPool) {
        int start = ((maxX - minX) / 2) - ((length / 2) - 1);
        for (int y = minHeight; y < (minHeight + height); y++) {
            for (int x = minX + start; x <= (minX + start) + length - 1; x++) {
                for (int z = minZ + start; z < (minZ + start) + length; z++) {
                    thisWorld.getBlockAt(x, y, minZ + border).setTypeIdAndData(35, Byte.parseByte(woolPool.get(random(0, woolPool.size() - 1))), false);
                    thisWorld.getBlockAt(x, y, maxZ - border).setTypeIdAndData(35, Byte.parseByte(woolPool.get(random(0, woolPool.size() - 1))), false);
                    thisWorld.getBlockAt(minX + border, y, z).setTypeIdAndData(35, Byte.parseByte(woolPool.get(random(0, woolPool.size() - 1))), false);
                    thisWorld.getBlockAt(maxX - border, y, z).setTypeIdAndData(35, Byte.parseByte(woolPool.get(random(0, woolPool.size() - 1))), false);
                }
            }
        }
    }

    /**
     * Clears rings 2 to 5 at Y 14–18 to air, which removes every block that createTunnel places.
     */
    private void destroyTunnel() {
        createBorder(2, 14, 5, 0);
        createBorder(3, 14, 5, 0);
        createBorder(4, 14, 5, 0);
        createBorder(5, 14, 5, 0);
    }

    /**
     * Builds the tunnel at Y 14–17 from calls whose order matters, since later segment calls
     * overwrite the full rings. Full rings come first: ring 2 gets a glass ceiling at Y 17 and a
     * gray floor at Y 14, and ring 3 gets glass at Y 15–16 and air at Y 17. Then the centred
     * segment of each side is reworked: glass at ring 3, Y 17; air at ring 3, Y 15–16; gray floor
     * on rings 3–5 at Y 14; and glass at ring 4, Y 15–16.
     */
    private void createTunnel() {
        ArrayList<String> grayWool = new ArrayList<String>();
        grayWool.add("8");
        // The type 20 block is the same one "/dcc" places as a corner marker.
        createBorder(2, 17, 1, 20); // glass

        createBorderWool(2, 14, 1, grayWool);

        createBorder(3, 15, 2, 20); // glass
        createBorder(3, 17, 1, 0); // air

        createLimitedBorder(3, 2, 17, 1, 20);
        createLimitedBorder(3, 2, 15, 2, 0); // air
        // This air is immediately replaced by the gray wool at the same ring and height two calls
        // later.
        createLimitedBorder(4, 2, 14, 1, 0);
        createLimitedBorderWool(3, 2, 14, 1, grayWool);
        createLimitedBorderWool(4, 2, 14, 1, grayWool);
        createLimitedBorderWool(5, 2, 14, 1, grayWool);
        // These ring-4 glass segments are what startGame clears at Y 15–16 to open the tunnel into
        // the cube.
        createLimitedBorder(4, 2, 15, 2, 20);


    }

    /**
     * gameOver cancels burning, clears both lists and rebuilds the tunnel; the announcement is
     * sent first so current players still receive it.
     */
    private boolean stopGame() {
        sendToAll(ChatColor.AQUA + "Match stopped by an admin!");
        gameOver();
        return true;
    }

    /**
     * Drops the player just inside the corner at ring 2, one block above the lower corner's Y,
     * outside the tunnel's joining band.
     */
    private void portAway(Player player) {
        player.teleport(new Location(thisWorld, minX + 2, Math.min(pos1.getBlockY(), pos2.getBlockY()) + 1, minZ + 2));
        player.sendMessage(ChatColor.AQUA + "Sorry, I had to remove you because some ppl");
        player.sendMessage(ChatColor.AQUA + "want to play DeathCube ;)");
    }

    /**
     * Scans every player in the arena world. Those inside ring 4 are sent away. Those in rings 2–3
     * join if their block Y is exactly 15 and are sent away otherwise. Those in rings 0–1 or
     * outside the box are left alone.
     */
    private boolean startGame(Player sender) {
        int kickedPlayers = 0;
        for (Player onePlayer : thisWorld.getPlayers()) {
            Location location = onePlayer.getLocation();

            // Players inside the inner area are removed, players standing in the tunnel join the game
            int rand = 1;
            // The first test keeps X and Z in minX+2 to maxX-2; the second narrows to minX+4 to
            // maxX-4. With minX 0 and maxX 39, a player at X 3 passes the first and fails the
            // second, so they land in the tunnel band.
            if (location.getBlockX() > minX + rand
                    && location.getBlockX() < maxX - rand
                    && location.getBlockZ() > minZ + rand
                    && location.getBlockZ() < maxZ - rand) {
                rand = 3;
                if (location.getBlockX() > minX + rand
                        && location.getBlockX() < maxX - rand
                        && location.getBlockZ() > minZ + rand
                        && location.getBlockZ() < maxZ - rand) {
                    kickedPlayers++;
                    portAway(onePlayer);
                } else {
                    // Y 15 is the tunnel floor height, so anyone standing in the tunnel band
                    // qualifies.
                    if (location.getBlockY() == 15) {
                        activePlayers.add(onePlayer);
                    } else {
                        kickedPlayers++;
                        portAway(onePlayer);
                    }
                }
            }
        }
        // The match starts only if someone joined; otherwise nothing changes and the sender is
        // told nobody was there.
        if (!activePlayers.isEmpty()) {
            running = true;
            if (kickedPlayers > 0) {
                sender.sendMessage(ChatColor.AQUA + "" + kickedPlayers + " players have been removed");
            }
            // Open the tunnel towards the cube
            int rand = 3;
            // Inset 3 plus one makes these locals point at ring 4: minX+4 and maxX-3, with maxX-1
            // below reaching maxX-4.
            int minX = (this.minX) + rand + 1;
            int minZ = (this.minZ) + rand + 1;
            int maxX = (this.maxX) - rand;
            int maxZ = (this.maxZ) - rand;
            // The loop ranges centre on the middle of each side, clearing the ring-4 glass
            // segments at Y 15–16 that createTunnel placed; the X range is sized with the Z-based
            // mitte.
            int mitte = (maxZ - minZ) / 2;
            for (int x = minX + mitte - 1; x < maxX - mitte + 1; x++) {
                for (int z = minZ + mitte - 1; z < maxZ - mitte + 1; z++) {
                    thisWorld.getBlockAt(x, 16, minZ).setTypeId(0);
                    thisWorld.getBlockAt(x, 15, minZ).setTypeId(0);

                    thisWorld.getBlockAt(x, 16, maxZ - 1).setTypeId(0);
                    thisWorld.getBlockAt(x, 15, maxZ - 1).setTypeId(0);

                    thisWorld.getBlockAt(minX, 16, z).setTypeId(0);
                    thisWorld.getBlockAt(minX, 15, z).setTypeId(0);

                    thisWorld.getBlockAt(maxX - 1, 16, z).setTypeId(0);
                    thisWorld.getBlockAt(maxX - 1, 15, z).setTypeId(0);
                }
            }
            // Game announcements are sent after running is set and the walls are opened.
            sendToAll(ChatColor.AQUA + "+++ DeathCube Game started +++");
            sendToAll(ChatColor.GREEN + "You are part of the game. Have FUN!");
            // The count includes the reader, so it is reduced by one: three players are told "2
            // players are with you".
            if (activePlayers.size() == 1) {
                sendToAll(ChatColor.GREEN + "You are allone :(");
            } else if (activePlayers.size() == 2) {
                sendToAll(ChatColor.GREEN + "1 Player is with you :)");
            } else if (activePlayers.size() > 2) {
                sendToAll(ChatColor.GREEN + "" + (activePlayers.size() - 1) + " players are with you ;)");
            }
            return true;
        }
        sender.sendMessage(ChatColor.RED + "Nobody was there to play :'(");
        return true;
    }

    /**
     * A quitting active player is put out first, then moved above the arena: ring 1, two blocks
     * over the higher corner's Y.
     */
    public void playerQuitted(Player player) {
        if (running && activePlayers.contains(player)) {
            playerLeft(player, "he left the game.");
            player.teleport(new Location(thisWorld, minX + 1, Math.max(pos1.getBlockY(), pos2.getBlockY()) + 2, minZ + 1));
        }
    }

    /**
     * Death only counts for active players in a running game; losers who die again are ignored.
     */
    public void playerDied(Player player) {
        if (running && activePlayers.contains(player)) {
            playerLeft(player, "he died.");
        }
    }

    private void playerLeft(Player player, String reason) {
        // The remaining count is taken before removal: with three active players, one leaving
        // gives 2 and the message "2 players left".
        int remaining = activePlayers.size() - 1;
        activePlayers.remove(player);
        // The leaver joins losers before the announcement, so they receive their own "is out"
        // message.
        losers.add(player);

        sendToAll(ChatColor.AQUA + player.getName() + " is out: " + reason + " NOOB!");
        // With one left, index 0 is the sole remaining active player, who is announced as winner.
        if (remaining == 1) {
            sendToAll(ChatColor.GOLD + "" + activePlayers.get(0).getName() + " won!");
            gameOver();
        } else if (remaining == 0) {
            sendToAll(ChatColor.GOLD + "Nobody WON!");
            gameOver();
        } else {
            sendToAll(ChatColor.AQUA + "" + remaining + " players left.");
        }
    }

    /**
     * Ends a match from any path: win, last player standing, nobody left or admin stop.
     */
    private void gameOver() {
        // Only a positive id is cancelled, so the initial 0 and the -1 set by tickMe after a full
        // burn skip cancelling.
        if (ticker > 0) {
            getServer().getScheduler().cancelTask(ticker);
        }
        running = false;
        burning = false;
        // The message is sent before the lists are cleared so every participant receives it.
        sendToAll(ChatColor.AQUA + "+++ DeathCube Game over +++");
        activePlayers.clear();
        losers.clear();
        // The tunnel is rebuilt for the next match, since destroyTunnel removed it when burning
        // started.
        createTunnel();


    }

    /**
     * Resets the burn state to a single layer at Y 5 and schedules DeathTick with a 10-tick start
     * delay and a burnSpeed-tick period, keeping the id for gameOver.
     */
    private void startBurning() {
        levels.clear();
        levels.add(5);
        currentLevel = 5;
        delay = 0;
        ticker = getServer().getScheduler().scheduleSyncRepeatingTask(this, new DeathTick(this), 10L, burnSpeed);
        getServer().broadcastMessage("Ticker ist: " + ticker);
    }

    /**
     * One burn step: thins every listed layer, drops layers found empty, stops the task once all
     * layers up to towerHeight are gone, and every levelDelay steps adds the next layer up.
     */
    public void tickMe() {
        int rand = 6;
        // The inset matches "/dc new", so the scan covers exactly the filled tower.
        int minX = (this.minX) + rand + 1;
        int minZ = (this.minZ) + rand + 1;
        int maxX = (this.maxX) - rand;
        int maxZ = (this.maxZ) - rand;

        Iterator<Integer> levelIterator = levels.iterator();
        while (levelIterator.hasNext()) {
            Integer oneLevel = levelIterator.next();
            boolean empty = true;
            for (int x = minX; x < maxX; x++) {
                for (int z = minZ; z < maxZ; z++) {
                    // empty records whether any non-air block existed before this tick's removals,
                    // so a layer cleared during a tick is dropped on the following tick.
                    if (thisWorld.getBlockAt(x, oneLevel, z).getTypeId() != 0) {
                        if (empty) {
                            empty = false;
                        }
                        if (random(0, probability) == 0) {
                            thisWorld.getBlockAt(x, oneLevel, z).setTypeId(0);
                        }
                    }
                }
            }
            // The iterator's remove is used because the list is being traversed.
            if (empty) {
                levelIterator.remove();
            }
        }

        // Stopping needs both an empty list and the top layer reached; before that, new layers
        // keep the list non-empty.
        if (levels.isEmpty() && currentLevel == towerHeight) {
            getServer().getScheduler().cancelTask(ticker);
            ticker = -1;
            getServer().broadcastMessage("Komplett gel\u00f6scht");
        }

        // With levelDelay 3, layers are added on ticks 3, 6, 9 and so on; from 5 to a towerHeight
        // of 100 that takes 95 additions, or 285 ticks. A levelDelay of 0 or less never equals
        // delay after the increment, so no layer is added.
        if (currentLevel < towerHeight) {
            delay++;
            if (delay == levelDelay) {
                delay = 0;
                currentLevel++;
                levels.add(currentLevel);
            }
        }
    }

    // Random number between from and to, both inclusive
    private static int random(int from, int to) {

        // Widening the upper bound makes it inclusive: random(0, 3) scales Math.random() by 4,
        // giving 0 to 3 after truncation; random(0, 0) always returns 0.
        to++;
        return (int) (Math.random() * (to - from) + from);
    }

    /**
     * Reports the inclusive size and block count of the marked area, or which corner is still
     * missing.
     */
    private void sizeAusgeben(CommandSender sender) {
        if (pos1 != null) {
            if (pos2 != null) {
                int size1, size2;
                // Corners at X 10 and 29 and Z 5 and 14 give "20x10 = 200".
                size1 = Math.abs(pos1.getBlockX() - pos2.getBlockX()) + 1;
                size2 = Math.abs(pos1.getBlockZ() - pos2.getBlockZ()) + 1;
                sender.sendMessage(ChatColor.GREEN + "Size: " + size1 + "x" + size2 + " = " + (size1 * size2));
            } else {
                sender.sendMessage(ChatColor.GRAY + "Position 2 is not set!");
            }
        } else {
            sender.sendMessage(ChatColor.GRAY + "Position 1 is not set!");
        }
    }

    /**
     * Writes to standard output with a "DC: " prefix rather than the server logger.
     */
    private void log(String text) {
        System.out.println("DC: " + text);
    }
}
