/*
 * Plays whole DeathCube games by reaching past the expiry check with reflection:
 * arenaWithPlayersInTheTunnel registers the plug-in's listener fields itself, and call invokes
 * private methods such as startGame, createCube and createTunnel. Players join outside at a fixed
 * spot and enter the tunnel with /cube tpi; moves, deaths, quits, block changes and scheduler
 * ticks are then driven through the host. Results are read from the printed text, player positions
 * and counts of tower blocks per level. The listeners must be registered before a game is started,
 * or its events would not reach the plug-in.
 */
package me.baba43.DeathCube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.junit.jupiter.api.Test;

// The game, behind the expiry check: the test does what the `if (willStart)` branch and the gated commands do,
// then everything runs as the plug-in's own code runs it.
class GameTest extends HostTest {
    /**
     * Update check off and airChance 0, so every tower level is full, 36 blocks.
     */
    private static final String FULL_TOWER = NO_UPDATE_CHECK + "  airChance: 0\n";

    private void arenaWithPlayersInTheTunnel(String config, String... players) throws Exception {
        start(config);
        prepareArena();
        // The plug-in keeps its listeners in the fields pl and el; registering them is what lets
        // moves, deaths, quits and block changes reach its game logic.
        for (String field : new String[] {"pl", "el"}) {
            Field listener = DeathCube.class.getDeclaredField(field);
            listener.setAccessible(true);
            server.getPluginManager().registerEvents((Listener) listener.get(plugin), plugin);
        }
        for (String player : players) {
            // Each player joins outside at 10,65,-5 and enters with tpi, which lets items come
            // along.
            run("join " + player + " 10 65 -5 deathcube.use", player + " /cube tpi");
        }
    }

    // a private method of the plug-in that a gated command calls
    private void call(String name, Object... args) throws Exception {
        for (Method method : DeathCube.class.getDeclaredMethods()) {
            // Matches on name and parameter count only, invokes the first match on the plug-in and
            // stops searching.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(plugin, args);
                return;
            }
        }
        // No method with that name and count was found.
        throw new NoSuchMethodException(name);
    }

    private String startGame() throws Exception {
        // The console is passed as the sender that starts the game; all output since the last read
        // is returned.
        call("startGame", server.getConsoleSender());
        return printed();
    }

    private void assertAtSpawn(Player player) {
        Location at = player.getLocation();
        // Compared as one list so a failure shows all three coordinates.
        assertEquals(List.of(30, 66, 40), List.of(at.getBlockX(), at.getBlockY(), at.getBlockZ()));
    }

    private int towerBlocksAt(int level) {
        int blocks = 0;
        // The tower covers x and z from 7 to 12, six by six, so a full level counts 36.
        for (int x = 7; x <= 12; x++) {
            for (int z = 7; z <= 12; z++) {
                blocks += typeAt(x, level, z) == 0 ? 0 : 1;
            }
        }
        return blocks;
    }

    @Test
    void startTakesThePlayersInTheTunnelAndClearsTheCube() throws Exception {
        arenaWithPlayersInTheTunnel(NO_UPDATE_CHECK);
        // With nobody in the tunnel the start is called off.
        assertPrinted(startGame(), "[console] Nobody was there to play :'(");

        run("join alice 10 65 -5 deathcube.use", "alice /cube tpi", "join bob 10 65 -5 deathcube.use", "bob /cube tpi",
                "join dave 10 30 10 deathcube.use", "join mo 10 30 12 deathcube.mod");
        // An item, an animal and a monster inside the cube, and an item outside it, to show that
        // only the cube is cleared.
        new Item(new Location(world, 8, 30, 8));
        new Animals(new Location(world, 8, 30, 9));
        new Monster(new Location(world, 9, 30, 8));
        Item outside = new Item(new Location(world, 30, 65, 35));
        // The tunnel door is still glass before the start.
        assertEquals(20, typeAt(4, 15, 9));
        assertPrinted(startGame(), "[console] 3 entities removed: 1 items, 1 animals, 1 monsters",
                "[console] 1 players have been removed", "[dave] Sorry, I had to remove you because some ppl",
                "[mo] You are not part of the game but will", "[mo] +++ DeathCube Game started +++",
                "[alice] +++ DeathCube Game started +++", "[alice] 1 Player is with you :)",
                "[admin] A Deathcube game has started!");
        // Of all non-player entities only the item outside the cube is left.
        assertEquals(List.of(outside), world.getEntities().stream().filter(e -> !(e instanceof Player)).toList());
        assertAtSpawn(server.getPlayer("dave"));
        // A mod inside the cube is warned but not moved.
        assertEquals(30, server.getPlayer("mo").getLocation().getBlockY());
        // Starting opens the doors from the tunnel into the cube on both sides.
        assertEquals(0, typeAt(4, 15, 9));
        assertEquals(0, typeAt(15, 16, 10));
    }

    @Test
    void newCubeRebuildsTheTowerFromTheBarsUpperThemeBlocksAndTheTunnel() throws Exception {
        arenaWithPlayersInTheTunnel(NO_UPDATE_CHECK);
        // Types 41, 42 and 57 replace the bar's upper row at z 31 to 33, and /dc open clears the
        // doors so createTunnel has something to restore.
        run("admin place 30 66 31 41", "admin place 30 66 32 42", "admin place 30 66 33 57", "admin /dc open");
        Field airChance = DeathCube.class.getDeclaredField("airChance");
        airChance.setAccessible(true);
        // Set on the plug-in directly so the rebuilt tower has no gaps.
        airChance.setInt(plugin, 0);
        call("createCube");
        call("createTunnel");
        Set<Integer> seen = new HashSet<Integer>();
        // Every level must be full, and along z 9 only the three new upper types may appear.
        for (int y = 5; y < 100; y++) {
            assertEquals(36, towerBlocksAt(y));
            for (int x = 7; x <= 12; x++) {
                seen.add(typeAt(x, y, 9));
            }
        }
        assertEquals(Set.of(41, 42, 57), seen);
        // Nothing is built above the top level 99.
        assertEquals(0, typeAt(10, 100, 10));
        // createTunnel put the door glass back.
        assertEquals(20, typeAt(4, 15, 9));
        // The wall stays as prepareArena built it.
        assertEquals(35, typeAt(1, 30, 5));
    }

    @Test
    void theFirstPlayerAboveTheCheckPointStartsTheCrumbling() throws Exception {
        String config = FULL_TOWER + "  burnSpeed: 2\n  probability: 0\n  levelDelay: 1\n";
        arenaWithPlayersInTheTunnel(config, "alice");
        startGame();
        // Twenty ticks with nobody climbing leave the tower and the tunnel roof whole.
        tick(20);
        assertEquals(36, towerBlocksAt(5));
        assertEquals(20, typeAt(2, 17, 10));
        // y 41 is past the check point; reaching it removes the tunnel roof and floor.
        assertPrinted(run("alice move 10 41 3"), "[alice] &c6alice&cb reached the limit, lets start BURNING THIS SHIT!");
        assertEquals(0, typeAt(2, 17, 10));
        assertEquals(0, typeAt(5, 14, 10));
        // After ten ticks level 5 is gone; from here each level lasts two ticks, so level 6
        // survives the eleventh tick and falls on the twelfth.
        tick(10);
        assertEquals(0, towerBlocksAt(5));
        assertEquals(36, towerBlocksAt(6));
        tick(1);
        assertEquals(36, towerBlocksAt(6));
        tick(1);
        assertEquals(0, towerBlocksAt(6));
        assertEquals(36, towerBlocksAt(7));
        // Levels 5 to 99 are 95 levels, at two ticks each 190 ticks, well within 400, and the end
        // is announced once.
        String out = tick(400);
        assertEquals(1, out.split("Tower was completly destroyed!").length - 1, out);
        for (int y = 5; y < 100; y++) {
            assertEquals(0, towerBlocksAt(y));
        }
    }

    @Test
    void aPlayerAboveTheTopWins() throws Exception {
        arenaWithPlayersInTheTunnel(NO_UPDATE_CHECK, "alice", "bob");
        startGame();
        // The winner holds a jack-o'-lantern, to see it taken away when the game ends.
        run("alice give 91 1");
        // y 101 is above the tower, whose highest level is 99; the win is sent to the other player
        // too.
        assertPrinted(run("alice move 10 101 3"), "[bob] &c6alice&cb reached the top and &c6WON&cb!",
                "[alice] +++ DeathCube Game over +++", "[bob] Use '/cube out' to leave.");
        assertFalse(server.getPlayer("alice").getInventory().contains(91));
        // Game over puts the tunnel roof and door back.
        assertEquals(20, typeAt(2, 17, 10));
        assertEquals(20, typeAt(4, 15, 9));
        // The game already ended, so a stop finds nothing.
        assertPrinted(run("admin /dc stop"), "There is no game running Mr.Troll!");
    }

    @Test
    void theLastPlayerInTheAreaWinsAndTheWinCommandsRun() throws Exception {
        // The commands are split at semicolons and %player% becomes the winner's name; the host
        // knows neither command, so both are reported unknown.
        String config = NO_UPDATE_CHECK + "  winCommands: say %player% won;give %player% 264 1\n";
        arenaWithPlayersInTheTunnel(config, "alice", "bob");
        // A player who is online but not in the game.
        run("join carol 30 65 45 deathcube.use");
        startGame();
        // The first move away prints nothing; the second, to z 11, puts the player out for leaving
        // the area.
        assertEquals("", run("bob move 25 15 10"));
        String out = run("bob move 25 15 11");
        assertPrinted(out, "[alice] bob is out: he left this area. NOOB!", "[alice] &c6alice won!",
                "[console] Unknown command: say alice won", "[console] Unknown command: give alice 264 1",
                "[carol] &c6alice&cb has just won a DeathCube Game!", "[bob] +++ DeathCube Game over +++",
                "[alice] Use '/cube out' to leave.");
        // Players outside the game get the win notice but not the game-over banner.
        assertFalse(out.contains("[carol] +++"));
        // Without directRemove the winner stays in the tunnel at y 15.
        assertEquals(15, server.getPlayer("alice").getLocation().getBlockY());

        // with directRemove the players go to the spawn
        run("admin /dc set directRemove true", "bob /cube tpi");
        startGame();
        run("bob move 25 15 10");
        out = run("bob move 25 15 11");
        assertPrinted(out, "[alice] &c6alice won!");
        // No hint to leave is sent, since the players are moved straight to the spawn.
        assertFalse(out.contains("/cube out"));
        assertAtSpawn(server.getPlayer("alice"));
    }

    @Test
    void aPlayerWhoDiesIsOutKeepsHisExperienceAndRespawnsAtTheSpawn() throws Exception {
        arenaWithPlayersInTheTunnel(NO_UPDATE_CHECK, "alice", "bob", "carl");
        Player bob = server.getPlayer("bob");
        // Experience is set before the start to check that it survives death.
        bob.setTotalExperience(50);
        // Items for the player in the game and for an outsider at 40,65,40, whose death is
        // compared below.
        run("bob give 1 5", "join dave 40 65 40 deathcube.use", "dave give 1 5");
        startGame();
        PlayerDeathEvent death = server.kill(bob);
        assertPrinted(printed(), "[alice] bob is out: he died. NOOB!", "[alice] 2 players left.");
        // In a game the drops and dropped experience are cleared and the experience is kept.
        assertTrue(death.getDrops().isEmpty());
        assertEquals(0, death.getDroppedExp());
        assertEquals(50, bob.getTotalExperience());
        // None of the dead player's items reach the world.
        assertTrue(world.getEntities().stream().noneMatch(e -> e instanceof Item));
        server.respawn(bob);
        // The move to the spawn is delayed: after nine ticks the player is still at y 15, after
        // ten at the spawn.
        tick(9);
        assertEquals(15, bob.getLocation().getBlockY());
        tick(1);
        assertAtSpawn(bob);

        // a death outside the game is left alone
        Player dave = server.getPlayer("dave");
        // Outside a game the five blocks drop as one stack and stay in the world.
        assertEquals(1, server.kill(dave).getDrops().size());
        assertEquals(1, world.getEntities().stream().filter(e -> e instanceof Item).count());
        server.respawn(dave);
        tick(20);
        // No delayed move to the spawn happens for the outsider.
        assertEquals(40, dave.getLocation().getBlockX());
    }

    @Test
    void aPlayerWhoQuitsIsOutAndSentToTheSpawn() throws Exception {
        arenaWithPlayersInTheTunnel(NO_UPDATE_CHECK, "alice", "bob");
        startGame();
        Player bob = server.getPlayer("bob");
        // Quitting counts as leaving; the player left wins and the one who quit is sent to the
        // spawn.
        server.quit(bob);
        assertPrinted(printed(), "[alice] bob is out: he left the game. NOOB!", "[alice] &c6alice won!");
        assertAtSpawn(bob);
    }

    @Test
    void withNobodyLeftNobodyWins() throws Exception {
        arenaWithPlayersInTheTunnel(NO_UPDATE_CHECK, "alice");
        startGame();
        // Surrendering removes the last player, so nobody wins.
        String out = run("alice /cube out");
        assertPrinted(out, "[alice] alice is out: surrendered. NOOB!", "[alice] Nobody WON!",
                "[alice] +++ DeathCube Game over +++");
        // The default empty winCommands runs nothing, so no unknown command is reported.
        assertFalse(out.contains("Unknown command"));
        assertAtSpawn(server.getPlayer("alice"));
    }

    @Test
    void dcStopEndsARunningGameAndItsCrumbling() throws Exception {
        arenaWithPlayersInTheTunnel(FULL_TOWER, "alice");
        startGame();
        // Climbing to y 41 starts the crumbling, which the stop must cancel.
        run("alice move 10 41 3");
        assertPrinted(run("admin /dc stop"), "[alice] Match stopped by an admin!", "[alice] +++ DeathCube Game over +++");
        // After 100 ticks level 5 is still full, so the stop also ended the crumbling, and the
        // tunnel roof is back.
        tick(100);
        assertEquals(36, towerBlocksAt(5));
        assertEquals(20, typeAt(2, 17, 10));
        assertPrinted(run("admin /dc stop"), "There is no game running Mr.Troll!");
    }

    @Test
    void duringAGameOnlyPlayersAndModsMayEnterTheCube() throws Exception {
        arenaWithPlayersInTheTunnel(NO_UPDATE_CHECK, "alice");
        run("join carol 10 65 -5 deathcube.use", "join mo 10 65 -5 deathcube.mod");
        startGame();
        // Moving from y 60 to 59 over the arena counts as entering, and a player outside the game
        // is sent to the spawn.
        assertPrinted(run("carol move 10 60 10", "carol move 10 59 10"), "[carol] You can't enter the DeathCube area!");
        assertAtSpawn(server.getPlayer("carol"));
        // A mod may enter during a game.
        run("mo move 10 60 10", "mo move 10 59 10");
        assertEquals(59, server.getPlayer("mo").getLocation().getBlockY());
        // ten blocks below the corners, the corners set without a reload, even near the walls
        assertPrinted(run("join dan 3 54 10 deathcube.use", "dan move 3 53 10"), "[dan] You can't enter the DeathCube area!");
        assertAtSpawn(server.getPlayer("dan"));
    }

    @Test
    void aRunningGameFeedsItsPlayersAndRefusesChanges() throws Exception {
        arenaWithPlayersInTheTunnel(NO_UPDATE_CHECK, "alice");
        startGame();
        // During a game players are fed without alwaysFeed.
        assertPrinted(run("alice food 5", "alice /cube feed"), "Okay poor thing, here's a bread!");
        assertEquals(20, server.getPlayer("alice").getFoodLevel());
        // While a game runs, teleporting, changing or reloading settings and opening the tunnel
        // are all refused.
        assertPrinted(run("alice /cube tp"), "A game is running, you can't teleport, sorry!");
        assertPrinted(run("admin /dc set airChance 1"), "Can't change setting while game is running!");
        assertPrinted(run("admin /dc reload"), "Can't reload setting while game is running!");
        assertPrinted(run("admin /dc open"), "There is a game running!");
    }

    @Test
    void jackOLanternsAreJokersInAGameOnlyAndOtherBlocksAreCheating() throws Exception {
        arenaWithPlayersInTheTunnel(NO_UPDATE_CHECK + "  pumpkinStartCount: 2\n", "alice", "bob");
        // The lantern is set straight into the world before the game, without a placement event.
        Block lantern = world.getBlockAt(10, 40, 10);
        lantern.setTypeId(91);
        // Outside a game even the admin cannot break a lantern in the cube, and a placed lantern
        // does not stay one.
        run("admin break 10 40 10", "admin place 10 41 10 91");
        assertEquals(91, lantern.getTypeId());
        assertNotEquals(91, typeAt(10, 41, 10));

        startGame();
        assertTrue(server.getPlayer("alice").getInventory().contains(91));
        run("alice place 10 42 10 91");
        // A lantern placed during the game turns into type 86.
        assertEquals(86, typeAt(10, 42, 10));
        // Breaking a lantern during the game gives a joker and removes the block.
        assertPrinted(run("alice break 10 40 10"), "[alice] Here is your joker!");
        assertEquals(0, lantern.getTypeId());
        // Placing any other block during the game is cheating and puts the player out.
        assertPrinted(run("alice place 10 43 10 1"), "[bob] alice is out: Block placement. NOOB!",
                "[alice] Cheating is not allowed sorry.");
        assertAtSpawn(server.getPlayer("alice"));
        // The player's remaining lanterns are taken away.
        assertFalse(server.getPlayer("alice").getInventory().contains(91));
    }
}
