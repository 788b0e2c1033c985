/*
 * Runs a last-player-standing tower game on a Bukkit server. Admins mark two corners, a spawn and
 * a block bar with /dcc, and the arena is then built from sample blocks read off that bar. /dc
 * start turns players standing on the ring walkway at height 15 into contestants. The command
 * handlers and the public event methods (blockPlace, blockBreak, playerMove, playerDied,
 * playerRespawn, playerQuitted) all read and change the same fields: the cube bounds, the running
 * flag and the contestant and loser lists. When a contestant climbs past firstCheckPoint,
 * startBurning schedules a repeating task, and tickMe thins the tower one level at a time until
 * someone passes towerHeight or one player is left.
 */
package me.baba43.DeathCube;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/**
 * Keeps the whole game in instance fields. loadConfig rebuilds the positions, bounds and options,
 * and the command and event methods below read and change them, so any reload also empties the
 * player lists.
 */
public class DeathCube extends JavaPlugin {
    /**
     * Compared character for character with the version text parsed from the remote files page in
     * checkVersion, so any difference, older or newer, counts as out of date.
     */
    private static String version = "v0.59";
    // config-file
    private File configYML = new File("plugins/DeathCube/config.yml");
    /**
     * language.load reads this fixed path, while loadLanguage saves to language.yml in the data
     * folder, so defaults written on save are only read back when both paths name the same file.
     */
    private File langYML = new File("plugins/DeathCube/language.yml");
    // config
    protected FileConfiguration config;
    protected FileConfiguration language;
    /**
     * Filled by loadLanguage. Every player-facing game message is read from here, so the texts
     * match the language file as of the last loadConfig.
     */
    private Language lang = new Language();
    // listener
    private final PlayerMoveListener pl = new PlayerMoveListener(this);
    private final deathListener el = new deathListener(this);
    private PluginManager pm;
    /**
     * Set when the first contestant passes firstCheckPoint, so the burn task starts only once per
     * game. gameOver clears it.
     */
    private boolean burning;
    // ingame vars
    private boolean running = false;
    /**
     * Players still competing. Membership decides who can win, who is fed anywhere, and who is
     * eliminated on leaving the cube.
     */
    private ArrayList<Player> activePlayers = new ArrayList<Player>();
    /**
     * Eliminated players plus mods found inside the playing field at start. They keep receiving
     * sendToAll messages until gameOver clears the list.
     */
    private ArrayList<Player> losers = new ArrayList<Player>();
    private ArrayList<ItemHolder> inventories = new ArrayList<ItemHolder>();
    /**
     * Players are added in playerDied and removed in playerRespawn, which then sends them to spawn
     * after they respawn.
     */
    private ArrayList<Player> waiting = new ArrayList<Player>();    // for waiting until player is respawned
    /**
     * Blocks read from the lower row of the bar. Arena construction picks from them at random for
     * the inner wall.
     */
    private ArrayList<Block> themeBlocks = new ArrayList<Block>();
    /**
     * Blocks read from the upper row of the bar. createCube copies them at random into the tower.
     */
    private ArrayList<Block> themeBlocksDCC = new ArrayList<Block>();
    /**
     * Template for the walkway floor, whose type and data createTunnel copies. loadBar fills in
     * block id 3 above the bar start if that spot is empty.
     */
    private Block floorBlock;
    /**
     * Corners as set by /dcc 1 and /dcc 2, one block below the player's feet. Together they decide
     * every bound the game uses.
     */
    private Location pos1;
    private Location pos2;
    /**
     * Where portAway sends players on exit, removal, quit and respawn after death.
     */
    private Location spawn;
    /**
     * After loadBar these form a two-block-high rectangle around the bar, with bar1 the low corner
     * and bar2 the high one. blockPlace and blockBreak use it for bar protection.
     */
    private Location bar1;
    private Location bar2;
    /**
     * Taken from the stored world id, or from the world of the last /dcc corner. Arena building
     * and most bound checks compare against it.
     */
    private World thisWorld;
    
    // cubes
    private int maxX;
    /**
     * minX, maxX, minZ and maxZ are the inclusive corner coordinates of the arena, and minY is the
     * lower corner height. loadConfig and /dcc 1|2 recompute them only when both corners exist, so
     * they stay 0 until then.
     */
    private int minX;
    private int maxZ;
    private int minZ;
    private int minY;
    
    // threads 
    private int ticker;

    // commons
    private volatile boolean upToDate = true;
    private Player lastWinner;
    /**
     * Read from options.checkVersion. When false, onEnable skips the remote check and turns
     * autoDownload off.
     */
    private boolean checkVersion;
    /**
     * Only acted on inside checkVersion's task, and only while plugins/DeathCube.jar.new does not
     * exist yet.
     */
    private boolean autoDownload;

    // settings from config
    private int airChance = 3;
    /**
     * The initial 120 applies only until loadConfig, which uses a default of 100. The tower fills
     * heights 5 to towerHeight - 1, and a contestant wins by moving above towerHeight.
     */
    private int towerHeight = 120;
    /**
     * The height a contestant must exceed, inside the cube, to start the burning.
     */
    private int firstCheckPoint = 40;
    /**
     * Heights the burn step is still clearing. tickMe adds one height at a time and drops a height
     * once a pass finds it empty.
     */
    private ArrayList<Integer> levels = new ArrayList<Integer>();
    /**
     * Console commands run for the winner, with %player% replaced by the winner's display name.
     */
    private ArrayList<String> commands = new ArrayList<String>();
    /**
     * The highest height added to levels so far. Burning stops for good when it equals towerHeight
     * and levels is empty.
     */
    private int currentLevel;
    /**
     * Counts burn steps since the last new level. It resets to 0 each time it reaches levelDelay.
     */
    private int delay;
    /**
     * Cycles through 0 to 3, so successive /cube tp calls spread players across the four sides of
     * the walkway.
     */
    private int tpLocation = 0;
    private boolean enterProtection = false;     // set from the config when a game starts
    /**
     * Copy of options.enterProtection. startGame turns enterProtection on from it, and stopGame
     * turns it off again.
     */
    private boolean enterProtectionConfig;
    /**
     * When true, onEnable registers the block place listener. When false, loadConfig also disables
     * both pumpkin options.
     */
    private boolean blockProtection;
    /**
     * When true, a contestant who places a non-pumpkin block inside the cube is eliminated and
     * sent to spawn.
     */
    private boolean kickOnCheat;
    private boolean clearInventory;
    /**
     * When true, /cube tp and /cube tpi both refuse players whose inventory is not empty.
     */
    private boolean emptyInventory;
    /**
     * Lets players who are not contestants use /cube feed, but only while standing at least three
     * blocks in from the corner coordinates.
     */
    private boolean alwaysFeed;
    /**
     * When true, gameOver teleports the remaining contestants to spawn. Otherwise they are told to
     * use /cube out.
     */
    private boolean directRemove;
    /**
     * Turns on the bar rectangle check in blockPlace and blockBreak.
     */
    private boolean protectBar;
    /**
     * When true, players outside the game are told of the start and, if someone wins, of the
     * winner.
     */
    private boolean publicBroadcast;
    /**
     * When true, a contestant who dies keeps their experience total.
     */
    private boolean dontLooseXP;
    /**
     * Cleared in onEnable once the date check fails. /dc new and /dc start refuse while it is
     * false.
     */
    private boolean willStart;
    /**
     * Divisor for pumpkins in the tower: a cell that is going to be solid becomes a pumpkin with
     * chance 1/(pumpkinProbability + 1). A value of 0 disables pumpkins.
     */
    private int pumpkinProbability;
    /**
     * Pumpkins are only placed at heights strictly above this value.
     */
    private int pumpkinStartFloor;
    /**
     * Number of pumpkins handed to each contestant at start. A value of 0 gives none.
     */
    private int pumpkinStartCount;
    /**
     * Period of the burn task in server ticks. At 20 ticks per second, a value of 40 means one
     * burn step every 2 seconds.
     */
    private long burnSpeed;
    /**
     * Each burn step removes a non-air tower block with chance 1/(probability + 1). The default of
     * 3 removes about one block in four per step.
     */
    private int probability;
    /**
     * Number of burn steps between adding the next height to levels.
     */
    private int levelDelay;
    /**
     * How far outside the cube edges /cube tp still works. A value of 0 or less allows it from
     * anywhere.
     */
    private int tpRange;

    public void onLoad() {
    }

    public void onDisable() {
        System.out.println("DeathCube " + version + " disabled!");
    }

    /**
     * Enables the plugin in a fixed order: date check, configuration, listeners, then the optional
     * version check.
     */
    public void onEnable() {
        willStart = true;
        // date check
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date limit = df.parse("2012-03-19");
            // Past the fixed limit, the game listeners stay unregistered and the game commands
            // refuse to build or start. Setup commands and block protection keep working.
            if (now.after(limit)) {
                willStart = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // date check end

        pm = getServer().getPluginManager();
        // Must come before the two checks below, which read blockProtection and checkVersion from
        // the loaded options.
        loadConfig();

        // register blockProtection listener if enabled
        if (blockProtection) {
            // Registered whether or not willStart is set, so arena protection works even when
            // games cannot start.
            BlockPlaceListener bpl = new BlockPlaceListener(this);
            pm.registerEvents(bpl, this);
        }

        if (willStart) {
            pm.registerEvents(pl, this);
            pm.registerEvents(el, this);
            System.out.println("DeathCube " + version + " enabled!");
        } else {
            System.out.println("Your DeathCube is outdated. Please UPDATE!");
        }

        // look for updates if allowed
        if (checkVersion) {
            // Schedules the remote check on another thread and returns at once. upToDate starts as
            // true and only changes once that task finishes.
            checkVersion();
        } else {
            // Without the check no download can start, so the option is turned off to match.
            autoDownload = false;
            System.out.println("Was not allowed to look for updates :(");
        }

    }

    /**
     * Loads the language file, reads each message with a built-in default, and writes the file
     * back so that missing keys appear in it with their defaults.
     */
    private void loadLanguage() {
        File confFile = new File(getDataFolder(), "language.yml");
        language = YamlConfiguration.loadConfiguration(confFile);
        boolean unreadable = false;
        try {
            // A missing file is only logged and is not marked unreadable, so the defaults below
            // are saved and create the file. A file that exists but cannot be read or parsed sets
            // unreadable.
            language.load(langYML);
        } catch (FileNotFoundException e) {
            logMessage("Language file not found!");
        } catch (IOException e) {
            // Read and parse errors both block the save further down, so the damaged file stays as
            // it is.
            logMessage("Unknown error reading in language-file");
            unreadable = true;
        } catch (InvalidConfigurationException e) {
            logMessage("Unknown language file error");
            unreadable = true;
        }

        // Each call returns the file's text for the key, or puts the default into the
        // configuration and returns that. Keys are looked up exactly as written, spelling
        // included.
        lang.noCubeSet = loadString("noCubeSet", "There is no Cube?!");
        lang.noPermissions = loadString("noPermission", "No Permissions!");
        lang.wrongCommand = loadString("wrongCommand", "Wrong use of command!");
        lang.wrongParameters = loadString("wrongParameters", "Wrong Command: Unknown amount of parameters!");
        lang.tpGameIsRunning = loadString("tpGameIsRunning", "A game is running, you can't teleport, sorry!");
        lang.noJackOLanterns = loadString("noJackOLanterns", "Jack-O-Lanterns are forbidden!");
        lang.inventoryShouldBeEmpty = loadString("inventoryShouldBeEmtpy", "Inventory should be empty!");
        lang.inventoryShouldBeEmpty2 = loadString("inventoryShouldBeEmtpy2", "If you don't care about this use /cube tpi (for ignore)");
        lang.inventoryMustBeEmtpy = loadString("inventoryMustBeEmtpy", "Inventory must be empty!");
        // With these empty defaults, the messages arrive as just a colour code unless the file
        // supplies text.
        lang.mayLooseInventory = loadString("mayLooseInventory", "");
        lang.onTp = loadString("onTp", "Teleported to position %position% :)");
        lang.outOfRange = loadString("outOfRange", "");
        lang.toFarAwayForFeed = loadString("toFarAwayForFeed", "Too far away I can't see you.");
        lang.notIngameForFeed = loadString("notIngameForFeed", "You are not in the game so stfu!");
        lang.onFeed = loadString("onFeed", "Okay poor thing, here's a bread!");
        lang.notHungry = loadString("notHungry", "Stop kidding me you are not hungry!");
        lang.outOfOutRange = loadString("outOfOutRange", "Stop exploiting me I'm not a warp point!");
        lang.kickReasonPlacement = loadString("kickReasonPlacement", "Block placement.");
        // The key "leftReasonPlacement" feeds leftReasonLeftArea, so editing that key changes the
        // reason given for leaving the area.
        lang.leftReasonLeftArea = loadString("leftReasonPlacement", "he left this area.");
        lang.leftReasonQuit = loadString("leftReasonQuit", "he left the game.");
        lang.leftReasonDied = loadString("leftReasonDied", "he died.");
        lang.playerLeft = loadString("playerLeft", "%player% is out: %reason% NOOB!");
        lang.playerWon = loadString("playerWon", "&c6%player% won!");
        lang.playersLeft = loadString("playersLeft", "%count% players left.");
        lang.onBlockPlacePM = loadString("onBlockPlacePM", "Cheating is not allowed sorry.");
        lang.blockBarProtection = loadString("blockBarProtection", "You are not allowed to change the block-bar!");
        lang.blockProtection = loadString("blockProtection", "Please don't destroy the DeathCube! Thx");
        lang.enterProtection = loadString("enterProtection", "You can't enter the DeathCube area!");
        lang.gotJoker = loadString("gotJoker", "Here is your joker!");
        lang.onCrumbleStart = loadString("onCrumbleStart", "&c6%player%&cb reached the limit, lets start BURNING THIS SHIT!");
        lang.onTop = loadString("onTop", "&c6%player%&cb reached the top and &c6WON&cb!");
        lang.gameStopped = loadString("gameStopped", "Match stopped by an admin!");
        lang.onRemove1 = loadString("onRemove1", "Sorry, I had to remove you because some ppl");
        lang.onRemove2 = loadString("onRemove2", "want to play DeathCube ;)");
        lang.publicStart = loadString("publicStart", "A Deathcube game has started!");
        lang.publicEnd = loadString("publicEnd", "&c6%player%&cb has just won a DeathCube Game!");
        lang.onStart = loadString("onStart", "+++ DeathCube Game started +++");
        lang.onEnd = loadString("onEnd", "+++ DeathCube Game over +++");
        lang.partOfTheGame = loadString("partOfTheGame", "You are part of the game. Have FUN!");
        lang.playerAllone = loadString("playerAllone", "You are allone :(");
        lang.twoPlayers = loadString("twoPlayers", "1 Player is with you :)");
        lang.morePlayers = loadString("morePlayers", "%count% players are with you ;)");
        lang.cubeOut = loadString("cubeOut", "Use '/cube out' to leave.");
        lang.towerDestroyed = loadString("towerDestroyed", "Tower was completly destroyed!");
        lang.nobodyWon = loadString("nobodyWon", "Nobody WON!");

        // a file that could not be read is kept as it is
        if (unreadable) {
            return;
        }
        try {
            // Saved to the data-folder file even when nothing changed.
            language.save(confFile);
        } catch (IOException e) {
            logMessage("Couldn't save the language-file!");
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored string for name, or stores value under name and returns it, so the next
     * load finds the key. Example: a file without "onFeed" yields the default bread message and
     * gains an "onFeed" entry on save.
     */
    private String loadString(String name, String value) {
        if (language.contains(name)) {
            return language.getString(name);
        } else {
            language.set(name, value);
            return value;
        }
    }

    /**
     * Rereads config.yml and rebuilds everything derived from it: language, world, corners, spawn,
     * bar, bounds and options. It writes defaults for missing options and saves, unless the file
     * could not be read.
     */
    private void loadConfig() {
        config = getConfig();
        boolean unreadable = false;
        try {
            // As in loadLanguage, only read and parse errors set unreadable. A missing file leads
            // to a fresh file holding every default.
            config.load(configYML);
        } catch (FileNotFoundException e) {
            logMessage("Config file not found!");
        } catch (IOException e) {
            logMessage("Unknown error reading in config-file");
            unreadable = true;
        } catch (InvalidConfigurationException e) {
            logMessage("Unknown configuration file error");
            unreadable = true;
        }
        
        // load language
        loadLanguage();
        
        // clear core stuff
        activePlayers.clear();
        // Any reload empties both player lists, which is why /dc set and /dc reload refuse while a
        // game runs.
        losers.clear();

        // check if an old config is used :)
        if (config.contains("pos.1.world")) {
            // Moves a world id stored under pos.1.world to the shared pos.world key and removes
            // the per-corner world keys, so both corners share one world.
            config.set("pos.world", config.getString("pos.1.world"));
            config.set("pos.1.world", null);
            config.set("pos.2.world", null);
        }

        // load world if exits
        if (config.contains("pos.world")) {
            // The stored value is a world UID string as written by /dcc. If the key is missing,
            // thisWorld keeps its previous value.
            thisWorld = getServer().getWorld(UUID.fromString(config.getString("pos.world")));
        }

        // load positions
        if (config.contains("pos.1")) {
            // Coordinates are whole block positions. The world is whatever thisWorld holds at this
            // point, which is why the world is loaded first.
            pos1 = new Location(thisWorld, config.getInt("pos.1.x"), config.getInt("pos.1.y"), config.getInt("pos.1.z"));
        }
        if (config.contains("pos.2")) {
            pos2 = new Location(thisWorld, config.getInt("pos.2.x"), config.getInt("pos.2.y"), config.getInt("pos.2.z"));
        }

        // load spawns
        if (config.contains("pos.spawn")) {
            // Spawn is read together with its yaw and pitch, so players face the stored direction
            // after portAway.
            spawn = new Location(thisWorld, config.getInt("pos.spawn.x"), config.getInt("pos.spawn.y"),
                    config.getInt("pos.spawn.z"), config.getLong("pos.spawn.yaw"), config.getLong("pos.spawn.pitch"));
        }
        // Runs after the corners, so the bar, floor template and theme blocks are ready for arena
        // building.
        loadBar();

        // add height, bottom and top block (cube variables)
        if (pos1 != null && pos2 != null) {
            // The same derivation as in /dcc. Example: corners at x 10 and 41 give minX 10 and
            // maxX 41.
            minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
            minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
            maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
            maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());
            minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
        }

        // load all other variables

        airChance = loadOption("airChance", 3);
        // Stored under "options.height", not under "towerHeight".
        towerHeight = loadOption("height", 100);
        firstCheckPoint = loadOption("firstCheckPoint", 40);
        burnSpeed = loadOption("burnSpeed", 40); // for 2 seconds for human eye viewing
        probability = loadOption("probability", 3);
        levelDelay = loadOption("levelDelay", 3);
        tpRange = loadOption("tpRange", 10);
        pumpkinProbability = loadOption("pumpkinProbability", 0);
        pumpkinStartFloor = loadOption("pumpkinStart", 0);
        pumpkinStartCount = loadOption("pumpkinStartCount", 0);
        
        enterProtectionConfig = loadOptionBol("enterProtection", true);
        blockProtection = loadOptionBol("blockProtection", true);
        
        protectBar = loadOptionBol("protectBar", true);
        kickOnCheat = loadOptionBol("kickOnCheat", true);
        checkVersion = loadOptionBol("checkVersion", true);
        autoDownload = loadOptionBol("autoUpdate", true);
        emptyInventory = loadOptionBol("emptyInventory", false);
        alwaysFeed = loadOptionBol("alwaysFeed", false);
        directRemove = loadOptionBol("directRemove", false);
        publicBroadcast = loadOptionBol("publicBroadcast", true);
        dontLooseXP = loadOptionBol("dontLooseXP", true);

        // Cleared first so that reloading does not append the same commands twice.
        commands.clear();
        if (config.contains("options.winCommands")) {
            String commandString = config.getString("options.winCommands");
            // Example: "say hi;give %player% diamond 1" becomes two commands. String.split drops
            // trailing empty pieces, so a trailing ';' adds nothing.
            if (commandString.contains(";")) {
                // create list of commands
                for (String s : commandString.split(";")) {
                    commands.add(s);
                }
            } else {
                commands.add(commandString);
            }
        } else {
            logMessage("winCommands was set to default.");
            // Stored as an empty string so the key shows up in the saved file for editing.
            config.set("options.winCommands", "");
        }

        if (!blockProtection) {
            // Both pumpkin options are forced to 0 in memory only. The file keeps the values
            // loaded above, because loadOption set those before this check.
            if (pumpkinProbability > 0 || pumpkinStartCount > 0) {
                pumpkinProbability = 0;
                pumpkinStartCount = 0;
                logMessage("Can't play with pumpkins without blockProtection");
            }
        }
        // save options, unless the file could not be read
        if (unreadable) {
            return;
        }
        try {
            // Writes any defaults added above back to config.yml.
            config.save(configYML);
        } catch (IOException e) {
            logMessage("Couldn't save the Config!");
            e.printStackTrace();
        }
    }

    /**
     * Formats a location's block coordinates as "x,y,z", for example "10,64,-3".
     */
    private String locationToString(Location loc) {
        return loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();

    }

    /**
     * Rebuilds the bar state from pos.bar.*: the floor template above the bar start, the two rows
     * of theme blocks along the stored direction, and the protected rectangle. With no bar stored
     * it only sends debug output.
     */
    private void loadBar() {
        if (config.contains("pos.bar.world")) {
            // Uses the bar's own stored world, which may differ from thisWorld.
            bar1 = new Location(getServer().getWorld(UUID.fromString(config.getString("pos.bar.world"))),
                    config.getInt("pos.bar.x"), config.getInt("pos.bar.y"), config.getInt("pos.bar.z"));

            // The direction is one block along X or Z as stored by setBar, so each step below
            // moves to the next bar column.
            Vector vector = new Vector(config.getInt("pos.bar.vx"), 0, config.getInt("pos.bar.vz"));
            Location searchLocation = bar1.clone();
            Location searchLocation2 = searchLocation.clone().add(0, 1, 0);

            // The block above the bar start is the floor template. An empty spot gets block id 3,
            // so createTunnel always has a block to copy.
            floorBlock = searchLocation2.getBlock();
            if (floorBlock.getTypeId() == 0) {
                searchLocation2.getBlock().setTypeId(3);
                floorBlock = searchLocation2.getBlock();
            }

            // Scanning starts one step along the bar, so the start column itself is never a theme
            // block.
            searchLocation.add(vector);
            searchLocation2.add(vector);
            int bugCounter = 0;
            themeBlocks.clear();
            themeBlocksDCC.clear();
            // Each row advances only while it keeps finding non-air blocks, so the rows may differ
            // in length. The loop ends when both rows hit air, or after 20 steps. Example with the
            // bar setBar builds: three filled columns follow the start, so each row collects three
            // blocks and the loop breaks with bugCounter 3.
            for (; bugCounter < 20; bugCounter++) {
                boolean doBreak = true;
                // search for themeblocks (write them in arrays)
                if (searchLocation.getBlock().getTypeId() != 0) {
                    doBreak = false;
                    themeBlocks.add(searchLocation.getBlock());
                    searchLocation = searchLocation.add(vector);
                }
                if (searchLocation2.getBlock().getTypeId() != 0) {
                    doBreak = false;
                    themeBlocksDCC.add(searchLocation2.getBlock());
                    searchLocation2 = searchLocation2.add(vector);
                }
                if (doBreak) {
                    break;
                }
            }
            // An empty row gets block id 1 placed at the spot where its scan stopped, so the later
            // random picks from the list always find an entry.
            if (themeBlocksDCC.isEmpty()) {
                searchLocation2.getBlock().setTypeId(1);
                themeBlocksDCC.add(searchLocation2.getBlock());
            }
            if (themeBlocks.isEmpty()) {
                searchLocation.getBlock().setTypeId(1);
                themeBlocks.add(searchLocation.getBlock());
                getServer().broadcastMessage(ChatColor.RED + "Please renew your DeathCube Block-bar!");
            }

            // Reaches one step past the last checked column. With bugCounter 3, bar2 is bar1 plus
            // four steps, so the rectangle covers the start column and the four columns after it.
            bar2 = bar1.clone().add(vector.clone().multiply(bugCounter + 1));

            // now force rectangle to protect whole bar
            int minX = Math.min(bar1.getBlockX(), bar2.getBlockX());
            int minZ = Math.min(bar1.getBlockZ(), bar2.getBlockZ());
            int maxX = Math.max(bar1.getBlockX(), bar2.getBlockX());
            int maxZ = Math.max(bar1.getBlockZ(), bar2.getBlockZ());
            // Orders the corners so the later range checks, which require bar1 <= location <= bar2
            // on each axis, work whichever way the bar points. The height range is the bar row and
            // the row above it.
            bar1 = new Location(bar1.getWorld(), minX, bar1.getBlockY(), minZ);
            bar2 = new Location(bar1.getWorld(), maxX, bar1.getBlockY() + 1, maxZ);

        } else {
            debug("Bar not set");
        }
    }

    /**
     * Reads a boolean under "options." + name, or writes the default into the configuration and
     * returns it. The key only reaches the file when loadConfig saves.
     */
    private boolean loadOptionBol(String name, boolean value) {
        name = "options." + name;
        if (config.contains(name)) {
            return config.getBoolean(name);
        } else {
            logMessage(name + " was set to default.");
            config.set(name, value);
            return value;
        }
    }

    /**
     * Integer counterpart of loadOptionBol, with the same default-writing behaviour.
     */
    private int loadOption(String name, int value) {
        name = "options." + name;
        if (config.contains(name)) {
            return config.getInt(name);
        } else {
            logMessage(name + " was set to default.");
            config.set(name, value);
            return value;
        }
    }

    /**
     * Three tiers: deathcube.admin passes everything, deathcube.mod passes any need except
     * "admin", and deathcube.use passes only "use". Example: a player holding only deathcube.use
     * is refused for "mod".
     */
    private boolean checkPerm(CommandSender sender, String need) {
        if (sender.hasPermission("deathcube.admin")) {
            return true;
        } else {
            if (sender.hasPermission("deathcube.mod") && !need.equals("admin")) {
                return true;
            } else {
                if (need.equals("use") && sender.hasPermission("deathcube.use")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Handles /dcc (arena setup, admin only), /dci (version info), /dc (game control, mod) and
     * /cube (player actions). Every path returns true, so the server never adds the command's
     * usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if (cmd.getName().equalsIgnoreCase("dcc")) {
            // Collects the text for the single red message sent at the end of the dcc branch.
            // Branches that finish their work return before that line.
            String error = "";
            if (checkPerm(sender, "admin")) {
                // Detects players by the server's implementation class name, so any other sender
                // falls through to the error message.
                if (sender.getClass().getSimpleName().contains("CraftPlayer")) {
                    Player player;
                    if (args.length == 1) {
                        if (args[0].equals("1") | args[0].equals("2")) {
                            String pos = args[0];
                            player = (Player) sender;
                            // The corner is the block under the player's feet, so the arena's
                            // corner height is one below where the admin stood.
                            Location loc = player.getLocation().add(0, -1, 0);
                            if (pos.equals("1")) {
                                pos1 = loc;
                            } else {
                                pos2 = loc;
                            }
                            // Both corners share one world key, so setting a corner in another
                            // world moves the whole arena to that world.
                            config.set("pos.world", loc.getWorld().getUID().toString());
                            config.set("pos." + pos + ".x", loc.getBlockX());
                            config.set("pos." + pos + ".y", loc.getBlockY());
                            config.set("pos." + pos + ".z", loc.getBlockZ());

                            try {
                                config.save(configYML);
                            } catch (IOException e) {
                                logMessage("Couldn't save the Config!");
                                e.printStackTrace();
                            }
                            thisWorld = loc.getWorld();

                            // Bounds update at once, so range checks use the new corner without a
                            // reload.
                            if (pos1 != null && pos2 != null) {
                                minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
                                minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
                                maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
                                maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());
                                minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
                            }

                            sender.sendMessage(ChatColor.GREEN + pos + ". Position set too: " + loc.getBlockX() + ", "
                                    + loc.getBlockY() + ", " + loc.getBlockZ());
                            // Prints the new size so the admin can check the 16 to 80 limit before
                            // building.
                            sizeAusgeben(sender);
                            return true;

                        } else {
                            if (args[0].equals("spawn")) {
                                player = (Player) sender;
                                // The spawn is stored one block above the player's position.
                                Location loc = player.getLocation().add(0, 1, 0);
                                spawn = loc;
                                config.set("pos.spawn.world", loc.getWorld().getUID().toString());
                                config.set("pos.spawn.x", loc.getBlockX());
                                config.set("pos.spawn.y", loc.getBlockY());
                                config.set("pos.spawn.z", loc.getBlockZ());
                                config.set("pos.spawn.yaw", loc.getYaw());
                                config.set("pos.spawn.pitch", loc.getPitch());
                                try {
                                    config.save(configYML);
                                } catch (IOException e) {
                                    logMessage("Couldn't save the Config!");
                                    e.printStackTrace();
                                }
                                sender.sendMessage(ChatColor.GREEN + "Spawn Position set too: " + loc.getBlockX() + ", "
                                        + loc.getBlockY() + ", " + loc.getBlockZ());
                                return true;
                            } else {
                                if (args[0].equals("bar")) {
                                    player = (Player) sender;
                                    setBar(player);
                                    return true;
                                }
                                // Reached for any other single argument. The message goes out
                                // through the shared error line at the end.
                                error = "Use either /dcc 1 or /dcc 2 to set the position";
                            }
                        }
                    } else {
                        // With no argument, /dcc builds the whole arena, which needs both corners,
                        // the spawn and the bar.
                        if (args.length == 0) {
                            if (pos1 != null) {
                                if (pos2 != null) {
                                    if (spawn != null) {
                                        if (bar1 != null) {
                                            // Sizes count blocks inclusively, so corners at x 10
                                            // and 41 give 32. Each side must be between 16 and 80.
                                            int size1 = Math.abs(pos1.getBlockX() - pos2.getBlockX()) + 1;
                                            int size2 = Math.abs(pos1.getBlockZ() - pos2.getBlockZ()) + 1;
                                            if (size1 <= 80 && size2 <= 80) {
                                                if (size1 >= 16 && size2 >= 16) {
                                                    int s, l, s2, l2;
                                                    // s and l, and s2 and l2, are the smaller and larger
                                                    // X and Z. They are narrowed by one further down for
                                                    // the inner wall.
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
                                                    // first run to empty all
                                                    // places inside
                                                    for (int h = 0; h < 120; h++) {
                                                        // Clears everything strictly between the outer walls
                                                        // from height 0 to 119. Height 0 gets id 7. Height 1
                                                        // gets id 11 one time in three, since random(0, 2)
                                                        // returns 2 with chance 1/3, and air otherwise.
                                                        // Everything above becomes air.
                                                        for (int i = s + 1; i < l; i++) {
                                                            for (int e = s2 + 1; e < l2; e++) {
                                                                if (h < 1) {
                                                                    thisWorld.getBlockAt(i, h, e).setTypeId(7);
                                                                } else if (h == 1) {
                                                                    // random lava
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

                                                    // second run to build the
                                                    // bedrock base of the walls
                                                    for (int h = 0; h < 4; h++) {
                                                        // Outer ring at the corner coordinates, id 7 for
                                                        // heights 0 to 3.
                                                        for (int i = s; i < l + 1; i++) {
                                                            thisWorld.getBlockAt(i, h, s2).setTypeId(7);
                                                            thisWorld.getBlockAt(i, h, l2).setTypeId(7);
                                                        }
                                                        for (int e = s2; e < l2 + 1; e++) {
                                                            thisWorld.getBlockAt(s, h, e).setTypeId(7);
                                                            thisWorld.getBlockAt(l, h, e).setTypeId(7);
                                                        }
                                                    }

                                                    // second run to build walls
                                                    int surface = Math.min(pos1.getBlockY(), pos2.getBlockY());
                                                    // Continues the outer ring in id 1 from height 4 up
                                                    // to, but not including, the lower corner's height.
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

                                                    // third run to build the inner bedrock base
                                                    s++;
                                                    // Moves one block inward, so the next two passes
                                                    // build a second ring just inside the first.
                                                    l--;
                                                    s2++;
                                                    l2--;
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

                                                    // third run to build walls 2
                                                    for (int h = 4; h < surface; h++) {
                                                        // Above height 3 the inner ring takes a random theme
                                                        // block for each position, copying both type and
                                                        // data.
                                                        for (int i = s; i < l + 1; i++) {
                                                            // random(0, size - 1) includes both ends, so every
                                                            // theme block can be picked. loadBar guarantees the
                                                            // list is never empty.
                                                            Block b = themeBlocks.get(random(0, themeBlocks.size() - 1));
                                                            thisWorld.getBlockAt(i, h, s2).setTypeIdAndData(b.getTypeId(),
                                                                    b.getData(), true);
                                                            b = themeBlocks.get(random(0, themeBlocks.size() - 1));
                                                            thisWorld.getBlockAt(i, h, l2).setTypeIdAndData(b.getTypeId(),
                                                                    b.getData(), true);
                                                        }
                                                        for (int e = s2; e < l2 + 1; e++) {
                                                            Block b = themeBlocks.get(random(0, themeBlocks.size() - 1));
                                                            thisWorld.getBlockAt(s, h, e).setTypeIdAndData(b.getTypeId(),
                                                                    b.getData(), true);
                                                            b = themeBlocks.get(random(0, themeBlocks.size() - 1));
                                                            thisWorld.getBlockAt(l, h, e).setTypeIdAndData(b.getTypeId(),
                                                                    b.getData(), true);
                                                        }
                                                    }

                                                    // air chance
                                                    createTunnel();
                                                    // The walkway uses insets 2 to 5 and the tower
                                                    // starts at inset 7, so the two calls touch
                                                    // different blocks and their order does not change
                                                    // the result.
                                                    createCube();

                                                    sender.sendMessage(ChatColor.GREEN + "Area prepared!");
                                                    sender.sendMessage(ChatColor.AQUA
                                                            + "Please notice that this plugin is in development:");
                                                    sender.sendMessage(ChatColor.AQUA
                                                            + "If you have ideas or find bugs let us know!");
                                                    sender.sendMessage(ChatColor.AQUA
                                                            + "If you like it PLEASE give a comment on my thread.");
                                                    return true;

                                                } else {
                                                    sender.sendMessage(ChatColor.RED + "No length can be shorter than 16.");
                                                }

                                            } else {
                                                sender.sendMessage(ChatColor.RED
                                                        + "Your area is too big for this beta version. For safety reasons I will not do this.");
                                            }
                                        } else {
                                            sender.sendMessage(ChatColor.GRAY + "Block-bar is not set " + ChatColor.GOLD
                                                    + "(/dcc bar)");
                                        }
                                    } else {
                                        sender.sendMessage(ChatColor.GRAY + "Spawn location is not set " + ChatColor.GOLD
                                                + "(/dcc spawn)");
                                    }
                                } else {
                                    sender.sendMessage(ChatColor.GRAY + "Position 2 is not set!");
                                }
                            } else {
                                sender.sendMessage(ChatColor.GRAY + "Position 1 is not set!");
                            }
                        } else {
                            error = "This command has just 1 parameter!";
                        }
                    }
                } else {
                    error = "Only players can run this command. You are: '" + sender.getClass().getSimpleName() + "'";
                }
            } else {
                error = "You don't have permissions!";
            }
            // Paths that sent their own message and did not return also pass here, with error
            // still empty.
            sender.sendMessage(ChatColor.RED + error);
            return true;

        }
        // Open to every sender, with no permission check.
        if (cmd.getName().equalsIgnoreCase("dci")) {
            sender.sendMessage(ChatColor.GREEN + "This server is using DeathCube version: " + version);
            if (!upToDate) {
                sender.sendMessage(ChatColor.YELLOW + "Your version " + ChatColor.GOLD + version + ChatColor.YELLOW
                        + " is not up to date!");
                sender.sendMessage(ChatColor.AQUA + "Please update your Deathcube plugin as far as possible :)");
            }
            return true;
        }
        if (cmd.getName().equalsIgnoreCase("dc")) {

            if (checkPerm(sender, "mod")) {
                // All four setup pieces are required before any /dc subcommand.
                if ((pos1 != null & pos2 != null & spawn != null & bar1 != null)) {
                    if (args.length >= 1) {

                        // NEW command
                        if (args[0].equalsIgnoreCase("new")) {
                            if (willStart) {
                                if (args.length == 2) {
                                    try {
                                        // Overrides airChance in memory only. It is not saved, and
                                        // the next loadConfig restores the configured value.
                                        airChance = Integer.parseInt(args[1]);
                                    } catch (NumberFormatException e) {
                                        sender.sendMessage(ChatColor.RED + args[1] + " is not a number!");
                                        return true;
                                    }
                                }
                                // Regenerates the tower and the walkway without touching the outer
                                // walls or clearing the interior.
                                createCube();
                                createTunnel();
                                if (!upToDate) {
                                    sender.sendMessage(ChatColor.YELLOW + "Your version " + ChatColor.GOLD + version
                                            + ChatColor.YELLOW + " is not up to date!");
                                    sender.sendMessage(ChatColor.AQUA
                                            + "Please update your Deathcube plugin as far as possible :)");
                                }
                                sender.sendMessage(ChatColor.GREEN + "Cube regenerated!");
                                return true;
                            }
                            sender.sendMessage(ChatColor.RED + "You have to update your DeathCube Plugin!");

                        } else {
                            // START command
                            if (args[0].equalsIgnoreCase("start")) {
                                if (willStart) {
                                    if (!running) {
                                        if (!upToDate) {
                                            sender.sendMessage(ChatColor.YELLOW + "Your version " + ChatColor.GOLD + version
                                                    + ChatColor.YELLOW + " is not up to date!");
                                            sender.sendMessage(ChatColor.AQUA
                                                    + "Please update your Deathcube plugin as far as possible :)");
                                        }
                                        // startGame always returns true.
                                        return startGame(sender);
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "Game is already running idiot!");
                                    }
                                } else {
                                    sender.sendMessage(ChatColor.RED + "You have to update your DeathCube Plugin!");
                                }

                            } else {
                                // STOP command
                                if (args[0].equalsIgnoreCase("stop")) {
                                    if (running) {
                                        // Ends the game without a winner. gameOver also cancels
                                        // the burn task.
                                        return stopGame();
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "There is no game running Mr.Troll!");
                                    }
                                    // Only reached when no game is running.
                                    if (ticker > 0) {
                                        getServer().getScheduler().cancelTask(ticker);
                                    }
                                } else {
                                    if (args[0].equalsIgnoreCase("set") && args.length == 3) {
                                        if (!running) {
                                            // Only keys that already exist under options can be
                                            // set, so a typo cannot add a new option.
                                            if (config.contains("options." + args[1])) {
                                                if (args[2].equals("true")) {
                                                    config.set("options." + args[1], true);
                                                } else if (args[2].equals("false")) {
                                                    config.set("options." + args[1], false);
                                                } else if (config.isString("options." + args[1])) {
                                                    config.set("options." + args[1], args[2]);
                                                } else {
                                                    try {
                                                        config.set("options." + args[1], Integer.parseInt(args[2]));
                                                    } catch (NumberFormatException e) {
                                                        sender.sendMessage(ChatColor.RED + args[2] + " is not a number!");
                                                        return true;
                                                    }
                                                }
                                                try {
                                                    config.save(configYML);
                                                } catch (IOException e) {
                                                    logMessage("Couldn't save the Config!");
                                                    e.printStackTrace();
                                                }
                                                // Saving first and then reloading applies the new
                                                // value through the same code as startup, including
                                                // the pumpkin forcing and the recomputed bounds.
                                                loadConfig();
                                                sender.sendMessage(ChatColor.GREEN + args[1] + " was set to " + args[2] + "!");
                                            } else {
                                                sender.sendMessage(ChatColor.RED + "Can't find that property!");
                                            }
                                        } else {
                                            sender.sendMessage(ChatColor.RED + "Can't change setting while game is running!");
                                        }
                                        return true;
                                    } else {
                                        if (args[0].equalsIgnoreCase("reload")) {
                                            if (!running) {
                                                // Only allowed outside a game, because loadConfig
                                                // empties the player lists.
                                                loadConfig();
                                                sender.sendMessage(ChatColor.GREEN + "Config reloaded!");
                                            } else {
                                                sender.sendMessage(ChatColor.RED + "Can't reload setting while game is running!");
                                            }
                                            return true;
                                        } else {
                                            // "HIDDEN" commands
                                            if (args[0].equalsIgnoreCase("open")) {
                                                // Clears the walkway's four openings by hand, the
                                                // same step startGame performs.
                                                if (!running) {
                                                    openTunnel();
                                                    sender.sendMessage(ChatColor.GREEN + "Cube tunnel opened!");
                                                } else {
                                                    sender.sendMessage(ChatColor.RED + "There is a game running!");
                                                }
                                                return true;
                                            } else {
                                                sender.sendMessage(ChatColor.RED + "Unknown command!");
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        sender.sendMessage(ChatColor.RED + "This command has just 1 parameter!");
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + "Cube Location, or spawn, or bar not set!");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "No Permissions!");
            }
        }
        if (cmd.getName().equalsIgnoreCase("cube")) {
            // GENERAL command
            if (sender.getClass().getSimpleName().contains("CraftPlayer")) {
                // Exactly one argument is required, and the corners must exist because teleport
                // targets and range checks use the bounds.
                if (args.length == 1) {
                    if (pos1 != null && pos2 != null) {
                        if (checkPerm(sender, "use")) {
                            if (args[0].equalsIgnoreCase("tp")) {
                                // tp stops at the inventory warning. tpi goes ahead anyway unless
                                // emptyInventory is on.
                                tpPlayerIn((Player) sender, true);
                            } else {
                                if (args[0].equalsIgnoreCase("tpi")) {
                                    tpPlayerIn((Player) sender, false);
                                } else {
                                    if (args[0].equalsIgnoreCase("feed")) {
                                        needFeed((Player) sender);
                                    } else {
                                        if (args[0].equalsIgnoreCase("out")) {
                                            playerWantOut((Player) sender);
                                        } else {
                                            sender.sendMessage(ChatColor.RED + lang.wrongCommand);
                                        }
                                    }
                                }
                            }
                        } else {
                            sender.sendMessage(ChatColor.RED + lang.noPermissions);
                        }
                    } else {
                        sender.sendMessage(ChatColor.RED + lang.noCubeSet);
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + lang.wrongParameters);
                }
            } else {
                sender.sendMessage(ChatColor.RED + "You are no Player!");
            }
        }

        // Commands not handled above also end here.
        return true;
    }

    /**
     * Sends a player onto the walkway at height 15, the only place startGame accepts contestants
     * from, after range and inventory checks. Refused while a game runs.
     */
    private void tpPlayerIn(Player player, boolean ignoreWarning) {
        if (running) {
            player.sendMessage(ChatColor.RED + lang.tpGameIsRunning);
        } else {
            Location loc = player.getLocation();
            boolean goOn = false;
            if (tpRange > 0) {
                // The range is strict on both sides. With minX 10, maxX 41 and tpRange 10, x from
                // 1 to 50 passes, and the world must be the arena's.
                if (loc.getBlockX() > minX - tpRange && loc.getBlockX() < maxX + tpRange
                        && loc.getBlockZ() > minZ - tpRange && loc.getBlockZ() < maxZ + tpRange
                        && loc.getWorld() == thisWorld) {
                    goOn = true;
                }
            } else {
                goOn = true;
            }
            if (goOn) {
                boolean isEmpty = isInventoryEmpty(player);
                boolean tp = false;
                // Anyone carrying pumpkins is refused outright, whatever the inventory settings.
                if (player.getInventory().contains(91)) {
                    player.sendMessage(ChatColor.RED + lang.noJackOLanterns);
                } else {
                    // An empty inventory teleports. A non-empty one with tp only warns, or refuses
                    // under emptyInventory. A non-empty one with tpi warns and teleports, unless
                    // emptyInventory is on.
                    if (!isEmpty) {
                        if (ignoreWarning) {
                            if (!emptyInventory) {
                                player.sendMessage(ChatColor.RED + lang.inventoryShouldBeEmpty);
                                player.sendMessage(ChatColor.AQUA + lang.inventoryShouldBeEmpty2);
                            } else {
                                player.sendMessage(ChatColor.RED + lang.inventoryMustBeEmtpy);
                            }
                        } else {
                            if (!emptyInventory) {
                                player.sendMessage(ChatColor.AQUA + lang.mayLooseInventory);
                                tp = true;
                            } else {
                                player.sendMessage(ChatColor.RED + lang.inventoryMustBeEmtpy);
                            }
                        }
                    } else {
                        tp = true;
                    }
                    if (tp) {
                        // Advanced before use, so after loading the first teleport goes to side 1
                        // and the message reports position 2.
                        if (tpLocation == 3) {
                            tpLocation = 0;
                        } else {
                            tpLocation++;
                        }
                        switch (tpLocation) {
                            case 0:
                                // Each target sits near one edge, at the middle of that side and
                                // at height 15, with yaw facing the centre and a slight upward
                                // pitch. Example with minX 10, minZ 10 and maxZ 41: case 0 lands
                                // at x 13, z 10 + 15 + 1 = 26.
                                player.teleport(new Location(thisWorld, minX + 3, 15, minZ + (maxZ - minZ) / 2 + 1, -90, -10));
                                break;
                            case 1:
                                player.teleport(new Location(thisWorld, minX + (maxX - minX) / 2 + 1, 15, minZ + 3, 0, -10));
                                break;
                            case 2:
                                player.teleport(new Location(thisWorld, maxX - 2, 15, minZ + (maxZ - minZ) / 2 + 1, 90, -10));
                                break;
                            case 3:
                                player.teleport(new Location(thisWorld, minX + (maxX - minX) / 2 + 1, 15, maxZ - 2, 180, -10));
                                break;
                        }
                        // Positions are shown as 1 to 4.
                        int position = tpLocation + 1;
                        player.sendMessage(ChatColor.AQUA + lang.onTp.replace("%position%", "" + position));
                    }
                }
            } else {
                player.sendMessage(ChatColor.RED + lang.outOfRange);
            }
        }
    }

    /**
     * An inventory counts as empty only when every armour slot has type id 0 and every content
     * entry is null.
     */
    public boolean isInventoryEmpty(Player player) {
        PlayerInventory inventory = player.getInventory();
        if (inventory.getBoots().getTypeId() != 0) {
            return false;
        }
        if (inventory.getHelmet().getTypeId() != 0) {
            return false;
        }
        if (inventory.getLeggings().getTypeId() != 0) {
            return false;
        }
        if (inventory.getChestplate().getTypeId() != 0) {
            return false;
        }
        for (ItemStack content : player.getInventory().getContents()) {
            if (content != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills hunger to 20 for contestants anywhere. Others are fed only with alwaysFeed on and
     * while standing well inside the cube.
     */
    private void needFeed(Player sender) {
        boolean feed = false;
        if (activePlayers.contains(sender)) {
            feed = true;
        } else {
            Location loc = sender.getLocation();
            int rand = 2;
            if (alwaysFeed) {
                // Strict margin of 2: with minX 10 and maxX 41, x must be 13 to 38.
                if (loc.getBlockX() > minX + rand && loc.getBlockX() < maxX - rand && loc.getBlockZ() > minZ + rand
                        && loc.getBlockZ() < maxZ - rand && loc.getWorld() == thisWorld) {
                    feed = true;
                } else {
                    sender.sendMessage(ChatColor.RED + lang.toFarAwayForFeed);
                }
            } else {
                sender.sendMessage(ChatColor.RED + lang.notIngameForFeed);
            }
        }

        if (feed) {
            // Feeding sets the level straight to the maximum of 20. A full player gets a refusal
            // instead.
            if (sender.getFoodLevel() < 20) {
                sender.setFoodLevel(20);
                sender.sendMessage(ChatColor.AQUA + lang.onFeed);
            } else {
                sender.sendMessage(ChatColor.RED + lang.notHungry);
            }
        }
    }

    /**
     * Refills the tower with random blocks from height 5 to towerHeight - 1, over x from minX + 7
     * to maxX - 7 and the same on z.
     */
    private void createCube() {
        // distance to the walls
        int rand = 6;
        // With corners at x 10 and 41, the tower covers x 17 to 34, because the loop's upper bound
        // of 35 is exclusive.
        int minX = Math.min(pos1.getBlockX(), pos2.getBlockX()) + rand + 1;
        int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ()) + rand + 1;
        int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX()) - rand;
        int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ()) - rand;
        boolean pumpkin = pumpkinProbability > 0;

        for (int h = 5; h < towerHeight; h++) {
            for (int x = minX; x < maxX; x++) {
                for (int z = minZ; z < maxZ; z++) {
                    // random(0, airChance) == 0 happens once in airChance + 1 tries. airChance 3
                    // makes about one cell in four solid, and 0 makes every cell solid.
                    if (random(0, airChance) == 0) {
                        // Pumpkins only replace cells that were going to be solid, take a random
                        // data value from 0 to 4, and only appear strictly above
                        // pumpkinStartFloor.
                        if (pumpkin && h > pumpkinStartFloor && random(0, pumpkinProbability) == 0) {
                            thisWorld.getBlockAt(x, h, z).setTypeIdAndData(91, (byte) random(0, 4), true);
                        } else {
                            Block b = themeBlocksDCC.get(random(0, themeBlocksDCC.size() - 1));
                            thisWorld.getBlockAt(x, h, z).setTypeIdAndData(b.getTypeId(), b.getData(), true);
                        }
                    } else {
                        // Air is set with physics updates turned off.
                        thisWorld.getBlockAt(x, h, z).setTypeId(0, false);
                    }
                }

            }
        }
    }

    /**
     * Contestants surrender and are sent out. Anyone else can use it as an exit only from strictly
     * inside the cube bounds.
     */
    private void playerWantOut(Player player) {
        if (activePlayers.contains(player)) {
            playerLeft(player, "surrendered.");
            portAway(player);
        } else {
            Location loc = player.getLocation();
            int rand = 0;
            if (loc.getBlockX() > minX + rand && loc.getBlockX() < maxX - rand && loc.getBlockZ() > minZ + rand
                    && loc.getBlockZ() < maxZ - rand && loc.getWorld().equals(thisWorld)) {
                portAway(player);
            } else {
                player.sendMessage(ChatColor.RED + lang.outOfOutRange);
            }
        }
    }

    // player can't place blocks inside the cube
    public boolean blockPlace(BlockPlaceEvent event) {
        // check for jack o lantern + some other effects
        Location loc = event.getBlock().getLocation();
        // Returns false when the placement is not allowed. The cube footprint is checked before
        // the bar, and the footprint test ignores height.
        int rand = 0;
        if (loc.getBlockX() >= minX + rand && loc.getBlockX() <= maxX - rand && loc.getWorld() == thisWorld
                && loc.getBlockZ() >= minZ + rand && loc.getBlockZ() <= maxZ - rand) {
            Player p = event.getPlayer();
            if (event.getBlock().getTypeId() == 91) {    //  jack o lanters
                if (running && activePlayers.contains(p)) {
                    // During a game, a contestant's pumpkin is swapped for block id 86 with a
                    // random data value from 0 to 3, so the placed block stops being a pumpkin.
                    event.getBlockPlaced().setTypeIdAndData(86, (byte) random(0, 3), true);
                } else {
                    return false;
                }
            } else {
                // Mods can build in the cube. Anyone else is refused, and a contestant is also
                // eliminated when kickOnCheat is on.
                if (!checkPerm(p, "mod")) {
                    if (kickOnCheat && activePlayers.contains(p)) {
                        playerLeft(p, lang.kickReasonPlacement);
                        portAway(p);
                    }
                    p.sendMessage(ChatColor.RED + lang.onBlockPlacePM);
                    return false;
                }
            }
        }
        // check for bar protection
        if (protectBar && bar2 != null) {
            // Inclusive box check against the rectangle loadBar built.
            if (loc.getBlockX() >= bar1.getBlockX() && loc.getBlockX() <= bar2.getBlockX()
                    && loc.getWorld().equals(bar1.getWorld()) && loc.getBlockZ() >= bar1.getBlockZ()
                    && loc.getBlockZ() <= bar2.getBlockZ() && loc.getBlockY() >= bar1.getBlockY()
                    && loc.getBlockY() <= bar2.getBlockY()) {
                Player p = event.getPlayer();
                if (!checkPerm(p, "mod")) {
                    event.getPlayer().sendMessage(ChatColor.RED + lang.blockBarProtection);
                    return false;
                }
            }
        }
        return true;
    }

    // DELIVERS if the player is allowed to break this block
    public boolean blockBreak(BlockBreakEvent event) {
        // Returns false when the break is not allowed. As in blockPlace, the footprint check
        // ignores height.
        Location loc = event.getBlock().getLocation();

        // BLOCK-PROTECTION
        int rand = 0;
        if (loc.getBlockX() >= minX + rand && loc.getBlockX() <= maxX - rand && loc.getWorld() == thisWorld
                && loc.getBlockZ() >= minZ + rand && loc.getBlockZ() <= maxZ - rand) {
            // A pumpkin in the footprint can be broken only while a game runs, by anyone, and the
            // breaker gets the joker message.
            if (event.getBlock().getTypeId() == 91) {
                if (running) {
                    event.getPlayer().sendMessage(ChatColor.AQUA + lang.gotJoker);
                } else {
                    // outside a game jack o' lanterns can't be broken
                    return false;
                }
            } else {
                // Breaking anything else in the footprint needs mod rights.
                if (!checkPerm(event.getPlayer(), "mod")) {
                    event.getPlayer().sendMessage(ChatColor.RED + lang.blockProtection);
                    return false;
                }
            }
        }
        // check for bar protection
        if (protectBar && bar2 != null) {
            if (loc.getBlockX() >= bar1.getBlockX() && loc.getBlockX() <= bar2.getBlockX()
                    && loc.getWorld().equals(bar1.getWorld()) && loc.getBlockZ() >= bar1.getBlockZ()
                    && loc.getBlockZ() <= bar2.getBlockZ() && loc.getBlockY() >= bar1.getBlockY()
                    && loc.getBlockY() <= bar2.getBlockY()) {
                Player p = event.getPlayer();
                if (!checkPerm(p, "mod")) {
                    event.getPlayer().sendMessage(ChatColor.RED + lang.blockBarProtection);
                    return false;
                }
            }
        }

        // ALLES OK
        return true;
    }

    // Kollisionserkennung fkt
    public boolean playerMove(PlayerMoveEvent event) {
        // Runs two separate checks: the enter protection for outsiders and the climb check for
        // contestants. Returns false only when an outsider was sent away.
        if (running && enterProtection && event.getFrom().getWorld() == thisWorld) {
            Player player = event.getPlayer();
            // Outsiders with mod rights are let through.
            if (!activePlayers.contains(player) && !checkPerm(player, "mod")) {
                Location loc = player.getLocation();
                // A margin of 1 leaves out the outer walls. With minX 10 and maxX 41 this covers x
                // 12 to 39.
                int rand = 1;
                if (loc.getBlockX() > minX + rand && loc.getBlockX() < maxX - rand && loc.getBlockZ() > minZ + rand
                        && loc.getBlockZ() < maxZ - rand) {
                    rand = 3;
                    // A player far below the lower corner inside the cube is sent away with fall
                    // distance reset. Otherwise only the inner area with margin 3 counts (x 14 to
                    // 37 in the same example), which leaves the walkway ring free to stand on.
                    if (loc.getBlockY() <= minY - 10) {
                        player.setFallDistance(0);
                        portAway(player);
                        player.sendMessage(ChatColor.RED + lang.enterProtection);
                        return false;
                    } else {
                        if (loc.getBlockX() > minX + rand && loc.getBlockX() < maxX - rand && loc.getBlockZ() > minZ + rand
                                && loc.getBlockZ() < maxZ - rand) {
                            portAway(player);
                            player.sendMessage(ChatColor.RED + lang.enterProtection);
                            return false;
                        }
                    }
                }
            }
        }

        // running game crumble check
        if (running && event.getFrom().getWorld() == thisWorld && activePlayers.contains(event.getPlayer())) {
            // Only contestants are checked, and only strictly inside the cube counts as in the
            // game. Stepping onto or past the edge coordinates eliminates them.
            Player player = event.getPlayer();
            Location loc = player.getLocation();
            // gilt innerhalb des würfels
            if (loc.getBlockX() > minX && loc.getBlockX() < maxX && loc.getBlockZ() > minZ && loc.getBlockZ() < maxZ) {
                // The first contestant above firstCheckPoint removes the walkway and starts the
                // burn task. The burning flag makes this happen once.
                if (!burning && event.getTo().getBlockY() > firstCheckPoint) {
                    burning = true;
                    destroyTunnel();
                    startBurning();
                    sendToAll(ChatColor.AQUA + lang.onCrumbleStart.replace("%player%", player.getDisplayName()));
                }
                // Going above towerHeight wins. The winner's pumpkins are taken before gameOver.
                if (event.getTo().getBlockY() > towerHeight) {
                    sendToAll(lang.onTop.replace("%player%", player.getDisplayName()));
                    player.getInventory().remove(Material.JACK_O_LANTERN);
                    gameOver(player);
                }

            } else {
                // dann ist er draussen als zuschauer ausgeschieden
                playerLeft(player, lang.leftReasonLeftArea);
            }
        }

        // ok
        return true;
    }

    // broadcast team
    private void sendToAll(String text) {
        // Reaches contestants and losers, which includes spectating mods. Other players get
        // nothing.
        for (Player onePlayer : activePlayers) {
            onePlayer.sendMessage(text);
        }
        for (Player onePlayer : losers) {
            onePlayer.sendMessage(text);
        }
    }

    /**
     * Sets a square ring, border blocks in from each edge, to block id id for heights minHeight to
     * minHeight + height - 1. Example: minX 10, maxX 41 and border 2 give sides at x 12 and 39,
     * spanning 12 to 39.
     */
    private void createBorder(int border, int minHeight, int height, int id) {
        for (int y = minHeight; y < minHeight + height; y++) {
            for (int x = minX + border; x < maxX - border + 1; x++) {
                for (int z = minZ + border; z < maxZ - border + 1; z++) {
                    thisWorld.getBlockAt(x, y, minZ + border).setTypeId(id, true);
                    thisWorld.getBlockAt(x, y, maxZ - border).setTypeId(id, true);
                    thisWorld.getBlockAt(minX + border, y, z).setTypeId(id, true);
                    thisWorld.getBlockAt(maxX - border, y, z).setTypeId(id, true);
                }
            }
        }
    }

    /**
     * Builds the same ring as createBorder, but copies type and data from a template block.
     */
    private void createBorderWool(int border, int minHeight, int height, Block block) {
        for (int y = minHeight; y < minHeight + height; y++) {
            for (int x = minX + border; x < maxX - border + 1; x++) {
                for (int z = minZ + border; z < maxZ - border + 1; z++) {
                    thisWorld.getBlockAt(x, y, minZ + border).setTypeIdAndData(block.getTypeId(), block.getData(), true);
                    thisWorld.getBlockAt(x, y, maxZ - border).setTypeIdAndData(block.getTypeId(), block.getData(), true);
                    thisWorld.getBlockAt(minX + border, y, z).setTypeIdAndData(block.getTypeId(), block.getData(), true);
                    thisWorld.getBlockAt(maxX - border, y, z).setTypeIdAndData(block.getTypeId(), block.getData(), true);
                }
            }
        }

    }

    /**
     * Like createBorder, but only on a centred segment of length blocks per side. startX is the
     * offset from minX: with minX 10, maxX 41 and length 2, startX = 15 - 0 = 15, so x is 25 and
     * 26.
     */
    private void createLimitedBorder(int border, int length, int minHeight, int height, int id) {
        int startX = ((maxX - minX) / 2) - (length / 2 - 1);
        int startZ = ((maxZ - minZ) / 2) - (length / 2 - 1);

        for (int y = minHeight; y < minHeight + height; y++) {
            for (int x = minX + startX; x <= minX + startX + length - 1; x++) {
                for (int z = minZ + startZ; z < minZ + startZ + length; z++) {
                    thisWorld.getBlockAt(x, y, minZ + border).setTypeId(id, false);
                    thisWorld.getBlockAt(x, y, maxZ - border).setTypeId(id, false);
                    thisWorld.getBlockAt(minX + border, y, z).setTypeId(id, false);
                    thisWorld.getBlockAt(maxX - border, y, z).setTypeId(id, false);
                }
            }
        }
    }

    /**
     * Template-block version of createLimitedBorder, with the same centred segment.
     */
    private void createLimitedBorderWool(int border, int length, int minHeight, int height, Block block) {
        int startX = ((maxX - minX) / 2) - (length / 2 - 1);
        int startZ = ((maxZ - minZ) / 2) - (length / 2 - 1);

        for (int y = minHeight; y < minHeight + height; y++) {
            for (int x = minX + startX; x <= minX + startX + length - 1; x++) {
                for (int z = minZ + startZ; z < minZ + startZ + length; z++) {
                    thisWorld.getBlockAt(x, y, minZ + border).setTypeIdAndData(block.getTypeId(), block.getData(), true);
                    thisWorld.getBlockAt(x, y, maxZ - border).setTypeIdAndData(block.getTypeId(), block.getData(), true);
                    thisWorld.getBlockAt(minX + border, y, z).setTypeIdAndData(block.getTypeId(), block.getData(), true);
                    thisWorld.getBlockAt(maxX - border, y, z).setTypeIdAndData(block.getTypeId(), block.getData(), true);
                }
            }
        }
    }

    /**
     * Clears insets 2 to 5 at heights 14 to 17 on all four sides, removing the walkway's floor,
     * walls and roof so anyone on it falls.
     */
    private void destroyTunnel() {
        createBorder(2, 14, 4, 0);
        createBorder(3, 14, 4, 0);
        createBorder(4, 14, 4, 0);
        createBorder(5, 14, 4, 0);

    }

    /**
     * Builds the walkway: floor copied from floorBlock at height 14 on inset 2, an id 20 roof at
     * 17, and an id 20 inner wall at inset 3 for heights 15 and 16. Heights 15 and 16 of inset 2
     * are left alone, which is the space players stand in.
     */
    private void createTunnel() {
        createBorder(2, 17, 1, 20);
        createBorderWool(2, 14, 1, floorBlock);

        createBorder(3, 15, 2, 20);
        createBorder(3, 17, 1, 0);

        // The middle openings: a gap in the inset 3 wall, floor extended from inset 3 to inset 5,
        // and an id 20 plug at inset 4 that openTunnel later removes.
        createLimitedBorder(3, 2, 17, 1, 20);
        createLimitedBorder(3, 2, 15, 2, 0);
        createLimitedBorder(4, 2, 14, 1, 0);
        createLimitedBorderWool(3, 2, 14, 1, floorBlock);
        createLimitedBorderWool(4, 2, 14, 1, floorBlock);
        createLimitedBorderWool(5, 2, 14, 1, floorBlock);
        createLimitedBorder(4, 2, 15, 2, 20);
    }

    /**
     * Stops without a winner and also drops the enter protection, which gameOver leaves unchanged.
     */
    private boolean stopGame() {
        enterProtection = false;
        sendToAll(ChatColor.AQUA + lang.gameStopped);
        gameOver();
        return true;
    }

    /**
     * /dc checks that spawn is set before start and stop, and portAway relies on that.
     */
    private void portAway(Player player) {
        player.teleport(spawn);
        debug(player.getDisplayName() + " wurde rausgeportet");
    }

    /**
     * Sorts everyone inside the cube into contestants, spectators and removed players, and clears
     * out items, monsters and animals. The game starts only if at least one contestant was found.
     */
    private boolean startGame(CommandSender sender) {
        if (enterProtectionConfig) {
            enterProtection = true;
        }
        int items = 0, animals = 0, monsters = 0, kickedPlayers = 0;

        // Scans every entity of the world but acts only on those strictly inside the cube bounds.
        for (Entity entity : thisWorld.getEntities()) {
            Location location = entity.getLocation();
            if (location.getBlockX() > minX && location.getBlockX() < maxX && location.getBlockZ() > minZ
                    && location.getBlockZ() < maxZ) {
                // Items, monsters and animals are removed and counted for the report to the
                // sender. Other non-player entities are left alone.
                if (entity instanceof Item) {
                    entity.remove();
                    items++;
                } else {
                    if (entity instanceof Monster) {
                        entity.remove();
                        monsters++;
                    } else {
                        if (entity instanceof Animals) {
                            entity.remove();
                            animals++;
                        } else {
                            if (entity instanceof Player) {
                                // if player is in walls he should be ignored
                                Player p = (Player) entity;
                                // minimum 2 for wall protection
                                int rand = 3;
                                // A margin of 3 separates the playing field from the walkway ring.
                                // Inside it, non-mods are removed and mods become spectators in
                                // losers.
                                if (location.getBlockX() > minX + rand && location.getBlockX() < maxX - rand
                                        && location.getBlockZ() > minZ + rand && location.getBlockZ() < maxZ - rand) {
                                    if (!checkPerm(p, "mod")) {
                                        kickedPlayers++;
                                        portAway(p);
                                        p.sendMessage(ChatColor.AQUA + lang.onRemove1);
                                        p.sendMessage(ChatColor.AQUA + lang.onRemove2);
                                    } else {
                                        p.sendMessage(ChatColor.AQUA + "You are not part of the game but will");
                                        p.sendMessage(ChatColor.AQUA + "receive all notifications :)");
                                        losers.add(p);
                                    }
                                } else {
                                    // In the ring, only players standing at height 15, the walkway
                                    // level, join. Anyone else there is removed.
                                    if (location.getBlockY() == 15) {
                                        clearInventory = false;
                                        if (clearInventory) {
                                            inventories.add(new ItemHolder(p));
                                            p.getInventory().clear();
                                            if (pumpkinStartCount > 0) {
                                                p.getInventory().setItem(0, new ItemStack(91, pumpkinStartCount));
                                            }
                                        } else {
                                            if (pumpkinStartCount > 0) {
                                                p.getInventory().addItem(new ItemStack(91, pumpkinStartCount));
                                            }
                                        }
                                        // Joins the game. With pumpkinStartCount above 0 the
                                        // pumpkins are added on top of whatever the player
                                        // carries.
                                        activePlayers.add(p);
                                    } else {
                                        kickedPlayers++;
                                        portAway(p);
                                        p.sendMessage(ChatColor.AQUA + lang.onRemove1);
                                        p.sendMessage(ChatColor.AQUA + lang.onRemove2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Without contestants, running stays false and the openings stay closed.
        if (!activePlayers.isEmpty()) {
            // general stuff
            sender.sendMessage(ChatColor.AQUA + "" + (items + animals + monsters) + " entities removed: "
                    + items + " items, " + animals + " animals, " + monsters + " monsters");
            running = true;
            if (publicBroadcast) {
                for (Player p : getServer().getOnlinePlayers()) {
                    if (!activePlayers.contains(p)) {
                        // With publicBroadcast on, every online player who is not a contestant
                        // gets the start notice.
                        p.sendMessage(ChatColor.AQUA + lang.publicStart);
                    }
                }
            }
            if (kickedPlayers > 0) {
                sender.sendMessage(ChatColor.AQUA + "" + kickedPlayers + " players have been removed");
            }

            // player-specific stuff
            openTunnel();

            sendToAll(ChatColor.AQUA + lang.onStart);
            sendToAll(ChatColor.GREEN + lang.partOfTheGame);
            if (activePlayers.size() == 1) {
                sendToAll(ChatColor.GREEN + lang.playerAllone);
            } else if (activePlayers.size() == 2) {
                sendToAll(ChatColor.GREEN + lang.twoPlayers);
            } else if (activePlayers.size() > 2) {
                // The count excludes the reader: with 4 contestants, each is told 3 others are
                // with them.
                sendToAll(ChatColor.GREEN + lang.morePlayers.replace("%count%", (activePlayers.size() - 1) + ""));
            }

        } else {
            sender.sendMessage(ChatColor.RED + "Nobody was there to play :'(");
        }
        return true;
    }

    /**
     * Clears two-block-wide openings at heights 15 and 16 in the middle of each side, at inset 4,
     * where createTunnel placed its plugs.
     */
    private void openTunnel() {
        int rand = 3;
        int minX = this.minX + rand + 1;
        int minZ = this.minZ + rand + 1;
        int maxX = this.maxX - rand;
        int maxZ = this.maxZ - rand;

        // With minX 10 and maxX 41, the local bounds are 14 and 38 and mitteX is 12, so x runs 25
        // to 26, matching createLimitedBorder's segment.
        int mitteZ = (maxZ - minZ) / 2;
        int mitteX = (maxX - minX) / 2;

        for (int x = minX + mitteX - 1; x < maxX - mitteX + 1; x++) {
            for (int z = minZ + mitteZ - 1; z < maxZ - mitteZ + 1; z++) {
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

    }

    // für deathEventListener
    public void playerRespawn(final Player player) {
        // Handles only players recorded by playerDied. The teleport waits 10 ticks so that it
        // happens after the respawn has placed them.
        debug("Player Respawn Event (" + player.getDisplayName() + ")");
        if (waiting.contains(player)) {
            waiting.remove(player);
            debug(player.getDisplayName() + " respawned und aus Warteliste entfernt.");
            getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                public void run() {
                    player.teleport(spawn);
                }
            }, 10);
        }
    }

    // für playerQuitListener
    public void playerQuitted(Player player) {
        // During a game, a contestant who quits is eliminated and moved to spawn, while a loser is
        // only moved.
        if (running) {
            if (activePlayers.contains(player)) {
                playerLeft(player, lang.leftReasonQuit);
                portAway(player);
            } else {
                if (losers.contains(player)) {
                    portAway(player);
                }
            }
        }
    }

    /**
     * Treats the entity as a player. A contestant who dies is eliminated, queued for the respawn
     * teleport, and drops no items or experience.
     */
    public void playerDied(EntityDeathEvent event) {
        Player player = (Player) event.getEntity();

        if (running && activePlayers.contains(player)) {
            debug(player.getDisplayName() + " wartet auf Respawn");
            waiting.add(player);
            playerLeft(player, lang.leftReasonDied);

            // Sets the experience the player respawns with to their total before death.
            if (dontLooseXP) {
                ((PlayerDeathEvent) event).setNewExp(player.getTotalExperience());
            }
            event.getDrops().clear();
            event.setDroppedExp(0);
        }
    }

    private void playerLeft(Player player, String reason) {
        debug("Spieler ist raus: " + player.getDisplayName());
        // remaining is taken before the removal and counts the player as still in the list.
        // Example: with 3 contestants, one dies, remaining is 2, and the others hear "2 players
        // left".
        int remaining = activePlayers.size() - 1;
        activePlayers.remove(player);
        losers.add(player);

        String s = lang.playerLeft.replace("%player%", player.getDisplayName());
        s = s.replace("%reason%", reason);
        sendToAll(ChatColor.AQUA + s);
        // With one left, that player wins through gameOver. With none left, the game ends without
        // a winner.
        if (remaining == 1) {
            // only one players remains = gameOver
            sendToAll(lang.playerWon.replace("%player%", activePlayers.get(0).getName()));
            debug("Jetzt kommt Gameover1");
            gameOver(activePlayers.get(0));

        } else {
            if (remaining == 0) {
                sendToAll(ChatColor.GOLD + lang.nobodyWon);
                debug("Jetzt kommt Gameover2");
                gameOver();
            } else {
                sendToAll(ChatColor.AQUA + lang.playersLeft.replace("%count%", remaining + ""));
            }
        }

        // Runs even after a gameOver above, and only touches the leaving player's own inventory.
        player.getInventory().remove(Material.JACK_O_LANTERN);
    }

    private void gameOver() {
        gameOver(null);
    }

    /**
     * Ends the game with an optional winner. It stops burning, tells participants and, when there
     * is a winner, everyone else, sends contestants out or tells them how, clears the lists,
     * rebuilds the walkway and last runs the win commands.
     */
    private void gameOver(Player winner) {

        // stop threads
        if (ticker > 0) {
            // Skipped while ticker is still 0 before any burn, or -1 after tickMe has cancelled
            // the task itself.
            getServer().getScheduler().cancelTask(ticker);
        } else {
            debug("Thread ID ist ungültig.");
        }

        // restore data objects
        running = false;
        burning = false;
        // all player great the party is over message
        for (Player p : getServer().getOnlinePlayers()) {
            // Participants get the end message. Other players hear of the winner only with
            // publicBroadcast on.
            if (activePlayers.contains(p) || losers.contains(p)) {
                p.sendMessage(ChatColor.AQUA + lang.onEnd);
            } else {
                if (winner != null && publicBroadcast) {
                    p.sendMessage(lang.publicEnd.replace("%player%", winner.getDisplayName()));
                }
            }
        }

        // put players on spawn of DeathCube if enabled, otherwise tell them how to leave
        if (directRemove) {
            // Only contestants are moved. Losers are already out or spectating.
            for (Player player : activePlayers) {
                portAway(player);
            }
        } else {
            sendToAll(ChatColor.AQUA + lang.cubeOut);
        }
        // After this, nobody counts as contestant or loser until the next start.
        activePlayers.clear();
        losers.clear();
        // Restores the walkway with its closed openings, ready for the next start.
        createTunnel();

        // WIN
        if (winner != null) {
            ConsoleCommandSender consoleSender = getServer().getConsoleSender();
            // Each command runs as the console, with %player% replaced by the winner's display
            // name.
            for (String rawCommand : commands) {
                String command = rawCommand.replace("%player%", winner.getDisplayName());
                getServer().dispatchCommand(consoleSender, command);
            }

        }
    }

    /**
     * Starts burning at height 5, the bottom of the tower, and keeps the scheduler id in ticker so
     * gameOver and tickMe can cancel it.
     */
    private void startBurning() {
        levels.clear();
        levels.add(5);
        currentLevel = 5;
        delay = 0;
        // The first run comes after 10 ticks, then every burnSpeed ticks, on the main thread.
        ticker = getServer().getScheduler().scheduleSyncRepeatingTask(this, new DeathTick(this), 10L, burnSpeed);
        debug("Thread ID: " + ticker);

    }

    /**
     * One burn step: it thins every height in levels, drops heights found empty, stops the task
     * once the top has been reached and nothing is left, and adds the next height every levelDelay
     * steps.
     */
    public void tickMe() {
        // Uses the same area as createCube, minX + 7 to maxX - 7.
        int rand = 6;
        int minX = this.minX + rand + 1;
        int minZ = this.minZ + rand + 1;
        int maxX = this.maxX - rand;
        int maxZ = this.maxZ - rand;

        Iterator<Integer> iterator = levels.iterator();
        while (iterator.hasNext()) {
            int oneLevel = iterator.next();
            boolean empty = true;
            for (int x = minX; x < maxX; x++) {
                for (int z = minZ; z < maxZ; z++) {
                    // empty stays true only if no solid block was found, so a height emptied
                    // during this pass is dropped on the next one.
                    if (thisWorld.getBlockAt(x, oneLevel, z).getTypeId() != 0) {
                        if (empty) {
                            empty = false;
                        }
                        // Example with probability 3: each solid block has a one in four chance to
                        // go on every step.
                        if (random(0, probability) == 0) {
                            thisWorld.getBlockAt(x, oneLevel, z).setTypeId(0);
                        }
                    }
                }
            }
            if (empty) {
                iterator.remove();
            }
        }
        // currentLevel stops at towerHeight, one height above what createCube fills, so the end
        // comes after every tower height has been cleared.
        if (levels.isEmpty() && currentLevel == towerHeight) {
            getServer().getScheduler().cancelTask(ticker);
            ticker = -1;
            sendToAll(ChatColor.AQUA + lang.towerDestroyed);
        }

        // add a new level every levelDelay ticks
        if (currentLevel < towerHeight) {
            // Example with levelDelay 3 and towerHeight 100: a new height every 3 steps means 95
            // heights take 285 steps, about 570 seconds at the default burnSpeed of 40 ticks. A
            // levelDelay below 1 is never reached by counting up from 0, so no height is added.
            delay++;
            if (delay == levelDelay) {
                delay = 0;
                currentLevel++;
                levels.add(currentLevel);
            }
        }

    }

    /**
     * Returns an integer from from to to, with both ends included. For random(0, 2), Math.random()
     * is scaled by 3 and truncated to 0, 1 or 2.
     */
    private static int random(int from, int to) {
        to++;
        return (int) (Math.random() * (to - from) + from);
    }

    /**
     * Reports the inclusive size of the corner rectangle. Each side is shown red outside 16 to 80
     * and aqua when odd, and the admin is asked for even sizes when either side is odd.
     */
    private void sizeAusgeben(CommandSender sender) {
        if (pos1 != null) {
            if (pos2 != null) {
                int size1 = Math.abs(pos1.getBlockX() - pos2.getBlockX()) + 1;
                int size2 = Math.abs(pos1.getBlockZ() - pos2.getBlockZ()) + 1;
                String s1, s2;
                if (size1 >= 16 && size1 <= 80) {
                    if (size1 % 2 != 0) {
                        s1 = ChatColor.AQUA + "" + size1 + ChatColor.GREEN;
                    } else {
                        s1 = "" + size1;
                    }
                } else {
                    s1 = ChatColor.RED + "" + size1 + ChatColor.GREEN;
                }

                if (size2 >= 16 && size2 <= 80) {
                    if (size2 % 2 != 0) {
                        s2 = ChatColor.AQUA + "" + size2 + ChatColor.GREEN;
                    } else {
                        s2 = "" + size2;
                    }
                } else {
                    s2 = ChatColor.RED + "" + size2 + ChatColor.GREEN;
                }

                sender.sendMessage(ChatColor.GREEN + "Size: " + s1 + "x" + s2 + " = " + size1 * size2);
                if (size1 % 2 != 0 || size2 % 2 != 0) {
                    sender.sendMessage(ChatColor.AQUA + "Please use even numbers if possible!");
                }
            } else {
                sender.sendMessage(ChatColor.GRAY + "Position 2 is not set!");
            }
        } else {
            sender.sendMessage(ChatColor.GRAY + "Position 1 is not set!");
        }

    }

    // setBar
    private boolean setBar(Player player) {
        // Picks a direction from the absolute yaw: 46 to 134 gives -X, 136 to 224 gives -Z, 226 to
        // 314 gives +X, and anything else, including the exact boundaries, gives +Z.
        int direction = (int) Math.floor(Math.abs(player.getLocation().getYaw()));
        int distance = 1;
        Vector vector = new Vector();
        if (direction > 45 && direction < 135) {
            vector.setX(-distance);
        } else {
            if (direction > 135 && direction < 225) {
                vector.setZ(-distance);
            } else {
                if (direction > 225 && direction < 315) {
                    vector.setX(distance);
                } else {
                    if (direction > 135 && direction < 360) {
                        vector.setZ(distance);
                    } else {
                        vector.setZ(distance);
                    }
                }
            }

        }
        Location loc = player.getLocation();
        Location loc2 = loc.clone();
        Location loc3 = loc2.clone();
        loc3.add(0, 1, 0);

        boolean isPlace = true;
        // Checks the standing position and the four steps after it, at foot and head height. Any
        // non-air block refuses the bar.
        for (int x = 0; x < 5; x++) {
            if (loc2.getBlock().getTypeId() != 0) {
                isPlace = false;
            }
            if (loc3.getBlock().getTypeId() != 0) {
                isPlace = false;
            }
            loc2.add(vector);
            loc3.add(vector);
        }
        if (isPlace) {
            // if there is 1x2x5 free space
            config.set("pos.bar.world", loc.getWorld().getUID().toString());
            // Only block coordinates and the unit direction are stored. loadBar rebuilds
            // everything else from them.
            config.set("pos.bar.x", loc.getBlockX());
            config.set("pos.bar.y", loc.getBlockY());
            config.set("pos.bar.z", loc.getBlockZ());
            config.set("pos.bar.vx", vector.getBlockX());
            config.set("pos.bar.vz", vector.getBlockZ());
            // Gives 80 ticks without damage while blocks are placed around the player.
            player.setNoDamageTicks(80);

            // place paths
            loc.getBlock().setTypeId(20);       // glasblock
            // Builds a start column and three columns along the direction: id 20 at the feet with
            // the floor template above it, then three columns of id 35 with data 14, 4 and 11 on
            // both rows. loadBar reads these back as three theme blocks per row.
            loc.clone().add(0, 1, 0).getBlock().setTypeIdAndData(35, (byte) 8, true);
            loc.add(vector).getBlock().setTypeIdAndData(35, (byte) 14, true);
            loc.clone().add(0, 1, 0).getBlock().setTypeIdAndData(35, (byte) 14, true);
            loc.add(vector).getBlock().setTypeIdAndData(35, (byte) 4, true);
            loc.clone().add(0, 1, 0).getBlock().setTypeIdAndData(35, (byte) 4, true);
            loc.add(vector).getBlock().setTypeIdAndData(35, (byte) 11, true);
            loc.clone().add(0, 1, 0).getBlock().setTypeIdAndData(35, (byte) 11, true);

            try {
                config.save(configYML);
            } catch (IOException e) {
                logMessage("Couldn't save the Config!");
                e.printStackTrace();
            }
            // Rereads the saved bar so floorBlock, the theme lists and the protected rectangle
            // take effect at once.
            loadBar();
            player.sendMessage(ChatColor.GRAY + "Bar Location created & saved.");
            return true;
        } else {
            player.sendMessage(ChatColor.RED + "You need 1x2x5 free space!");
            return false;
        }

    }

    // for auto-update-function
    public void setVersion(boolean v) {
        // upToDate is volatile because checkVersion's background task writes it while commands
        // read it on the main thread.
        upToDate = v;
    }

    /**
     * Runs after 10 ticks on a background thread. It reads the remote files page, takes the first
     * listing line, and compares its version text with version. If they differ, it marks the
     * plugin out of date and may download the newer file.
     */
    private void checkVersion() {
        getServer().getScheduler().scheduleAsyncDelayedTask(this,
                new Runnable() {
                    public void run() {
                        BufferedReader in = null;
                        try {

                            // Create a URL for the desired page
                            URL url = new URL("https://dev.bukkit.org/server-mods/deathcube/files/");

                            // Read all the text returned by the server
                            URLConnection yc = url.openConnection();
                            in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
                            // Only the first line containing the marker is parsed, and the loop
                            // ends after it either way.
                            String inputLine = "";

                            while ((inputLine = in.readLine()) != null) {
                                if (inputLine.contains("col-file\"")) {
                                    // Cuts the file id out of the link, and the version text after
                                    // "DeathCube " up to the next tag.
                                    String link = inputLine.split("deathcube/files/")[1].split("/")[0];
                                    String newestVersion = inputLine.split("DeathCube ")[1].split("<")[0];
                                    link = "https://dev.bukkit.org/server-mods/deathcube/files/" + link + "/";
                                    if (!newestVersion.equals(version)) {
                                        upToDate = false;
                                        System.out.println("DeathCube is not UpToDate. Please update!");
                                        if (autoDownload) {
                                            // An existing download is never overwritten. It has to
                                            // be renamed before another can be fetched.
                                            if (!(new File("plugins/DeathCube.jar.new").exists())) {
                                                url = new URL(link);
                                                yc = url.openConnection();
                                                // Closes the listing reader before the variable is
                                                // reused, so finally only has the file page's reader
                                                // left to close.
                                                in.close();
                                                in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
                                                while ((inputLine = in.readLine()) != null) {
                                                    if (inputLine.contains("media/files/")) {
                                                        // Takes the path segment of the media link and
                                                        // rebuilds an https link to the jar from it.
                                                        String downloadLink = inputLine.split("http://dev.bukkit.org/media/files/")[1].split("/DeathCube")[0];
                                                        downloadLink = "https://dev.bukkit.org/media/files/" + downloadLink + "/DeathCube.jar";
                                                        // Now let's download it
                                                        if (fileDownload(downloadLink, "plugins/DeathCube.jar.new")) {
                                                            logMessage("Version " + newestVersion + " downloaded!");
                                                        }
                                                        // Only the first media link found is tried.
                                                        break;
                                                    }
                                                }
                                            } else {
                                                logMessage("Please rename \"DeathCube.jar.new\" to \"DeathCube.jar\"");
                                            }
                                        }

                                    } else {
                                        System.out.println("DeathCube is UpToDate");
                                    }
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            System.out.println("Unkown error while looking for updates.");
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                }, 10L);
    }

    /**
     * Copies the response to localFile in 1024-byte chunks and returns true. On any IOException it
     * logs, removes the partial file and returns false.
     */
    private boolean fileDownload(String link, String localFile) {
        try {
            URL url = new URL(link);
            URLConnection conn = url.openConnection();
            // both streams are closed before a failed download's file is deleted
            try (InputStream is = new BufferedInputStream(conn.getInputStream());
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(localFile))) {
                byte[] chunk = new byte[1024];
                int chunkSize = 0;
                while ((chunkSize = is.read(chunk)) != -1) {
                    os.write(chunk, 0, chunkSize);
                }
            }
            return true;

        } catch (IOException e) {
            logMessage("File download ERROR!");
            e.printStackTrace();
            // The deletion happens after the try-with-resources block has closed the output
            // stream.
            new File(localFile).delete();
            return false;
        }
    }
    
    // debug output, disabled but kept
    public void debug(String text) {
    }
    
    /**
     * All plugin log lines go to standard output with a "DC: " prefix.
     */
    private void logMessage(String text) {
            System.out.println("DC: " + text);
    }

}
