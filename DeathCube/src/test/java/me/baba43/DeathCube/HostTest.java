package me.baba43.DeathCube;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

// Starts the plug-in in the stand-in host as a server does, from a clean plugins/ folder, and reads what it prints.
abstract class HostTest {
    /**
     * A config.yml body; tests append lines indented two spaces, which YAML nests under options.
     */
    static final String NO_UPDATE_CHECK = "options:\n  checkVersion: false\n";

    protected Server server;
    protected Main host;
    protected DeathCube plugin;
    protected World world;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    @BeforeEach
    void cleanPluginsFolder() throws IOException {
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> paths = Files.walk(Path.of("plugins"))) {
                // Reverse order deletes children before their folder, as File.delete fails on a
                // folder that is not empty.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        // Everything the plug-in and host print is caught here until restoreOut.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void restoreOut() {
        System.setOut(stdout);
    }

    // plugin.yml, main class, onLoad, onEnable; config.yml is written first unless null
    protected void start(String config) throws Exception {
        // Written before the plug-in loads, as onLoad and onEnable may read it; null writes
        // nothing.
        if (config != null) {
            Files.createDirectories(Path.of("plugins/DeathCube"));
            Files.writeString(Path.of("plugins/DeathCube/config.yml"), config);
        }
        server = new Server();
        plugin = (DeathCube) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
        host = new Main(server);
        world = server.getWorlds().get(0);
    }

    // console lines as a person types them; returns what was printed since the last read
    protected String run(String... lines) {
        for (String line : lines) {
            host.handle(line);
        }
        return printed();
    }

    protected String printed() {
        String text = printed.toString(StandardCharsets.UTF_8);
        // Reset so the next call returns only newer output.
        printed.reset();
        return text;
    }

    protected String tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
        }
        return printed();
    }

    protected int typeAt(int x, int y, int z) {
        return world.getBlockAt(x, y, z).getTypeId();
    }

    // the arena runs from 0,64,0 to 19,64,19; its spawn is 30,66,40 and its block-bar starts at 30,65,30
    protected void prepareArena() {
        // The admin moves to each point before the /dcc step that names it.
        run("join admin 0 65 0 deathcube.admin", "admin /dcc 1", "admin move 19 65 19", "admin /dcc 2",
                "admin move 30 65 40", "admin /dcc spawn", "admin move 30 65 30", "admin /dcc bar", "admin /dcc");
    }

    static void assertPrinted(String output, String... lines) {
        for (String line : lines) {
            // Substring match only: order is not checked and other output may come between.
            assertTrue(output.contains(line), "expected \"" + line + "\" in:\n" + output);
        }
    }
}
