/*
 * STAND-IN: this is not part of the product. The lottery web sites can't be
 * reached here, so this small web server stands in for them: it answers with
 * files put in a folder for a run, and with nothing else.
 *
 * Layout of the folder: <root>/<host>/<path>[?<query>], e.g. the address
 *   https://data.ny.gov/api/views/6nbc-h7bj/rows.csv?accessType=DOWNLOAD
 * is answered with the file
 *   <root>/data.ny.gov/api/views/6nbc-h7bj/rows.csv?accessType=DOWNLOAD
 * The program sends its addresses here when started with
 *   -Dcyleno.update.server=http://127.0.0.1:<port>
 * (requests come as /<host>/<path>?<query>).
 *
 * GET answers with that file. POST (the form post-back of the Sazka pages)
 * answers with the file of the same name plus ".post" when there is one,
 * otherwise with the same file as GET. A missing file is 404; other methods
 * are 405. Listens on 127.0.0.1 only.
 *
 * Start (JDK 17, no other library):
 *   java stubs/webserver/StandInWebServer.java <root folder> [port]
 * Port 0 or none picks a free port; the first line printed is
 *   Serving <root> on http://127.0.0.1:<port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StandInWebServer {

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: java StandInWebServer.java <root folder> [port]");
            System.exit(2);
        }
        Path root = Paths.get(args[0]).toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(root, exchange));
        server.start();
        System.out.println("Serving " + root + " on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    private static void answer(Path root, HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            // The posted form fields are read and dropped, so every POST to one address gets the
            // same answer, unlike a real form post-back, whose page depends on the fields sent.
            try (InputStream body = exchange.getRequestBody()) {
                body.readAllBytes();
            }
            if (!method.equals("GET") && !method.equals("POST")) {
                send(exchange, method, uri, 405, null);
                return;
            }
            String name = uri.getPath() + (null == uri.getRawQuery() ? "" : "?" + uri.getRawQuery());
            Path file = root.resolve(name.substring(1)).normalize();
            if (!file.startsWith(root)) {
                send(exchange, method, uri, 404, null);
                return;
            }
            if (method.equals("POST")) {
                Path post = file.resolveSibling(file.getFileName() + ".post");
                if (Files.isRegularFile(post)) {
                    file = post;
                }
            }
            send(exchange, method, uri, Files.isRegularFile(file) ? 200 : 404, file);
        }
    }

    private static void send(HttpExchange exchange, String method, URI uri, int status, Path file) throws IOException {
        System.out.println(method + " " + uri + " -> " + status + (200 == status ? " " + file : ""));
        if (200 != status) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] content = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
