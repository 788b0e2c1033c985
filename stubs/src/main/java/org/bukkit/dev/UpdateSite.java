// Stand-in for DeathCube's update site (dev.bukkit.org): an HTTP server on this machine that serves the files page
// naming one release, that release's page and its jar, from the version and jar it was started with. The plug-in's
// URLs reach it when the host starts with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
package org.bukkit.dev;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class UpdateSite {
    public static HttpServer start(int port, String version, byte[] jar) throws IOException {
        String files = "/server-mods/deathcube/files/";
        String release = files + version.replaceAll("[^A-Za-z0-9]", "-") + "/";
        String download = "/media/files/" + jar.length + "/" + release.substring(files.length()) + "DeathCube.jar";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // a proxy request names the whole URL; the path tells the page
            String path = exchange.getRequestURI().getPath();
            System.out.println("update site: " + exchange.getRequestURI());
            byte[] body = null;
            if (path.equals(files)) {
                body = ("<td class=\"col-file\"><a href=\"" + release + "\">DeathCube " + version + "</a></td>\n")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(release)) {
                body = ("<a href=\"http://dev.bukkit.org" + download + "\">Download</a>\n")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(download)) {
                body = jar;
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    // PORT VERSION JAR
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], Files.readAllBytes(Path.of(args[2])));
        System.out.println("update site: DeathCube " + args[1] + " on port " + args[0]);
    }
}
