package me.baba43.DeathCube;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.dev.UpdateSite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

// The update check reaches the stand-in update site through the JVM's proxy setting.
class UpdateCheckTest extends HostTest {
    private static final byte[] INSTALLED = "installed jar".getBytes(StandardCharsets.UTF_8);
    private static final byte[] RELEASE = "released jar".getBytes(StandardCharsets.UTF_8);
    private static final Path JAR = Path.of("plugins/DeathCube.jar");

    private HttpServer site;

    @AfterEach
    void stopSite() {
        site.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // serves the version, starts the plug-in, runs the tick the check is scheduled for and asks /dci
    private String checkAgainst(String version, String config) throws Exception {
        site = UpdateSite.start(0, version, RELEASE);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        Files.createDirectories(JAR.getParent());
        Files.write(JAR, INSTALLED);
        start(config);
        return tick(10) + run("/dci");
    }

    @Test
    void aNewerReleaseIsReportedAndDownloaded() throws Exception {
        String out = checkAgainst("v0.60", null);
        assertPrinted(out, "DeathCube is not UpToDate. Please update!", "DC: Version v0.60 downloaded!",
                "[console] Your version v0.59 is not up to date!");
        assertArrayEquals(RELEASE, Files.readAllBytes(JAR));
    }

    @Test
    void withoutAutoUpdateANewerReleaseIsOnlyReported() throws Exception {
        String out = checkAgainst("v0.60", "options:\n  autoUpdate: false\n");
        assertPrinted(out, "[console] Your version v0.59 is not up to date!");
        assertFalse(out.contains("downloaded"));
        assertArrayEquals(INSTALLED, Files.readAllBytes(JAR));
    }

    @Test
    void theSameVersionIsUpToDate() throws Exception {
        String out = checkAgainst("v0.59", null);
        assertPrinted(out, "DeathCube is UpToDate", "[console] This server is using DeathCube version: v0.59");
        assertFalse(out.contains("not up to date"));
        assertArrayEquals(INSTALLED, Files.readAllBytes(JAR));
    }

    @Test
    void withoutCheckVersionTheSiteIsNotAsked() throws Exception {
        String out = checkAgainst("v0.60", NO_UPDATE_CHECK);
        assertPrinted(out, "Was not allowed to look for updates :(");
        assertFalse(out.contains("update site:"));
        assertFalse(out.contains("not up to date"));
    }
}
