// Stand-in for the vendor's servers (pages, login, update check, device registration), which can't be reached here.
// The app reaches it as its HTTP proxy, so it routes by the path of the URL that it is sent, whatever the host.
// Settings and members: server.properties. Run: java stubs/server/BackendServer.java [port] (8089 by default)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.Properties;

public class BackendServer {

    static final Properties settings = new Properties();

    public static void main(String[] args) throws IOException {
        settings.load(new FileReader("stubs/server/server.properties"));
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        System.out.println("Backend stand-in listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String query = "&" + uri.getRawQuery() + "&";
        System.out.println(exchange.getRequestMethod() + " " + uri);

        String answer = null;
        Path file = Paths.get("stubs/server" + path);
        if (path.equals("/getversion.php")) {
            answer = "androidversion:" + settings.getProperty("androidversion");
        } else if (path.equals("/login.php")) {
            // a member's username and the MD5 of the password, as the app sends them
            boolean member = settings.stringPropertyNames().stream().anyMatch(key -> key.startsWith("member.")
                    && query.contains("&username=" + key.substring(7) + "&password=" + settings.getProperty(key) + "&"));
            answer = member ? "success" : "errortext: <b>Incorrect login</b>";
        } else if (path.equals("/register_device.php")) {
            System.out.println("Device registered: " + new String(exchange.getRequestBody().readAllBytes()));
            answer = "OK";
        }
        byte[] body = answer != null ? answer.getBytes() : path.startsWith("/clients/iuecwalocal83761/") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
        exchange.getResponseBody().write(body != null ? body : new byte[0]);
        exchange.close();
    }
}
