// Stand-in for the maker's feedback server (saran-server.example/myapp/saran.php) and app-list server
// (apps.example/myapp/allapps.php and /myapp/gambar/<icon>), which can't be had here. Plain Java, no dependency.
// The app's URLs stay as written: the JVM reaches this server through http.proxyHost / http.proxyPort.
// Run: java stubs/server/stubserver/StubServer.java [port] [data folder]   (defaults 8089, stubs/server/data)
// The data folder holds apps.tsv (one app a line: id, nama, deskripsi, icon, tab-separated), the icon files,
// and saran.txt, to which every suggestion received is appended.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    private final HttpServer server;
    private final File data;

    public StubServer(int port, File data) throws IOException {
        this.data = data;
        // This binds only to loopback, and a backlog of 0 lets the system pick its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Contexts match by path prefix, so any path under these three reaches the same handler.
        server.createContext("/myapp/saran.php", this::saran);
        server.createContext("/myapp/allapps.php", this::allApps);
        server.createContext("/myapp/gambar/", this::gambar);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void saran(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' or an empty key is skipped, and a repeated key keeps its last
            // value.
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String saran = form.getOrDefault("saran", ""), app = form.getOrDefault("app", "");
        // A wrong method or a missing field still answers 200, so the client must read "sukses" to
        // tell the cases apart.
        if (!exchange.getRequestMethod().equals("POST") || saran.isEmpty() || app.isEmpty()) {
            send(exchange, 200, "{\"sukses\":0}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Newlines become spaces so that each line of saran.txt holds exactly one suggestion.
        Files.writeString(new File(data, "saran.txt").toPath(), app + "\t" + saran.replace("\n", " ") + "\n",
                StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        send(exchange, 200, "{\"sukses\":1}".getBytes(StandardCharsets.UTF_8));
    }

    private void allApps(HttpExchange exchange) throws IOException {
        File file = new File(data, "apps.tsv");
        List<String> lines = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : List.of();
        StringBuilder apps = new StringBuilder();
        for (String line : lines) {
            String[] f = line.split("\t");
            // split drops trailing empty fields, so a line with an empty icon also has fewer than
            // four fields and is skipped.
            if (f.length < 4) {
                continue;
            }
            apps.append(apps.length() == 0 ? "" : ",").append("{\"id\":").append(json(f[0])).append(",\"nama\":").append(json(f[1]))
                    .append(",\"deskripsi\":").append(json(f[2])).append(",\"icon\":").append(json(f[3])).append('}');
        }
        // With no usable line, the reply carries no "myapp" list at all.
        String reply = apps.length() == 0 ? "{\"sukses\":0}" : "{\"sukses\":1,\"myapp\":[" + apps + "]}";
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private void gambar(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/myapp/gambar/".length());
        File file = new File(data, name);
        // Only a plain file lying directly in the data folder is served. Anything else gets a 404
        // with no body.
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static String json(String text) {
        // Backslashes are escaped first, so the backslashes added before quotes are not doubled.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer there is no body, whereas 0 would start a chunked reply.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        // A port that is not a number throws NumberFormatException before the server starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        // The server's dispatcher thread keeps the JVM running after main returns.
        new StubServer(port, data);
        System.out.println("Stand-in server on 127.0.0.1:" + port + ", data in " + data);
    }
}
