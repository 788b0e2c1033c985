// Stand-in for DeathCube's update site (dev.bukkit.org): an HTTPS server on this machine that serves the files page
// naming one release, that release's page and its jar, from the version and jar it was started with (no jar: its
// download fails). It is reached as a proxy: the host starts with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
// and trusts the site's own certificate for dev.bukkit.org, which the first start writes to update-site.p12 with
// the JDK's keytool: -Djavax.net.ssl.trustStore=update-site.p12 -Djavax.net.ssl.trustStorePassword=update-site
package org.bukkit.dev;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class UpdateSite {
    public static final String KEYSTORE = "update-site.p12";
    public static final String PASSWORD = "update-site";

    public static ServerSocket start(int port, String version, byte[] jar) throws IOException {
        String files = "/server-mods/deathcube/files/";
        String release = files + version.replaceAll("[^A-Za-z0-9]", "-") + "/";
        String download = "/media/files/" + release.substring(files.length()) + "DeathCube.jar";
        SSLContext tls = tls();
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread site = new Thread(() -> {
            while (!proxy.isClosed()) {
                try (Socket tunnel = proxy.accept()) {
                    // CONNECT dev.bukkit.org:443, then one request in TLS through the tunnel
                    readHead(tunnel.getInputStream());
                    tunnel.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    SSLSocket https = (SSLSocket) tls.getSocketFactory().createSocket(tunnel, null, tunnel.getPort(), false);
                    https.setUseClientMode(false);
                    String path = readHead(https.getInputStream()).split(" ")[1];
                    System.out.println("update site: " + path);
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
                    OutputStream out = https.getOutputStream();
                    out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
                            + (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    if (body != null) {
                        out.write(body);
                    }
                    out.flush();
                    https.close();
                } catch (IOException | RuntimeException e) {
                    if (!proxy.isClosed()) {
                        System.out.println("update site: " + e);
                    }
                }
            }
        });
        site.start();
        return proxy;
    }

    // the request or CONNECT line; the headers up to the empty line are read and left
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            head.write(b);
            if (head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0];
    }

    // the site's key and certificate for dev.bukkit.org, made once by keytool
    private static SSLContext tls() throws IOException {
        File store = new File(KEYSTORE);
        try {
            if (!store.exists()) {
                Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", KEYSTORE, "-storepass", PASSWORD, "-alias", "dev.bukkit.org",
                        "-keyalg", "RSA", "-dname", "CN=dev.bukkit.org", "-ext", "san=dns:dev.bukkit.org", "-validity", "3650")
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not write " + KEYSTORE);
                }
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(store, PASSWORD.toCharArray()), PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    // PORT VERSION JAR
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], Files.readAllBytes(Path.of(args[2])));
        System.out.println("update site: DeathCube " + args[1] + " on port " + args[0]);
    }
}
