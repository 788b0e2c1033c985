/*
 * Runs the version check and download against a local HTTPS site, whose certificate store is
 * trusted once for the whole class. startAgainst writes known jar bytes into plugins, starts the
 * plug-in and ticks the scheduler to the launch of the check; checkAgainst then waits for task 1
 * to finish before asking /dci. Tests compare the printed notices and whether the release bytes
 * arrive in DeathCube.jar.new while DeathCube.jar keeps the installed bytes.
 */
package me.baba43.DeathCube;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.bukkit.dev.UpdateSite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The update check reaches the stand-in update site over HTTPS through the JVM's proxy setting, beside the server thread.
class UpdateCheckTest extends HostTest {
    /**
     * Distinct contents let the tests tell the installed jar from a downloaded release.
     */
    private static final byte[] INSTALLED = "installed jar".getBytes(StandardCharsets.UTF_8);
    private static final byte[] RELEASE = "released jar".getBytes(StandardCharsets.UTF_8);
    private static final Path JAR = Path.of("plugins/DeathCube.jar");
    /**
     * Where a downloaded release is expected, next to the loaded jar.
     */
    private static final Path PENDING = Path.of("plugins/DeathCube.jar.new");

    private ServerSocket site;

    // the site's certificate is made once and trusted before the first HTTPS connection
    @BeforeAll
    static void trustTheSite() throws Exception {
        // Starting once on port 0 and closing at once creates the certificate store; the trust
        // properties must be set before any HTTPS connection reads them.
        UpdateSite.start(0, "", null).close();
        System.setProperty("javax.net.ssl.trustStore", UpdateSite.KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", UpdateSite.PASSWORD);
    }

    @AfterEach
    void stopSite() throws Exception {
        site.close();
        // Proxy properties are cleared so a later test does not reach a closed site.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    // starts the plug-in with its jar installed against the site, runs the tick the check is scheduled for
    private String startAgainst(ServerSocket site, String config) throws Exception {
        this.site = site;
        // HTTPS connections are routed through the local socket.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(site.getLocalPort()));
        Files.createDirectories(JAR.getParent());
        Files.write(JAR, INSTALLED);
        start(config);
        // Ten ticks reach the tick the check is scheduled for.
        return tick(10);
    }

    // serves the version (and the jar, unless null), waits for the check that is the plug-in's first task, asks /dci
    private String checkAgainst(String version, byte[] jar, String config) throws Exception {
        String out = startAgainst(UpdateSite.start(0, version, jar), config);
        // Task 1 runs the check off the server thread; polling every 20 ms until it ends keeps
        // /dci from being asked too early.
        while (server.getScheduler().isCurrentlyRunning(1)) {
            Thread.sleep(20);
        }
        return out + run("/dci");
    }

    @Test
    void aNewerReleaseIsReportedAndDownloaded() throws Exception {
        String out = checkAgainst("v0.60", RELEASE, null);
        assertPrinted(out, "DeathCube is not UpToDate. Please update!", "DC: Version v0.60 downloaded!",
                "[console] Your version v0.59 is not up to date!");
        // the loaded jar stays; the release waits beside it
        assertArrayEquals(INSTALLED, Files.readAllBytes(JAR));
        // The release was saved beside the jar instead of over it.
        assertArrayEquals(RELEASE, Files.readAllBytes(PENDING));
    }

    @Test
    void aFailedDownloadIsNotReportedAsDone() throws Exception {
        // No jar is served, so the download fails and no pending file is left.
        String out = checkAgainst("v0.60", null, null);
        assertPrinted(out, "DeathCube is not UpToDate. Please update!", "DC: File download ERROR!");
        assertFalse(out.contains("downloaded"));
        assertFalse(Files.exists(PENDING));
    }

    @Test
    void aSiteThatDoesNotAnswerDoesNotHoldUpTheServer() throws Exception {
        // Accepts connections on loopback but never answers them.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Starting and ticking must finish within five seconds although the check never gets a
        // reply.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> startAgainst(silent, null));
        assertPrinted(run("/dci"), "[console] This server is using DeathCube version: v0.59");
    }

    @Test
    void withoutAutoUpdateANewerReleaseIsOnlyReported() throws Exception {
        // autoUpdate false keeps the report but skips the download.
        String out = checkAgainst("v0.60", RELEASE, "options:\n  autoUpdate: false\n");
        assertPrinted(out, "[console] Your version v0.59 is not up to date!");
        assertFalse(out.contains("downloaded"));
        assertFalse(Files.exists(PENDING));
    }

    @Test
    void theSameVersionIsUpToDate() throws Exception {
        // The same version counts as up to date, and nothing is downloaded.
        String out = checkAgainst("v0.59", RELEASE, null);
        assertPrinted(out, "DeathCube is UpToDate", "[console] This server is using DeathCube version: v0.59");
        assertFalse(out.contains("not up to date"));
        assertFalse(Files.exists(PENDING));
    }

    @Test
    void withoutCheckVersionTheSiteIsNotAsked() throws Exception {
        // checkVersion false keeps the site from being asked at all.
        String out = checkAgainst("v0.60", RELEASE, NO_UPDATE_CHECK);
        assertPrinted(out, "Was not allowed to look for updates :(");
        assertFalse(out.contains("update site:"));
        assertFalse(out.contains("not up to date"));
    }
}
