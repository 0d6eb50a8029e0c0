// Stand-in for the vendor's servers (pages, login, update check, device registration), which can't be reached
// here. The app reaches it as its HTTP proxy, so it routes by the path of the URL it is sent, whatever the host.
// Its settings and members are in server.properties. Run: java stubs/server/BackendServer.java [port] (8089 by default)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Properties;

public class BackendServer {

    static final Path DIR = Paths.get("stubs/server");

    static final Properties settings = new Properties();

    public static void main(String[] args) throws IOException {
        try (Reader in = Files.newBufferedReader(DIR.resolve("server.properties"))) {
            settings.load(in);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        System.out.println("Backend stand-in listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Properties fields = new Properties();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : (uri.getRawQuery() + "&" + form).split("&")) {
            String[] field = pair.split("=", 2);
            fields.setProperty(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        System.out.println(exchange.getRequestMethod() + " " + uri);

        int status = 200;
        byte[] body;
        Path file = DIR.resolve(path.substring(1));
        if (path.startsWith("/clients/iuecwalocal83761/") && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else if (path.equals("/getversion.php")) {
            body = ("androidversion:" + settings.getProperty("androidversion")).getBytes();
        } else if (path.equals("/login.php")) {
            String password = settings.getProperty("member." + fields.getProperty("username"));
            boolean valid = password != null && md5(password).equals(fields.getProperty("password"));
            body = (valid ? "success" : "errortext: <b>Incorrect username or password.</b>").getBytes();
        } else if (path.equals("/register_device.php")) {
            System.out.println("Device registered: regid=" + fields.getProperty("regid") + " appid=" + fields.getProperty("appid")
                    + " version=" + fields.getProperty("version") + " deviceid=" + fields.getProperty("deviceid"));
            body = "OK".getBytes();
        } else {
            status = 404;
            body = "Not found".getBytes();
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
