/*
 * Runs a tower-climbing minigame inside a rectangular arena that an admin marks with two corner
 * positions. Commands set the corners, carve the arena and its tunnel ring, build a random block
 * tower, and start or stop a match. Separate listener classes pass movement, block, quit, death
 * and respawn events to the public methods here. A match enrols players standing at tunnel height,
 * and once anyone climbs past firstCheckPoint a repeating scheduler task erodes the tower layer by
 * layer from the bottom. All state lives in fields of this one plugin instance: the bounds derived
 * from pos1 and pos2, the active and eliminated player lists, saved inventories and the erosion
 * task id, and gameOver resets them.
 */
package me.baba43.DeathCube;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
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
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class DeathCube extends JavaPlugin {
	/**
	 * Plain version string, printed in messages and compared against the text read by
	 * checkVersion.
	 */
	private static String version = "v0.43b";
	/**
	 * Relative path that loadConfig and the set and corner commands write the configuration back
	 * to.
	 */
	private File configYML = new File("plugins/DeathCube/config.yml");
	protected FileConfiguration config;
	private final PlayerMoveListener pl = new PlayerMoveListener(this);
	private final deathListener el = new deathListener(this);
	private PluginManager pm;
	/**
	 * Set once tower erosion has begun in the current match, so the first climber past
	 * firstCheckPoint triggers it only once; gameOver clears it.
	 */
	private boolean burning;
	/**
	 * True from a startGame that enrolled at least one player until gameOver; most listener
	 * callbacks do nothing while it is false.
	 */
	private boolean running = false;
	/**
	 * Players still competing; startGame fills it and playerLeft moves entries to losers.
	 */
	private ArrayList<Player> activePlayers = new ArrayList<Player>();
	/**
	 * Eliminated players, kept so sendToAll still reaches them until gameOver clears the list.
	 */
	private ArrayList<Player> losers = new ArrayList<Player>();
	/**
	 * Inventories saved at game start when clearInventory is on; recoverPlayer removes each entry
	 * once it has been restored.
	 */
	private ArrayList<ItemHolder> inventories = new ArrayList<ItemHolder>();
	/**
	 * Corners taken one block below where the admin stood; both must be set before the arena can
	 * be built or a game run.
	 */
	private Location pos1;
	private Location pos2;
	private World thisWorld;
	/**
	 * Block bounds of the corners, recomputed whenever both corners exist; minY is the lower
	 * corner height and no maximum height is kept.
	 */
	private int maxX;
	private int minX;
	private int maxZ;
	private int minZ;
	private int minY;
	/**
	 * Scheduler id of the erosion task. It is 0 before any task has started and -1 after tickMe
	 * cancelled itself, which is why gameOver cancels only positive ids.
	 */
	private int ticker;
	/**
	 * Written by the asynchronous update check and read by command handlers on the server thread,
	 * hence volatile.
	 */
	private volatile boolean upToDate = true;
	private boolean checkVersion;

	/**
	 * A tower cell is solid with chance 1 in airChance+1; see createCube.
	 */
	private int airChance = 3;
	private int towerHeight = 120;
	private int firstCheckPoint = 40;
	/**
	 * Heights of the tower layers tickMe is still eroding; a layer leaves the list once no solid
	 * block remains in it.
	 */
	private ArrayList<Integer> levels = new ArrayList<Integer>();
	/**
	 * Highest layer added to levels so far; it grows by one every levelDelay passes, up to
	 * towerHeight.
	 */
	private int currentLevel;
	/**
	 * Erosion passes counted since currentLevel last advanced.
	 */
	private int delay;
	/**
	 * Which of the four side entry points the next /cube tp uses. It is shared by all players and
	 * advanced before use, so the very first teleport goes to index 1.
	 */
	private int tpLocation = 0;
	/**
	 * Live flag read by playerMove; startGame sets it from enterProtectionConfig and stopGame
	 * clears it.
	 */
	private boolean enterProtection = false;
	private boolean enterProtectionConfig;
	private boolean blockProtection;
	private boolean kickOnCheat;
	private boolean clearInventory;
	private int pumpkinProbability;
	private int pumpkinStartFloor;
	private int pumpkinStartCount;
	/**
	 * Period of the erosion task in server ticks; at the usual 20 ticks per second, the default 80
	 * means one pass every four seconds.
	 */
	private long burnSpeed = 80;
	/**
	 * In each pass, every solid block of an eroding layer is removed with chance 1 in
	 * probability+1.
	 */
	private int probability = 3;
	private int levelDelay = 3;
	/**
	 * Wool data values kept as strings and parsed with Byte.parseByte when blocks are placed, so
	 * each entry must fit a byte.
	 */
	private ArrayList<String> woolPool = new ArrayList<String>();

	public void onDisable() {
		System.out.println("DeathCube " + version + " disabled!");
	}

	/**
	 * Enables the plugin only before a fixed cutoff date; after that date, loadConfig and all
	 * listener registration are skipped and the plugin disables itself. Because checkVersion is
	 * then never read from the config, it keeps its default false and no update check is
	 * scheduled.
	 */
	public void onEnable() {
		boolean willStart = true;
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date limit = df.parse("2011-12-01");
			if (now.after(limit))
				willStart = false;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (willStart) {
			loadConfig();
			pm = this.getServer().getPluginManager();
			// Registers listener objects per event type; block listeners exist only when
			// blockProtection is on and respawn handling only when clearInventory is on. Toggling
			// those options therefore takes effect at the next enable, not on /dc reload or /dc
			// set.
			pm.registerEvent(Event.Type.PLAYER_MOVE, pl, Event.Priority.Lowest, this);
			pm.registerEvent(Event.Type.PLAYER_QUIT, pl, Event.Priority.Lowest, this);
			pm.registerEvent(Event.Type.ENTITY_DEATH, el, Event.Priority.Lowest, this);
			if (blockProtection) {
				BlockPlaceListener bpl = new BlockPlaceListener(this);
				pm.registerEvent(Event.Type.BLOCK_PLACE, bpl, Event.Priority.Lowest, this);
				pm.registerEvent(Event.Type.BLOCK_BREAK, bpl, Event.Priority.Lowest, this);
			}
			if (clearInventory) {
				pm.registerEvent(Event.Type.PLAYER_RESPAWN, pl, Event.Priority.Lowest, this);
			}
			System.out.println("DeathCube " + version + " enabled!");
		} else {
			System.out.println("Your DeathCube is outdated. Please UPDATE!");
			this.getServer().getPluginManager().disablePlugin(this);
		}
		if (checkVersion) {
			// The web request runs in an asynchronous task so the server thread never waits on the
			// network.
			this.getServer().getScheduler().scheduleAsyncDelayedTask(this, new Runnable() {
				public void run() {
					checkVersion();
				}
			});
		} else
			System.out.println("Was not allowed to look for updates :(");
	}

	/**
	 * Reads positions and options into fields, writes any missing option back with its default,
	 * then saves the file. It runs at enable and after /dc set and /dc reload, so it must cope
	 * with repeated calls; woolPool is cleared before being refilled for that reason.
	 */
	private void loadConfig() {
		config = getConfig();
		// Older files stored the world per position; that value moves to the shared pos.world key
		// and the per-position keys are removed.
		if (config.contains("pos.1.world")) {
			// migração
			config.set("pos.world", config.getString("pos.1.world"));
			config.set("pos.1.world", null);
			config.set("pos.2.world", null);

		}
		if (config.contains("pos.world")) {
			// The world is stored as a UUID string. If pos.world is absent, thisWorld keeps its
			// previous value, possibly null, and the Locations below are built with it.
			thisWorld = this.getServer().getWorld(
					UUID.fromString(config.getString("pos.world")));
		}
		if (config.contains("pos.1")) {
			pos1 = new Location(thisWorld, config.getInt("pos.1.x"),
					config.getInt("pos.1.y"), config.getInt("pos.1.z"));
		}
		if (config.contains("pos.2")) {
			pos2 = new Location(thisWorld, config.getInt("pos.2.x"),
					config.getInt("pos.2.y"), config.getInt("pos.2.z"));
		}
		// Same bound calculation as in the /dcc handler; for example, corners at x=10 and x=41
		// give minX 10 and maxX 41.
		if ((pos1 != null) && (pos2 != null)) {
			minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
			minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
			maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
			maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());
			minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
		}

		// Wool Pools
		final String[] theme = { "14,4,11", "15,0" };
		int themeID = 0;
		themeID = loadOption("theme", 0);
		if (themeID < 0 || themeID >= theme.length) {
			themeID = 0;
		}
		woolPool.clear();
		for (String number : theme[themeID].split(",")) {
			woolPool.add(number);
		}

		// Tower spez
		airChance = loadOption("airChance", 3);
		// The default written here is 100, while the field starts at 120 until a config is loaded.
		towerHeight = loadOption("height", 100);
		firstCheckPoint = loadOption("firstCheckPoint", 40);

		// Game spez
		burnSpeed = loadOption("burnSpeed", 80);
		probability = loadOption("probability", 3);
		levelDelay = loadOption("levelDelay", 3);
		pumpkinProbability = loadOption("pumpkinProbability", 0);
		pumpkinStartFloor = loadOption("pumpkinStart", 0);
		pumpkinStartCount = loadOption("pumpkinStartCount", 0);

		enterProtectionConfig = loadOptionBol("enterProtection", true);
		blockProtection = loadOptionBol("blockProtection", true);
		kickOnCheat = loadOptionBol("kickOnCheat", true);
		checkVersion = loadOptionBol("checkVersion", true);
		clearInventory = loadOptionBol("clearInventory", true);

		// Pumpkin placement is handled only in blockPlace, which is registered only with
		// blockProtection on, so both pumpkin options are forced to zero without it.
		if (!blockProtection) {
			if ((pumpkinProbability > 0) || (pumpkinStartCount > 0)) {
				pumpkinProbability = 0;
				pumpkinStartCount = 0;
				logMessage("Can't play with pumpkins without blockProtection");
			}
		}

		try {
			config.save(configYML);
		} catch (IOException e) {
			logMessage("Couldn't save the Config!");
			e.printStackTrace();
		}
	}

	// ende configload

	private boolean loadOptionBol(String name, boolean value) {
		// Options live under the "options." prefix; a missing key is created with the default so
		// the next save shows it in the file.
		name = "options." + name;
		if (config.contains(name)) {
			return config.getBoolean(name);
		} else {
			logMessage(name + " was set to default.");
			config.set(name, value);// gera ele
			return value;
		}
	}

	/**
	 * Integer counterpart of loadOptionBol, with the same create-on-missing behaviour.
	 */
	private int loadOption(String name, int value) {
		name = "options." + name;
		if (config.contains(name)) {
			return config.getInt(name);
		} else {
			logMessage(name + " was set to default.");
			config.set(name, value);// gera ele
			return value;
		}
	}

	// ######################### BEFEHLE ################################
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		// Entscheiden ob man sies sehen darf...
		if (cmd.getName().equalsIgnoreCase("dcc")) { // BEFEHL1
			// Holds the message sent at the end of the dcc block. Branches that succeed return
			// true first, so only failures reach that message, and they then fall through to
			// return false.
			String error = "You dont have Permissions";
			if (sender.hasPermission("deathcube.admin")
					|| sender.hasPermission("*")) {
				// Players are recognised by the runtime class name of the sender containing
				// CraftPlayer.
				if (sender.getClass().getSimpleName().contains("CraftPlayer")) {
					if (args.length == 1) {
						if (args[0].equals("1") | args[0].equals("2")) {
							String pos = args[0];
							Player player = ((Player) sender);
							// The stored corner is the block under the player's feet, and that
							// block is also turned into block 20 as a visible marker.
							Location loc = player.getLocation().add(0, -1, 0);
							// Marker block
							Block test = this.getServer()
									.getWorld(player.getWorld().getName())
									.getBlockAt(
											player.getLocation().add(0, -1, 0));
							test.setTypeId(20);
							if (pos.equals("1")) {
								pos1 = loc;
							} else {
								pos2 = loc;
							}
							// Setting either corner rewrites the shared world key and makes the
							// player's current world the arena world.
							config.set("pos.world", loc.getWorld().getUID()
									.toString());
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
							if (pos1 != null && pos2 != null) {
								minX = Math.min(pos1.getBlockX(),
										pos2.getBlockX());
								minZ = Math.min(pos1.getBlockZ(),
										pos2.getBlockZ());
								maxX = Math.max(pos1.getBlockX(),
										pos2.getBlockX());
								maxZ = Math.max(pos1.getBlockZ(),
										pos2.getBlockZ());
								minY = Math.min(pos1.getBlockY(),
										pos2.getBlockY());
							}
							sender.sendMessage(ChatColor.GREEN + pos
									+ ". Position set too " + loc.getBlockX()
									+ ", " + loc.getBlockY() + ", "
									+ loc.getBlockZ());
							sizeAusgeben(sender);
							return true;
						} else {
							error = "Use either /dcc 1 or /dcc 2 to set the position";
						}
					} else if (args.length == 0) {
						if (pos1 != null) {
							if (pos2 != null) {
								// Side lengths count blocks inclusively: corners at x=0 and x=31
								// give 32. Both sides must lie between 16 and 80.
								int size1 = Math.abs(pos1.getBlockX()
										- pos2.getBlockX()) + 1;
								int size2 = Math.abs(pos1.getBlockZ()
										- pos2.getBlockZ()) + 1;
								if ((size1 <= 80) && (size2 <= 80)) {
									if ((size1 >= 16) && (size2 >= 16)) {
										// s/l and s2/l2 are the smaller and larger X and Z values
										// of the two corners.
										int s, l, s2, l2;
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
										// Clears the interior strictly between the corners from
										// y=0 to 119. It places block 7 at y=0, block 11 at y=1
										// with chance 1 in 3 (random(0,2) returns 0, 1 or 2), and
										// air above. The height is fixed at 120 whatever
										// towerHeight is.
										for (int h = 0; h < 120; h++) {
											for (int i = s + 1; i < l; i++) {
												for (int e = s2 + 1; e < l2; e++) {
													if (h < 1) {
														thisWorld
																.getBlockAt(i,
																		h, e)
																.setTypeId(7);
													} else if (h == 1) {
														if (random(0, 2) == 2) {
															thisWorld
																	.getBlockAt(
																			i,
																			h,
																			e)
																	.setTypeId(
																			11);
														} else {
															thisWorld
																	.getBlockAt(
																			i,
																			h,
																			e)
																	.setTypeId(0);
														}
													} else {
														thisWorld.getBlockAt(i,
																h, e).setTypeId(
																0);
													}
												}
											}
										}
										// Outer wall on the corner lines themselves: block 7 for
										// y=0 to 3, then block 1 from y=4 up to just below the
										// lower corner height.
										for (int h = 0; h < 4; h++) {
											for (int i = s; i < l + 1; i++) {
												thisWorld.getBlockAt(i, h, s2)
														.setTypeId(7);
												thisWorld.getBlockAt(i, h, l2)
														.setTypeId(7);
											}
											for (int e = s2; e < l2 + 1; e++) {
												thisWorld.getBlockAt(s, h, e)
														.setTypeId(7);
												thisWorld.getBlockAt(l, h, e)
														.setTypeId(7);
											}
										}
										int surface = Math.min(
												pos1.getBlockY(),
												pos2.getBlockY());
										for (int h = 4; h < surface; h++) {
											for (int i = s; i < l + 1; i++) {
												thisWorld.getBlockAt(i, h, s2)
														.setTypeId(1);
												thisWorld.getBlockAt(i, h, l2)
														.setTypeId(1);
											}
											for (int e = s2; e < l2 + 1; e++) {
												thisWorld.getBlockAt(s, h, e)
														.setTypeId(1);
												thisWorld.getBlockAt(l, h, e)
														.setTypeId(1);
											}
										}
										// Shrinks the rectangle by one block on every side and
										// draws a second wall just inside the first. This
										// overwrites interior cells set above: block 7 low down
										// and random wool from woolPool higher up.
										s += 1;
										l -= 1;
										s2 += 1;
										l2 -= 1;
										for (int h = 0; h < 4; h++) {
											for (int i = s; i < l + 1; i++) {
												thisWorld.getBlockAt(i, h, s2)
														.setTypeId(7);
												thisWorld.getBlockAt(i, h, l2)
														.setTypeId(7);
											}
											for (int e = s2; e < l2 + 1; e++) {
												thisWorld.getBlockAt(s, h, e)
														.setTypeId(7);
												thisWorld.getBlockAt(l, h, e)
														.setTypeId(7);
											}
										}
										for (int h = 4; h < surface; h++) {
											for (int i = s; i < l + 1; i++) {
												createRandomWool(sender, i, h,
														s2);
												createRandomWool(sender, i, h,
														l2);
											}
											for (int e = s2; e < l2 + 1; e++) {
												createRandomWool(sender, s, h,
														e);
												createRandomWool(sender, l, h,
														e);
											}
										}
										// shell
										createTunnel();
										createCube();

										sender.sendMessage(ChatColor.GREEN
												+ "Area prepared!");
										sender.sendMessage(ChatColor.AQUA
												+ "Please notice that this plugin is in development:");
										sender.sendMessage(ChatColor.AQUA
												+ "If you have ideas let us know and check");
										sender.sendMessage(ChatColor.AQUA
												+ "for updates weekly.");
										return true;
									} else {
										sender.sendMessage(ChatColor.RED
												+ "No length can be shorter than 16.");
									}
								} else {
									sender.sendMessage(ChatColor.RED
											+ "Your area is too big for this beta version. For safety reasons I dont't do it.");
								}
							} else {
								sender.sendMessage(ChatColor.GRAY
										+ "Position 2 is not set!");
							}
						} else {
							sender.sendMessage(ChatColor.GRAY
									+ "Position 1 is not set!");
						}
						// Missing corners and size errors were already reported, so this path
						// returns true without sending the generic error.
						return true;
					} else {
						error = "This command has just 1 parameter!";
					}
				} else {
					error = "Only players can run this command. You are: '"
							+ sender.getClass().getSimpleName() + "'";
				}
			}
			sender.sendMessage(ChatColor.RED + error);
		}// BEFEHL1

		// Any sender gets the version text; an admin player also triggers an inventory round trip.
		if (cmd.getName().equalsIgnoreCase("dci")) { // BEFEHL2

			if (sender.hasPermission("deathcube.admin")
					&& sender.getClass().getSimpleName().contains("CraftPlayer")) {
				Player p = (Player) sender;
				// Broadcasts the map returned by addItem, which lists items that did not fit. It
				// then saves the inventory into an ItemHolder, clears it and restores it from that
				// holder.
				this.getServer().broadcastMessage(
						"Konnte hinzufügen: "
								+ p.getInventory().addItem(
										new ItemStack(325)));
				ItemHolder test = new ItemHolder(p);
				p.getInventory().clear();
				p.getInventory().setContents(test.giveInventory());
			}
			sender.sendMessage(ChatColor.GREEN
					+ "This server is using DeathCube version: " + version);
			// Outdated
			if (!upToDate) {
				sender.sendMessage(ChatColor.YELLOW + "Your version "
						+ ChatColor.GOLD + version + ChatColor.YELLOW
						+ " is not up to date!");
				sender.sendMessage(ChatColor.AQUA
						+ "Please update your Deathcube plugin as far as possible :)");
			}
			return true;
		}// BEFEHL2

		if (cmd.getName().equalsIgnoreCase("dc")) { // BEFEHL3
			if (sender.hasPermission("deathcube.mod")
					|| sender.hasPermission("*")) {
				// Every dc subcommand needs both corners.
				if (((pos1 != null) & (pos2 != null))) {
					if (args.length >= 1) {
						if (args[0].equalsIgnoreCase("new")) {
							// An optional second argument overrides airChance for this build only;
							// it is not saved, and the next loadConfig restores the configured
							// value. Without the argument, airChance resets to 3.
							if (args.length == 2) {
								try {
									airChance = Integer.parseInt(args[1]);
								} catch (NumberFormatException e) {
									sender.sendMessage(ChatColor.RED + args[1]
											+ " is not a number!");
									return true;
								}
							} else {
								airChance = 3;
							}
							// Rebuilds the tower and closes the tunnel ring again, leaving the
							// outer walls as they are.
							createCube();
							createTunnel();
							if (!upToDate) { // Outdated
								sender.sendMessage(ChatColor.YELLOW
										+ "Your version " + ChatColor.GOLD
										+ version + ChatColor.YELLOW
										+ " is not up to date!");
								sender.sendMessage(ChatColor.AQUA
										+ "Please update your Deathcube plugin as far as possible :)");
							}
							sender.sendMessage(ChatColor.GREEN
									+ "Cube regenerated!");
							return true;
						} else if (args[0].equalsIgnoreCase("start")) {
							if (!running) {
								if (!upToDate) { // Outdated
									sender.sendMessage(ChatColor.YELLOW
											+ "Your version " + ChatColor.GOLD
											+ version + ChatColor.YELLOW
											+ " is not up to date!");
									sender.sendMessage(ChatColor.AQUA
											+ "Please update your Deathcube plugin as far as possible :)");
								}
								return startGame(sender);
							} else {
								sender.sendMessage(ChatColor.RED
										+ "Game is already running idiot!");
							}
						} else if (args[0].equalsIgnoreCase("stop")) {
							if (running) {
								return stopGame();
							} else {
								sender.sendMessage(ChatColor.RED
										+ "There is no game running Mr.Troll!");
							}
						} else if ((args[0].equalsIgnoreCase("set"))
								&& (args.length == 3)) {
							// set option value
							if (!running) {
								if (config.contains("options." + args[1])) {
									if (args[2].equals("true")) {
										config.set("options." + args[1], true);
									} else if (args[2].equals("false")) {
										config.set("options." + args[1], false);
									} else {
										try {
											config.set("options." + args[1],
													Integer.parseInt(args[2]));
										} catch (NumberFormatException e) {
											sender.sendMessage(ChatColor.RED
													+ args[2] + " is not a number!");
											return true;
										}
									}
									try {
										config.save(configYML);
									} catch (IOException e) {
										logMessage("Couldn't save the Config!");
										e.printStackTrace();
									}
									loadConfig();
									sender.sendMessage(ChatColor.GREEN
											+ args[1] + " was set to "
											+ args[2] + "!");
								} else {
									sender.sendMessage(ChatColor.RED
											+ "Can't find that property!");
								}
							} else {
								sender.sendMessage(ChatColor.RED
										+ "Can't change setting while game is running!");
							}
							return true;
						} else if ((args[0].equalsIgnoreCase("reload"))) {
							if (!running) {
								// reloadConfig rereads the file from disk before loadConfig copies
								// its values into fields.
								reloadConfig();
								loadConfig();
								sender.sendMessage(ChatColor.GREEN
										+ "Config reloaded!");
							} else {
								sender.sendMessage(ChatColor.RED
										+ "Can't reload setting while game is running!");
							}
							return true;
						} else if ((args[0].equalsIgnoreCase("open"))) {
							if (!running) {
								// Makes, outside a match, the same opening that startGame makes.
								openTunnel();
								sender.sendMessage(ChatColor.GREEN
										+ "Cube tunnel opened!");
							} else {
								sender.sendMessage(ChatColor.RED
										+ "There is a game running!");
							}
							return true;
						} else {
							// A set with the wrong number of arguments also ends up here, because
							// its branch requires exactly three.
							sender.sendMessage(ChatColor.RED
									+ "Unknown command!");
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "This command has just 1 parameter!");
					}
				} else {
					sender.sendMessage(ChatColor.RED
							+ "Dont know where. Use /dcc 1 and /dcc 2 to define a region first!");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "No Permissions!");
			}
		}// BEFEHL3

		if (cmd.getName().equalsIgnoreCase("cube")) { // BEFEHL4
			if (sender.hasPermission("deathcube.use")
					|| sender.hasPermission("*")) {
				if (sender.getClass().getSimpleName().contains("CraftPlayer")) {
					if (args.length == 1) {
						if ((pos1 != null) && (pos2 != null)) {
							if (args[0].equalsIgnoreCase("tp")) {
								if (!running) {
									Player p = (Player) sender;
									// Players carrying block 91 may not teleport in.
									if (!p.getInventory().contains(91)) {
										// Cycles 0, 1, 2, 3, 0; the counter advances before the
										// switch.
										if (tpLocation == 3) {
											tpLocation = 0;
										} else {
											tpLocation++;
										}
										switch (tpLocation) {
										case 0:
											// Each target is at y=15, a few blocks in from one
											// side near its middle, with yaw facing inward and
											// pitch -10. With minX=0, maxX=31, minZ=0 and maxZ=31,
											// case 0 lands at (3, 15, 16).
											p.teleport(new Location(thisWorld,
													minX + 3, 15, minZ
															+ (maxZ - minZ) / 2
															+ 1, -90, -10));
											break;
										case 1:
											p.teleport(new Location(thisWorld,
													minX + (maxX - minX) / 2
															+ 1, 15, minZ + 3,
													0, -10));
											break;
										case 2:
											p.teleport(new Location(thisWorld,
													maxX - 2, 15, minZ
															+ (maxZ - minZ) / 2
															+ 1, 90, -10));
											break;
										case 3:
											p.teleport(new Location(thisWorld,
													minX + (maxX - minX) / 2
															+ 1, 15, maxZ - 2,
													180, -10));
											break;
										}
										sender.sendMessage(ChatColor.AQUA
												+ "Teleported to position "
												+ (tpLocation + 1) + " :)");
									} else {
										sender.sendMessage(ChatColor.RED
												+ "Jack-O-Lanterns are forbidden!");
									}
								} else {
									sender.sendMessage(ChatColor.RED
											+ "A game is running, you can't teleport, sorry!");
								}
								return true;
							} else if (args[0].equalsIgnoreCase("feed")) {
								needFeed((Player) sender);
								return true;
							} else {
								sender.sendMessage(ChatColor.RED
										+ "Wrong command!");
							}
						} else {
							sender.sendMessage(ChatColor.RED
									+ "There is no Cube?!");
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "Wrong use of command!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You are no Player!");
				}
			}

			else {
				sender.sendMessage(ChatColor.RED + "No Permissions");
			}
		}// BEFEHL4
		// Reached after any failure message above and for unknown command names; returning false
		// makes Bukkit show the command usage.
		return false;
	}

	/**
	 * Refills hunger to the maximum of 20, and only for active players whose food level is below
	 * 20.
	 */
	private void needFeed(Player sender) {
		if (activePlayers.contains(sender)) {
			if (sender.getFoodLevel() < 20) {
				sender.setFoodLevel(20);
				sender.sendMessage(ChatColor.AQUA
						+ "Okay poor thing, here's a bread!");
			} else {
				sender.sendMessage(ChatColor.RED
						+ "Stop kidding me you are not hungry!");
			}
		} else {
			sender.sendMessage(ChatColor.RED
					+ "You are not in the game so stfu!");
		}
	}

	private void createRandomWool(CommandSender sender, int x, int y, int z) {
		// Places block type 35 with a data value picked uniformly from woolPool.
		String woolCode = woolPool.get(random(0, woolPool.size() - 1));
		thisWorld
				.getBlockAt(x, y, z)
				.setTypeIdAndData(35, Byte.parseByte(woolCode), false);
	}

	/**
	 * Fills the tower from y=5 up to towerHeight-1 inside a margin. With rand=6 and corners at 0
	 * and 31, the columns run from 7 to 24, because the loops stop before maxX and maxZ.
	 */
	private void createCube() {
		int rand = 6;
		int minX = Math.min(pos1.getBlockX(), pos2.getBlockX()) + rand + 1;
		int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ()) + rand + 1;
		int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX()) - rand;
		int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ()) - rand;
		boolean pumpkin = (pumpkinProbability > 0);
		for (int h = 5; h < towerHeight; h++) {
			for (int x = minX; x < maxX; x++) {
				for (int z = minZ; z < maxZ; z++) {
					// random(0, airChance)==0 makes a cell solid; with airChance 3 that is 1 in 4.
					// Solid cells above pumpkinStartFloor become block 91 with chance 1 in
					// pumpkinProbability+1, and the rest become random wool.
					if (random(0, airChance) == 0) {
						if (pumpkin && (h > pumpkinStartFloor)
								&& (random(0, pumpkinProbability) == 0)) {
							thisWorld.getBlockAt(x, h, z).setTypeId(91);
						} else {
							final String wool = woolPool.get(random(0,
									woolPool.size() - 1));
							thisWorld.getBlockAt(x, h, z).setTypeIdAndData(35,
									Byte.parseByte(wool), false);
						}
					} else {
						// Passing false to setTypeId skips physics updates for this block.
						thisWorld.getBlockAt(x, h, z).setTypeId(0, false);
					}
				}
			}
		}
	}

	/**
	 * Judges a placement inside the full corner box, edges included, in the arena world. Block 91
	 * placed by an active player during a match is replaced by block 86, and from anyone else it
	 * is refused. Any other placement there by a non-mod is refused and, with kickOnCheat, also
	 * removes an active player from the match. Returns false for refused placements, true
	 * otherwise.
	 */
	public boolean blockPlace(BlockPlaceEvent event) {
		final Location loc = event.getBlock().getLocation();
		final int rand = 0;
		if ((loc.getBlockX() >= minX + rand) && (loc.getBlockX() <= maxX - rand)
				&& (loc.getWorld() == thisWorld)) {
			if ((loc.getBlockZ() >= minZ + rand)
					&& (loc.getBlockZ() <= maxZ - rand)) {
				final Player p = event.getPlayer();
				if (event.getBlock().getTypeId() == 91) {// Pumpkins
					if (running && activePlayers.contains(p)) {
						// Autorize
						event.getBlockPlaced().setTypeId(86);
					} else {
						return false;
					}
				} else if (!(event.getPlayer().hasPermission("deathcube.mod"))) {
					if (kickOnCheat && activePlayers.contains(p)) {
						// acabou o jogo
						playerLeft(p, "Block placement.");
						portAway(p);
						recoverPlayer(p);
					}
					// ir embora
					p.sendMessage(ChatColor.RED + "Cheating is not allowed sorry.");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Counterpart of blockPlace for breaking: block 91 may always be broken inside the box, with a
	 * message during a match. Breaking anything else there needs deathcube.mod, otherwise false is
	 * returned.
	 */
	public boolean blockBreak(BlockBreakEvent event) {
		final Location loc = event.getBlock().getLocation();
		final int rand = 0;
		if ((loc.getBlockX() >= minX + rand) && (loc.getBlockX() <= maxX - rand)
				&& (loc.getWorld() == thisWorld)) {
			if ((loc.getBlockZ() >= minZ + rand)
					&& (loc.getBlockZ() <= maxZ - rand)) {
				if (event.getBlock().getTypeId() == 91) {
					if (running) {
						event.getPlayer().sendMessage(
								ChatColor.AQUA + "Here is your joker!");
					}
				} else if (!(event.getPlayer().hasPermission("deathcube.mod"))) {
					event.getPlayer().sendMessage(
							ChatColor.RED
									+ "Please don't destroy the DeathCube! Thx");
					return false;
				}
			}
		}
		return true;
	}

	// ########################## LISTENER #############################
	public boolean playerMove(PlayerMoveEvent event) {
		if (running) {
			// Move protection
			if (enterProtection) {
				if (event.getFrom().getWorld() == thisWorld) {
					final Player player = event.getPlayer();
					if (!activePlayers.contains(player)) {
						if (!player.hasPermission("deathcube.mod")) {
							// CHECK INSIDE AREA
							Location loc = player.getLocation();
							int rand = 1;
							// Two nested boxes: with minX=0 and maxX=31, the outer test accepts x
							// from 2 to 29 and the inner one x from 4 to 27. An outsider in the
							// outer box is moved only after falling at least 10 blocks below minY
							// or on reaching the inner box, so the tunnel band between the two
							// boxes is left alone.
							if ((loc.getBlockX() > minX + rand)
									&& (loc.getBlockX() < maxX - rand)
									&& (loc.getBlockZ() > minZ + rand)
									&& (loc.getBlockZ() < maxZ - rand)) {
								// Minimumroom for go inside
								rand = 3;
								if (loc.getBlockY() <= (minY - 10)) {
									// Fallen and can go through the floor
									player.setFallDistance(0);
									portAway(player);
									player.sendMessage(ChatColor.RED
											+ "You can't enter the DeathCube area!x");
									return false;
								} else if ((loc.getBlockX() > minX + rand)
										&& (loc.getBlockX() < maxX - rand)
										&& (loc.getBlockZ() > minZ + rand)
										&& (loc.getBlockZ() < maxZ - rand)) {
									// Right inside
									portAway(player);
									player.sendMessage(ChatColor.RED
											+ "You can't enter the DeathCube area!");
									return false;
								}
							}
						}
					}
				}
			}
			// End movprotection and Player left
			if ((event.getFrom().getWorld() == thisWorld)
					&& activePlayers.contains(event.getPlayer())) {
				final Player player = event.getPlayer();
				final Location loc = player.getLocation();
				// Active players are out once they touch or cross the box edge on either axis; the
				// check uses the player's current location, not event.getTo().
				if (loc.getBlockX() <= minX || loc.getBlockX() >= maxX
						|| loc.getBlockZ() <= minZ || loc.getBlockZ() >= maxZ) {
					playerLeft(player, "he left this area.");
					recoverPlayer(player);
					return true;
				}
				if (!burning) {
					// The first active player above firstCheckPoint removes the tunnel rings and
					// starts the repeating erosion.
					if (event.getTo().getBlockY() > firstCheckPoint) {
						burning = true;
						destroyTunnel();
						startBurning();
						sendToAll(ChatColor.AQUA
								+ player.getName()
								+ " reached the limit, lets start BURNING THIS SHIT!");
					}
				}
				// Crossing the finisch
				if (event.getTo().getBlockY() > towerHeight) {
					sendToAll(ChatColor.GOLD + player.getName()
							+ ChatColor.AQUA + " reached the top and "
							+ ChatColor.GOLD + "WON" + ChatColor.AQUA + "!");
					gameOver();
				}
			}
		}
		return true;
	}

	/**
	 * Reaches both active and eliminated players of the current match.
	 */
	private void sendToAll(String text) {
		for (Player onePlayer : activePlayers) {
			onePlayer.sendMessage(text);
		}
		// LOSER
		for (Player onePlayer : losers) {
			onePlayer.sendMessage(text);
		}
	}

	/**
	 * Draws a rectangular ring inset by border blocks from the corner box, height layers tall
	 * starting at minHeight, without physics updates. With border 2, minX=0 and maxX=31, the ring
	 * lies on x=2 and x=29 and on the z lines between them.
	 */
	private void createBorder(int border, int minHeight, int height, int id) {
		for (int y = minHeight; y < (minHeight + height); y++) {
			for (int x = minX + border; x < (maxX - border + 1); x++) {
				for (int z = minZ + border; z < (maxZ - border + 1); z++) {
					thisWorld.getBlockAt(x, y, minZ + border).setTypeId(id,
							false);
					thisWorld.getBlockAt(x, y, maxZ - border).setTypeId(id,
							false);
					thisWorld.getBlockAt(minX + border, y, z).setTypeId(id,
							false);
					thisWorld.getBlockAt(maxX - border, y, z).setTypeId(id,
							false);
				}
			}
		}
	}

	/**
	 * Same ring as createBorder, but every block is type 35 with a data value drawn at random from
	 * the given pool.
	 */
	private void createBorderWool(int border, int minHeight, int height,
			ArrayList<String> woolPool) {
		for (int y = minHeight; y < (minHeight + height); y++) {
			for (int x = minX + border; x < (maxX - border + 1); x++) {
				for (int z = minZ + border; z < (maxZ - border + 1); z++) {
					thisWorld
							.getBlockAt(x, y, minZ + border)
							.setTypeIdAndData(
									35,
									Byte.parseByte(woolPool.get(random(0,
											woolPool.size() - 1))), false);
					thisWorld
							.getBlockAt(x, y, maxZ - border)
							.setTypeIdAndData(
									35,
									Byte.parseByte(woolPool.get(random(0,
											woolPool.size() - 1))), false);
					thisWorld
							.getBlockAt(minX + border, y, z)
							.setTypeIdAndData(
									35,
									Byte.parseByte(woolPool.get(random(0,
											woolPool.size() - 1))), false);
					thisWorld
							.getBlockAt(maxX - border, y, z)
							.setTypeIdAndData(
									35,
									Byte.parseByte(woolPool.get(random(0,
											woolPool.size() - 1))), false);
				}
			}
		}
	}

	/**
	 * Draws only a length-long segment centred on each side of the ring at inset border. The
	 * offset is half the box width minus (length/2 - 1): with minX=0, maxX=31 and length 2 it is
	 * 15, so the segment covers x=15 and 16.
	 */
	private void createLimitedBorder(int border, int length, int minHeight,
			int height, int id) {
		final int startX = ((maxX - minX) / 2) - ((length / 2) - 1);
		final int startZ = ((maxZ - minZ) / 2) - ((length / 2) - 1);
		for (int y = minHeight; y < (minHeight + height); y++) {
			for (int x = minX + startX; x <= minX + startX + length - 1; x++) {
				for (int z = minZ + startZ; z < (minZ + startZ + length); z++) {
					thisWorld.getBlockAt(x, y, minZ + border).setTypeId(id,
							false);
					thisWorld.getBlockAt(x, y, maxZ - border).setTypeId(id,
							false);
					thisWorld.getBlockAt(minX + border, y, z).setTypeId(id,
							false);
					thisWorld.getBlockAt(maxX - border, y, z).setTypeId(id,
							false);
				}
			}
		}
	}

	/**
	 * Wool version of createLimitedBorder, centred the same way.
	 */
	private void createLimitedBorderWool(int border, int length,
			int minHeight, int height, ArrayList<String> woolPool) {
		final int startX = ((maxX - minX) / 2) - ((length / 2) - 1);
		final int startZ = ((maxZ - minZ) / 2) - ((length / 2) - 1);
		for (int y = minHeight; y < (minHeight + height); y++) {
			for (int x = minX + startX; x <= minX + startX + length - 1; x++) {
				for (int z = minZ + startZ; z < (minZ + startZ + length); z++) {
					thisWorld
							.getBlockAt(x, y, minZ + border)
							.setTypeIdAndData(
									35,
									Byte.parseByte(woolPool.get(random(0,
											woolPool.size() - 1))), false);
					thisWorld
							.getBlockAt(x, y, maxZ - border)
							.setTypeIdAndData(
									35,
									Byte.parseByte(woolPool.get(random(0,
											woolPool.size() - 1))), false);
					thisWorld
							.getBlockAt(minX + border, y, z)
							.setTypeIdAndData(
									35,
									Byte.parseByte(woolPool.get(random(0,
											woolPool.size() - 1))), false);
					thisWorld
							.getBlockAt(maxX - border, y, z)
							.setTypeIdAndData(
									35,
									Byte.parseByte(woolPool.get(random(0,
											woolPool.size() - 1))), false);
				}
			}
		}
	}

	/**
	 * Clears rings 2 to 5 for y=14 to 18, removing everything createTunnel built there.
	 */
	private void destroyTunnel() { // AUSHAEHLEN
		createBorder(2, 14, 5, 0);
		createBorder(3, 14, 5, 0);
		createBorder(4, 14, 5, 0);
		createBorder(5, 14, 5, 0);
	}

	/**
	 * Builds the tunnel ring between insets 2 and 5 at heights 14 to 17: a floor row at y=14, a
	 * wall of block 20 on ring 3 with a centred gap on each side, and a cap at y=17. The last call
	 * walls ring 4 at each side centre, which openTunnel later clears so players can get in.
	 */
	private void createTunnel() { // Shell
		ArrayList<String> grayWool = new ArrayList<String>();
		// A one-entry pool holding data value 8.
		grayWool.add("8");
		// Blocke vor der Muri
		createBorder(2, 17, 1, 20);
		createBorderWool(2, 14, 1, grayWool);
		// Muri
		createBorder(3, 15, 2, 20);
		createBorder(3, 17, 1, 0);
		// LOCH um rauskucken
		createLimitedBorder(3, 2, 17, 1, 20);// blöcke
		createLimitedBorder(3, 2, 15, 2, 0);
		// schalter LOCH
		createLimitedBorder(4, 2, 14, 1, 0);
		createLimitedBorderWool(3, 2, 14, 1, grayWool);
		createLimitedBorderWool(4, 2, 14, 1, grayWool);
		createLimitedBorderWool(5, 2, 14, 1, grayWool);
		// Wand
		createLimitedBorder(4, 2, 15, 2, 20);
	}

	/**
	 * Restores each active player's saved inventory and then calls gameOver, whose own restore
	 * loop finds nothing left for them.
	 */
	private boolean stopGame() {
		enterProtection = false;
		sendToAll(ChatColor.AQUA + "Match stopped by an admin!");
		for (Player player : activePlayers) {
			recoverPlayer(player);
		}
		gameOver();
		return true;
	}

	/**
	 * Sends the player to just inside the corner box near minX and minZ, one block above the lower
	 * corner height.
	 */
	private void portAway(Player player) {
		player.teleport(new Location(thisWorld, minX + 2, Math.min(
				pos1.getBlockY(), pos2.getBlockY()) + 1, minZ + 2));
		player.sendMessage(ChatColor.AQUA
				+ "Sorry, I had to remove you because some ppl");
		player.sendMessage(ChatColor.AQUA + "want to play DeathCube ;)");

	}

	/**
	 * Starts a match with whoever stands in the tunnel. Every item, monster and animal strictly
	 * inside the corner box is removed, and every player there is either enrolled or moved out. A
	 * player is enrolled only when outside the inner box inset by 3 and at block height exactly
	 * 15, the level above the tunnel floor that createTunnel builds. running is set only if
	 * someone was enrolled.
	 */
	private boolean startGame(CommandSender sender) {
		// Prüfe die Plätze
		if (enterProtectionConfig) {
			enterProtection = true;
		}
		int items = 0;
		int animals = 0;
		int monsters = 0;
		int kickedPlayers = 0;
		for (Entity entity : thisWorld.getEntities()) {
			final Location location = entity.getLocation();
			if ((location.getBlockX() > minX) && (location.getBlockX() < maxX)
					&& (location.getBlockZ() > minZ) && (location.getBlockZ() < maxZ)) {
				// Im Spielfeld
				if (entity instanceof Item) {
					// MUELL
					entity.remove();
					items++;
				} else if (entity instanceof Monster) {
					// MONSTER
					entity.remove();
					monsters++;
				} else if (entity instanceof Animals) {
					// Viehzeig
					entity.remove();
					animals++;
				} else if (entity instanceof Player) {
					// Player
					final Player p = (Player) entity;
					int rand = 3;

					if ((location.getBlockX() > minX + rand)
							&& (location.getBlockX() < maxX - rand)
							&& (location.getBlockZ() > minZ + rand)
							&& (location.getBlockZ() < maxZ - rand))
					{
						// Drinnen und nicht erlaubt!
						kickedPlayers++;
						portAway(p);
					} else if (location.getBlockY() == 15) {
						// ready, Spiel und er zum spielen verurteilt!
						if (clearInventory) {
							// With clearInventory, the inventory is saved before clearing and any
							// starting pumpkins go into slot 0. Without it, they are added to what
							// the player already carries.
							inventories.add(new ItemHolder(p));
							p.getInventory().clear();
							if (pumpkinStartCount > 0) {
								p.getInventory().setItem(0,
										new ItemStack(91, pumpkinStartCount));
							}
						} else if (pumpkinStartCount > 0) {
							p.getInventory().addItem(
									new ItemStack(91, pumpkinStartCount));
						}
						activePlayers.add(p);
					} else {
						// Drinnen und nicht erlaubt!
						kickedPlayers++;
						portAway(p);
					}
				}
			}
		}
		sender.sendMessage(ChatColor.AQUA + ""
				+ (items + animals + monsters) + " entities removed: " + items
				+ " items, " + animals + " animals, " + monsters + " monsters");

		if (!activePlayers.isEmpty()) {
			running = true;
			if (kickedPlayers > 0) {
				sender.sendMessage(ChatColor.AQUA + "" + kickedPlayers
						+ " players have been removed");
			}
			// The tunnel opens only after enrolment, so the tower side can be reached only once
			// the match runs.
			openTunnel();
			sendToAll(ChatColor.AQUA + "+++ DeathCube Game started +++");
			sendToAll(ChatColor.GREEN + "You are part of the game. Have FUN!");
			if (activePlayers.size() == 1) {
				sendToAll(ChatColor.GREEN + "You are allone :(");
			} else if (activePlayers.size() == 2) {
				sendToAll(ChatColor.GREEN + "1 Player is with you :)");
			} else if (activePlayers.size() > 2) {
				sendToAll(ChatColor.GREEN + "" + (activePlayers.size() - 1)
						+ " players are with you ;)");
			}
		} else {
			sender.sendMessage(ChatColor.RED + "Nobody was there to play :'(");
		}
		return true;
	}

	/**
	 * Clears a two-block gap at y=15 and 16 in the centre of each side of ring 4, matching the
	 * wall createTunnel's last call puts there. With minX=0 and maxX=31, the local minX is 4, maxX
	 * is 28 and the half-width is 12, so x runs from 15 to 16 and the cleared rows are z=4 and
	 * z=27.
	 */
	private void openTunnel() {
		int rand = 3;
		int minX = this.minX + rand + 1;
		int minZ = this.minZ + rand + 1;
		int maxX = this.maxX - rand;
		int maxZ = this.maxZ - rand;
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

	/**
	 * Gives a respawning player back their stored inventory, if one exists; players who died keep
	 * their saved entry until this point, since playerDied does not restore it.
	 */
	public void playerRespawn(Player player) {
		if (!(inventories.isEmpty())) {
			recoverPlayer(player);
		}
	}

	public void playerQuitted(Player player) {
		if (running && activePlayers.contains(player)) {
			playerLeft(player, "he left the game.");
			portAway(player);
			recoverPlayer(player);
		}
	}

	public void playerDied(EntityDeathEvent event) {
		// Player
		Player player = (Player) event.getEntity();
		// Clears the drops of an active player who dies; the inventory saved at game start, if
		// any, comes back through playerRespawn.
		if (running && activePlayers.contains(player)) {
			playerLeft(player, "he died.");
			event.getDrops().clear();
		}
	}

	/**
	 * Eliminates a player and checks whether the match has ended. remaining is taken before
	 * removal: with 3 active players it is 2 and play continues; with 2 it is 1 and the last
	 * player is announced as winner; with 1 it is 0 and nobody wins. Callers check membership
	 * first, because the count assumes the player was in the list.
	 */
	private void playerLeft(Player player, String reason) {
		// Änderungen
		final int remaining = activePlayers.size() - 1;
		activePlayers.remove(player);
		losers.add(player);
		// announcement
		sendToAll(ChatColor.AQUA + player.getName() + " is out: " + reason
				+ " NOOB!");

		// Look for game over
		if (remaining == 1) {
			sendToAll(ChatColor.GOLD + activePlayers.get(0).getName()
					+ " won!");
			gameOver();
		} else if (remaining == 0) {
			sendToAll(ChatColor.GOLD + "Nobody WON!");
			gameOver();
		} else {
			sendToAll(ChatColor.AQUA + "" + remaining + " players left.");
		}

	}

	/**
	 * Restores the first saved inventory that matches the player and drops that entry. The break
	 * is needed because continuing the for-each after a removal would throw
	 * ConcurrentModificationException. Does nothing when clearInventory is off.
	 */
	private void recoverPlayer(Player player) {
		if (clearInventory) {
			for (ItemHolder i : inventories) {
				if (i.checkPlayer(player)) {
					player.getInventory().clear();
					player.getInventory().setContents(i.giveInventory());
					inventories.remove(i);
					break;
				}
			}
		}

	}

	/**
	 * Ends the match: it cancels the erosion task if one was scheduled, clears both flags, returns
	 * remaining inventories, empties the player lists and rebuilds the closed tunnel. The eroded
	 * tower is left as it is; /dc new rebuilds it.
	 */
	private void gameOver() {
		// Endstand
		if (ticker > 0) {
			this.getServer().getScheduler().cancelTask(ticker);
		}
		running = false;
		burning = false;
		sendToAll(ChatColor.AQUA + "+++ DeathCube Game over +++");
		for (Player player : activePlayers) {
			recoverPlayer(player);
		}
		activePlayers.clear();
		losers.clear();
		createTunnel();
	}

	/**
	 * Erosion starts at layer 5, the lowest tower layer createCube fills; the task first runs
	 * after 10 ticks and then every burnSpeed ticks.
	 */
	private void startBurning() {
		levels.clear();
		levels.add(5);
		currentLevel = 5;
		delay = 0;
		ticker = this.getServer()
				.getScheduler()
				.scheduleSyncRepeatingTask(this, new DeathTick(this), 10,
						burnSpeed);
	}

	/**
	 * One erosion pass over the tower columns, with the same margin as createCube. Each tracked
	 * layer loses each solid block with chance 1 in probability+1, and a layer found empty in this
	 * pass is dropped. Every levelDelay passes one layer above is added, so with levelDelay 3,
	 * layer 6 joins on the third pass.
	 */
	public void tickMe() {
		final int rand = 6;
		final int minX = this.minX + rand + 1;
		final int minZ = this.minZ + rand + 1;
		final int maxX = this.maxX - rand;
		final int maxZ = this.maxZ - rand;
		// An explicit iterator lets empty layers be removed while looping.
		for (Iterator<Integer> i = levels.iterator(); i.hasNext();) {
			final int oneLevel = i.next();
			boolean empty = true;
			for (int x = minX; x < maxX; x++) {
				for (int z = minZ; z < maxZ; z++) {
					if (thisWorld.getBlockAt(x, oneLevel, z).getTypeId() != 0) {
						if (empty)
							empty = false;
						if (random(0, probability) == 0) {
							thisWorld.getBlockAt(x, oneLevel, z).setTypeId(0);
						}
					}
				}
			}
			if (empty) {
				i.remove();
			}
		}
		// Once the top layer has been added and every layer is empty, the task cancels itself and
		// ticker becomes -1, so gameOver does not cancel it again.
		if (levels.isEmpty()) {
			if (currentLevel == towerHeight) {
				this.getServer().getScheduler().cancelTask(ticker);
				ticker = -1;
				sendToAll(ChatColor.AQUA + "Tower was completly destroyed!");
			}
		}
		if (currentLevel < towerHeight) {
			delay++;
			if (delay == levelDelay) {
				delay = 0;
				currentLevel++;
				levels.add(currentLevel);
			}
		}
	}

	// #########################HILFES##########################
	private static int random(int from, int to) {
		// Inclusive on both ends: random(0,2) scales Math.random() by 3 and truncates, giving 0, 1
		// or 2 with equal chance.
		to = to + 1;
		return (int) ((Math.random() * (to - from)) + from);
	}

	/**
	 * Reports the inclusive side lengths and area. Sides outside 16 to 80 are shown red and odd
	 * sides aqua, followed by a hint to use even sizes.
	 */
	private void sizeAusgeben(CommandSender sender) {
		if (pos1 != null) {
			if (pos2 != null) {
				int size1 = Math.abs(pos1.getBlockX()
						- pos2.getBlockX()) + 1;
				int size2 = Math.abs(pos1.getBlockZ()
						- pos2.getBlockZ()) + 1;
				String s1, s2;
				if ((size1 >= 16) && (size1 <= 80)) {
					if (size1 % 2 != 0) {
						s1 = ChatColor.AQUA + "" + size1 + ChatColor.GREEN;
					} else {
						s1 = size1 + "";
					}
				} else {
					s1 = ChatColor.RED + "" + size1 + ChatColor.GREEN;
				}
				if ((size2 >= 16) && (size2 <= 80)) {
					if (size2 % 2 != 0) {
						s2 = ChatColor.AQUA + "" + size2 + ChatColor.GREEN;
					} else {
						s2 = size2 + "";
					}
				} else {
					s2 = ChatColor.RED + "" + size2 + ChatColor.GREEN;
				}
				sender.sendMessage(ChatColor.GREEN + "Size: " + s1 + "x" + s2
						+ " = " + (size1 * size2));
				if (size1 % 2 != 0 || size2 % 2 != 0) {
					sender.sendMessage(ChatColor.AQUA
							+ "Please use even numbers if possible!");
				}
			} else {
				sender.sendMessage(ChatColor.GRAY + "Position 2 is not set!");
			}
		} else {
			sender.sendMessage(ChatColor.GRAY + "Position 1 is not set!");
		}
	}

	/**
	 * Reads the update page line by line until the first line containing "abcd", splits it on
	 * "-abcd-" and compares the second piece with version. Any I/O failure leaves upToDate true,
	 * and the reader is closed in finally with close errors ignored.
	 */
	private void checkVersion() {
		// CHECK FOR NEW VERSION //
		BufferedReader in = null;
		try {
			// Create a URL for the desired page
			URL url = new URL(
					"http://dev.bukkit.org/server-mods/deathcube/pages/version/");
			// Read all the text returned by the server
			URLConnection yc = url.openConnection();
			in = new BufferedReader(new InputStreamReader(
					yc.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				if (inputLine.contains("abcd")) {
					if (!(inputLine.split("-abcd-")[1].equals(version))) {
						upToDate = false;
						System.out
								.println("DeathCube is not UpToDate. Please update!");
					} else {
						System.out.println("DeathCube is UpToDate");
					}
					break;
				}
			}
		} catch (IOException e) {
			System.out.println("Unkown error checking update page.");
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Console output with a short "DC:" prefix.
	 */
	private void logMessage(String text) {
		System.out.println("DC: " + text);
	}
}
