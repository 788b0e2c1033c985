/*
 * Drives the setup and admin commands through the console host and checks what is printed and what
 * ends up in the world or under plugins/DeathCube. Each test starts a new server from HostTest,
 * mostly with the update check off, types lines with run and matches the printed text with
 * assertPrinted. Building an arena needs corners, spawn and bar to be set before a bare /dcc, the
 * order prepareArena follows and one test walks through step by step. Game commands are expected
 * to stop at the expiry notice without touching the tower.
 */
package me.baba43.DeathCube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

// The jobs that run today, with the expiry check in force.
class AdminJobsTest extends HostTest {

    @Test
    void enablingWritesDefaultsAndPrintsTheOutdatedNotice() throws Exception {
        // With null no config.yml is written first, so the plug-in reports it missing and writes
        // its defaults; the update check stays on, which brings the outdated notice.
        start(null);
        assertPrinted(printed(), "DC: Config file not found!", "Your DeathCube is outdated. Please UPDATE!");
        String config = Files.readString(Path.of("plugins/DeathCube/config.yml"));
        // Later tests lean on these defaults: a refused /dc set leaves airChance at 3, and an
        // empty winCommands means nothing runs on a win.
        assertPrinted(config, "airChance: 3", "height: 100", "burnSpeed: 40", "checkVersion: true", "winCommands: ''");
        String language = Files.readString(Path.of("plugins/DeathCube/language.yml"));
        assertPrinted(language, "wrongCommand: Wrong use of command!", "nobodyWon: Nobody WON!");
    }

    @Test
    void filesThatCannotBeReadAreNotOverwritten() throws Exception {
        Path language = Path.of("plugins/DeathCube/language.yml");
        Files.createDirectories(language.getParent());
        // The opening quote is never closed, so this language file cannot be parsed.
        Files.writeString(language, "noCubeSet: \"Kein Cube\n");
        // The flow list after height is left open, which makes config.yml unreadable as YAML.
        start("options:\n  airChance: 5\n  height: [100\n");
        assertPrinted(printed(), "DC: Unknown configuration file error", "DC: Unknown language file error");
        // Exact equality shows the plug-in did not replace an unreadable file with its defaults.
        assertEquals("options:\n  airChance: 5\n  height: [100\n", Files.readString(Path.of("plugins/DeathCube/config.yml")));
        assertEquals("noCubeSet: \"Kein Cube\n", Files.readString(language));
    }

    @Test
    void cornersAreSavedAndTheSizeReported() throws Exception {
        start(NO_UPDATE_CHECK);
        // The player stands at y 65 but the corner is stored at y 64, one below the feet; with one
        // corner no size can be given yet.
        assertPrinted(run("join admin 0 65 0 deathcube.admin", "admin /dcc 1"), "1. Position set too: 0, 64, 0",
                "Position 2 is not set!");
        // Corners 0,64,0 and 20,64,19 span 20 - 0 + 1 = 21 by 19 - 0 + 1 = 20 blocks, 420 in all,
        // and the odd side of 21 brings the even-numbers hint.
        assertPrinted(run("admin move 20 65 19", "admin /dcc 2"), "2. Position set too: 20, 64, 19",
                "Size: 21x20 = 420", "Please use even numbers if possible!");
        // Each corner is written under its own key as nested x, y and z, which the restart below
        // reads back.
        assertPrinted(Files.readString(Path.of("plugins/DeathCube/config.yml")), "'2':\n    x: 20\n    y: 64\n    z: 19");

        // a new start finds the corners again in the same world, where the area is built
        start(null);
        // Both corners survived the restart, so the check now stops at the next missing piece, the
        // spawn.
        assertPrinted(run("join admin 30 65 40 deathcube.admin", "admin /dcc"), "Spawn location is not set");
        assertPrinted(run("admin /dcc spawn", "admin move 30 65 30", "admin /dcc bar", "admin /dcc"), "Area prepared!");
        // A type 7 block on the floor of the saved area shows the reloaded corners were used to
        // build.
        assertEquals(7, typeAt(10, 0, 10));
    }

    @Test
    void spawnIsSaved() throws Exception {
        start(NO_UPDATE_CHECK);
        // The spawn is stored one block above the feet, 65 becoming 66, while corners go one
        // below.
        assertPrinted(run("join admin 30 65 40 deathcube.admin", "admin /dcc spawn"),
                "Spawn Position set too: 30, 66, 40");
        assertPrinted(Files.readString(Path.of("plugins/DeathCube/config.yml")), "spawn:", "x: 30", "y: 66", "z: 40");
    }

    @Test
    void blockBarIsBuiltInFreeSpaceOnly() throws Exception {
        start(NO_UPDATE_CHECK);
        assertPrinted(run("join admin 30 65 30 deathcube.admin", "admin /dcc bar"), "Bar Location created & saved.");
        // Each row is y, z, expected type id and data, all at x 30: the column at z 30 holds type
        // 20 under a type 35 data 8 block, and z 31 to 33 each hold a pair of type 35 blocks with
        // data 14, 4 and 11.
        int[][] bar = {{65, 30, 20, 0}, {66, 30, 35, 8}, {65, 31, 35, 14}, {66, 31, 35, 14}, {65, 32, 35, 4},
            {66, 32, 35, 4}, {65, 33, 35, 11}, {66, 33, 35, 11}};
        for (int[] b : bar) {
            Block block = world.getBlockAt(30, b[0], b[1]);
            assertEquals(b[2], block.getTypeId());
            assertEquals(b[3], block.getData());
        }
        // The same spot is now filled by the first bar, so the 1 wide, 2 high, 5 long space check
        // fails.
        assertPrinted(run("admin /dcc bar"), "You need 1x2x5 free space!");
        // facing west the bar runs towards -x
        assertPrinted(run("admin move 50 65 50 90", "admin /dcc bar"), "Bar Location created & saved.");
        assertEquals(35, typeAt(49, 65, 50));
    }

    @Test
    void areaIsPrepared() throws Exception {
        start(NO_UPDATE_CHECK);
        prepareArena();
        // The arena floor at y 0 is type 7.
        assertEquals(7, typeAt(10, 0, 10));
        // At x 0 the outer wall is type 7 low down and type 1 at y 63, and the corner level 64 is
        // left as air.
        assertEquals(7, typeAt(0, 3, 10));
        assertEquals(1, typeAt(0, 63, 10));
        assertEquals(0, typeAt(0, 64, 10));
        // One block further in, the wall is type 35 at its top instead of type 1.
        assertEquals(7, typeAt(1, 3, 10));
        assertEquals(35, typeAt(1, 63, 10));
        // A wall block at x 18 must not carry data 8, the value the tunnel floor is checked for
        // below.
        assertTrue(world.getBlockAt(18, 30, 5).getData() != 8);
        // tunnel: glass roof and walls, floor of the bar's first upper block, doors at the middle
        assertEquals(20, typeAt(2, 17, 5));
        assertEquals(35, typeAt(2, 14, 5));
        assertEquals(8, world.getBlockAt(2, 14, 5).getData());
        assertEquals(20, typeAt(3, 15, 5));
        // At x 3 the middle z 9 is an opening, while x 4 is still glass until /dc open clears it.
        assertEquals(0, typeAt(3, 15, 9));
        assertEquals(20, typeAt(4, 15, 9));
        // the tower stands in 7..12 from level 5 to 99, of the bar's upper theme blocks
        int blocks = 0;
        // Scans a box one block wider than the tower on each side: inside the tower only type 35
        // or air may appear, and outside it every block above y 1 must be air.
        for (int y = 0; y < 110; y++) {
            for (int x = 6; x < 14; x++) {
                for (int z = 6; z < 14; z++) {
                    boolean tower = x >= 7 && x <= 12 && z >= 7 && z <= 12 && y >= 5 && y < 100;
                    Block block = world.getBlockAt(x, y, z);
                    if (tower && block.getTypeId() != 0) {
                        blocks++;
                        assertEquals(35, block.getTypeId());
                    } else if (!tower && y > 1) {
                        assertEquals(0, block.getTypeId(), x + "," + y + "," + z);
                    }
                }
            }
        }
        // Air gaps from airChance 3 are allowed, but the tower must not be empty.
        assertTrue(blocks > 0);
    }

    @Test
    void areaIsRefusedUntilCornersSpawnAndBarAreSetAndTheSizeFits() throws Exception {
        start(NO_UPDATE_CHECK);
        // The checks run in a fixed order and each call reports only the first missing piece.
        assertPrinted(run("join admin 0 65 0 deathcube.admin", "admin /dcc"), "Position 1 is not set!");
        assertPrinted(run("admin /dcc 1", "admin /dcc"), "Position 2 is not set!");
        assertPrinted(run("admin move 14 65 20", "admin /dcc 2", "admin /dcc"), "Spawn location is not set");
        assertPrinted(run("admin move 30 65 40", "admin /dcc spawn", "admin /dcc"), "Block-bar is not set");
        // Corners from x 0 to 14 give a side of 15 blocks, one short of the minimum 16.
        assertPrinted(run("admin move 30 65 30", "admin /dcc bar", "admin /dcc"), "No length can be shorter than 16.");
        // From x 0 to 80 the area is 81 by 21 and is refused; the empty floor confirms nothing was
        // built.
        assertPrinted(run("admin move 80 65 20", "admin /dcc 2", "admin /dcc"), "Your area is too big");
        assertEquals(0, typeAt(5, 0, 5));
        // One block less, 80 by 21, is accepted and built.
        assertPrinted(run("admin move 79 65 20", "admin /dcc 2", "admin /dcc"), "Area prepared!");
        // Two arguments are refused, and an unknown position number gets the usage text.
        assertPrinted(run("admin /dcc 1 2"), "This command has just 1 parameter!");
        assertPrinted(run("admin /dcc 3"), "Use either /dcc 1 or /dcc 2 to set the position");
    }

    @Test
    void dciTellsTheVersion() throws Exception {
        start(NO_UPDATE_CHECK);
        // With the update check off, /dci only states the running version.
        String out = run("/dci");
        assertPrinted(out, "[console] This server is using DeathCube version: v0.59");
        assertFalse(out.contains("not up to date"));
    }

    @Test
    void dcSetChangesAnOptionAndReloads() throws Exception {
        start(NO_UPDATE_CHECK);
        prepareArena();
        // The value is saved to config.yml and takes effect at once, as the teleport below shows.
        assertPrinted(run("admin /dc set tpRange 0"), "tpRange was set to 0!");
        assertPrinted(Files.readString(Path.of("plugins/DeathCube/config.yml")), "tpRange: 0");
        // without a range limit a player far away can teleport in
        assertPrinted(run("join bob 500 65 500 deathcube.use", "bob /cube tp"), "Teleported to position 2 :)");
        assertPrinted(run("admin /dc set nothing 1"), "Can't find that property!");
        // a text option takes the text, a number option a number only
        assertPrinted(run("admin /dc set winCommands spawn"), "winCommands was set to spawn!");
        assertPrinted(Files.readString(Path.of("plugins/DeathCube/config.yml")), "winCommands: spawn");
        // The refused value leaves the saved airChance at its default 3.
        assertPrinted(run("admin /dc set airChance many"), "many is not a number!");
        assertPrinted(Files.readString(Path.of("plugins/DeathCube/config.yml")), "airChance: 3");
    }

    @Test
    void dcReloadReadsTheConfig() throws Exception {
        start(NO_UPDATE_CHECK);
        prepareArena();
        // The player stands inside the cube and is made hungry, but no game is running.
        run("join bob 10 30 10 deathcube.use", "bob food 3");
        assertPrinted(run("bob /cube feed"), "You are not in the game so stfu!");
        Path config = Path.of("plugins/DeathCube/config.yml");
        // Only the file on disk changes, so alwaysFeed takes effect only through /dc reload.
        Files.writeString(config, Files.readString(config).replace("alwaysFeed: false", "alwaysFeed: true"));
        assertPrinted(run("admin /dc reload"), "Config reloaded!");
        assertPrinted(run("bob /cube feed"), "Okay poor thing, here's a bread!");
    }

    @Test
    void dcOpenOpensTheTunnel() throws Exception {
        start(NO_UPDATE_CHECK);
        prepareArena();
        assertPrinted(run("admin /dc open"), "Cube tunnel opened!");
        // Each pair is the x, z of a door opening that must be cleared at both y 15 and y 16.
        for (int[] door : new int[][] {{4, 9}, {4, 10}, {15, 9}, {9, 4}, {10, 15}}) {
            assertEquals(0, typeAt(door[0], 15, door[1]));
            assertEquals(0, typeAt(door[0], 16, door[1]));
        }
        // A tunnel wall block beside a door stays glass.
        assertEquals(20, typeAt(3, 15, 8));
    }

    @Test
    void cubeTpTakesTheTunnelPositionsInTurn() throws Exception {
        start(NO_UPDATE_CHECK);
        prepareArena();
        run("join bob 10 65 -5 deathcube.use");
        Player bob = server.getPlayer("bob");
        // Expected x, z for each tp; the message number (i + 1) % 4 + 1 runs 2, 3, 4, 1, 2, so the
        // fifth tp wraps back to the first place.
        int[][] positions = {{10, 3}, {17, 10}, {10, 17}, {3, 10}, {10, 3}};
        for (int i = 0; i < positions.length; i++) {
            assertPrinted(run("bob /cube tp"), "Teleported to position " + ((i + 1) % 4 + 1) + " :)");
            Location at = bob.getLocation();
            assertEquals(positions[i][0], at.getBlockX());
            assertEquals(15, at.getBlockY());
            assertEquals(positions[i][1], at.getBlockZ());
            // Moving back outside lets every tp start from the same spot.
            run("bob move 10 65 -5");
        }
        // items: a warning, or in with tpi
        assertPrinted(run("bob give 1 5", "bob /cube tp"), "Inventory should be empty!", "use /cube tpi");
        assertEquals(65, bob.getLocation().getBlockY());
        run("bob /cube tpi");
        assertEquals(15, bob.getLocation().getBlockY());
        // jack-o'-lanterns never
        assertPrinted(run("bob move 10 65 -5", "bob give 91 1", "bob /cube tpi"), "Jack-O-Lanterns are forbidden!");
        assertEquals(65, bob.getLocation().getBlockY());
        // out of range
        run("join far 10 65 -10 deathcube.use", "far /cube tp");
        assertEquals(-10, server.getPlayer("far").getLocation().getBlockZ());
        // with emptyInventory items are refused both ways
        run("admin /dc set emptyInventory true", "join carl 10 65 -5 deathcube.use", "carl give 1 1");
        assertPrinted(run("carl /cube tp"), "Inventory must be empty!");
        assertPrinted(run("carl /cube tpi"), "Inventory must be empty!");
        assertEquals(65, server.getPlayer("carl").getLocation().getBlockY());
    }

    @Test
    void cubeFeedWithAlwaysFeedFeedsInsideTheCubeOnly() throws Exception {
        // alwaysFeed allows feeding without a running game, but only inside the cube.
        start("options:\n  checkVersion: false\n  alwaysFeed: true\n");
        prepareArena();
        // A new player has full food, so feeding is refused.
        assertPrinted(run("join bob 10 30 10 deathcube.use", "bob /cube feed"), "Stop kidding me you are not hungry!");
        assertPrinted(run("bob food 4", "bob /cube feed"), "Okay poor thing, here's a bread!");
        assertEquals(20, server.getPlayer("bob").getFoodLevel());
        // At x 2, inside the corners but beside the wall, the player counts as too far and the
        // food level stays at 4.
        assertPrinted(run("bob food 4", "bob move 2 30 10", "bob /cube feed"), "Too far away I can't see you.");
        assertEquals(4, server.getPlayer("bob").getFoodLevel());
    }

    @Test
    void cubeOutTakesAPlayerInTheCubeToTheSpawn() throws Exception {
        start(NO_UPDATE_CHECK);
        prepareArena();
        // A player inside the cube but not in a game is sent to the spawn 30,66,40.
        run("join bob 10 30 10 deathcube.use", "bob /cube out");
        Location at = server.getPlayer("bob").getLocation();
        assertEquals(30, at.getBlockX());
        assertEquals(66, at.getBlockY());
        assertEquals(40, at.getBlockZ());
        // At the spawn the player is outside the cube, so a second out is refused.
        assertPrinted(run("bob /cube out"), "Stop exploiting me I'm not a warp point!");
    }

    @Test
    void cubeWithAnUnknownSubCommandSaysItsLanguageText() throws Exception {
        start(NO_UPDATE_CHECK);
        // The language file is replaced after start, so its text shows only after /dc reload.
        Files.writeString(Path.of("plugins/DeathCube/language.yml"), "wrongCommand: Falscher Befehl!\n");
        // Before any arena exists, tp answers with the missing-cube text.
        assertPrinted(run("join bob 10 30 10 deathcube.use", "bob /cube tp"), "There is no Cube?!");
        prepareArena();
        assertPrinted(run("admin /dc reload", "bob /cube jump"), "[bob] Falscher Befehl!");
        // A bare /cube is refused for its argument count.
        assertPrinted(run("bob /cube"), "Wrong Command: Unknown amount of parameters!");
    }

    @Test
    void blocksInTheCubeAndOnTheBarAreProtectedFromAllButMods() throws Exception {
        start(NO_UPDATE_CHECK);
        prepareArena();
        run("join bob 10 65 -5 deathcube.use");
        // The wall type is kept so a refused break can be checked against it.
        int wall = typeAt(1, 30, 5);
        // y 100 above the tower still lies in the protected area, so a player's placement is
        // refused.
        assertPrinted(run("bob place 10 100 10 1"), "Cheating is not allowed sorry.");
        assertEquals(0, typeAt(10, 100, 10));
        assertPrinted(run("bob break 1 30 5"), "Please don't destroy the DeathCube! Thx");
        assertEquals(wall, typeAt(1, 30, 5));
        // A placement on the bar and a break of a bar block are both refused.
        assertPrinted(run("bob place 30 66 34 1", "bob break 30 65 31"), "You are not allowed to change the block-bar!");
        assertEquals(0, typeAt(30, 66, 34));
        assertEquals(35, typeAt(30, 65, 31));
        // elsewhere anyone may build
        run("bob place 50 65 50 1");
        assertEquals(1, typeAt(50, 65, 50));

        // The admin passes these protections, so the placement and both breaks take effect.
        run("admin place 10 100 10 1", "admin break 1 30 5", "admin break 30 65 31");
        assertEquals(1, typeAt(10, 100, 10));
        assertEquals(0, typeAt(1, 30, 5));
        assertEquals(0, typeAt(30, 65, 31));
    }

    @Test
    void gameCommandsAreAnsweredByTheExpiryCheck() throws Exception {
        start(NO_UPDATE_CHECK);
        prepareArena();
        // Sums the type ids of the middle column so any rebuild or clearing would change the
        // total.
        int tower = 0;
        for (int y = 5; y < 100; y++) {
            tower += typeAt(10, y, 10);
        }
        String out = run("admin /dc new 0", "admin /dc start");
        // Pieces minus one counts how often the notice appears: once for each command.
        assertEquals(2, out.split("You have to update your DeathCube Plugin!").length - 1, out);
        int after = 0;
        for (int y = 5; y < 100; y++) {
            after += typeAt(10, y, 10);
        }
        // An unchanged sum shows /dc new did not rebuild the tower.
        assertEquals(tower, after);
    }

    @Test
    void commandsAreRefusedWithoutPermissionOrSetup() throws Exception {
        start(NO_UPDATE_CHECK);
        // One player without permissions and one with deathcube.mod only.
        run("join eve 10 65 -5", "join mo 10 65 -6 deathcube.mod");
        // Before setup, /dc open from the console reports the missing parts.
        assertPrinted(run("/dc open"), "Cube Location, or spawn, or bar not set!");
        prepareArena();
        assertPrinted(run("eve /dcc 1"), "You don't have permissions!");
        // deathcube.mod is not enough for /dcc.
        assertPrinted(run("mo /dcc 1"), "You don't have permissions!");
        assertPrinted(run("eve /dc reload"), "[eve] No Permissions!");
        assertPrinted(run("eve /cube tp"), "[eve] No Permissions!");
        assertEquals(65, server.getPlayer("eve").getLocation().getBlockY());
        // deathcube.mod does cover /dc reload.
        assertPrinted(run("mo /dc reload"), "Config reloaded!");
        // The player-only commands refuse the console and name its type.
        assertPrinted(run("/dcc 1"), "Only players can run this command. You are: 'ConsoleCommandSender'");
        assertPrinted(run("/cube tp"), "You are no Player!");
        // /dc with no argument falls into the argument-count message.
        assertPrinted(run("/dc"), "This command has just 1 parameter!");
        assertPrinted(run("/dc fly"), "Unknown command!");
    }
}
