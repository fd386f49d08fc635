// Stand-in for the school's web API and question library servers, which can't be had here. From the
// project root: java stubs/server/SchoolServer.java PORT [FOLDER]. Accounts and the newest app version are
// in stubs/server/school.properties; uploads go to FOLDER (default: files), which serves any other path.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {

    static final Properties settings = new Properties();
    static Path folder;

    public static void main(String[] args) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/school.properties"))) {
            settings.load(in);
        }
        folder = Files.createDirectories(Paths.get(args.length > 1 ? args[1] : "files")).toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", SchoolServer::handle);
        server.start();
        System.out.println("listening on port " + args[0]);
    }

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        System.out.println(exchange.getRequestMethod() + " " + uri + " " + exchange.getRequestHeaders().entrySet());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = uri.getPath();
        if (path.equals("/pc/user/main/login")) {
            String password = settings.getProperty("account." + field(body, "user_name"));
            boolean match = password != null && password.equals(field(body, "user_password"));
            json(exchange, 200, match ? 1 : 2, match ? "welcome" : "wrong user name or password");
        } else if (path.equals("/pc/upload/main/is_new")) {
            String asked = find("apkVersion=(\\d+)", "" + uri.getQuery());
            String newest = settings.getProperty("apkVersion");
            boolean newer = asked == null || Integer.parseInt(newest) > Integer.parseInt(asked);
            json(exchange, 200, newer ? 1 : 2, newer ? "version " + newest + " is out" : "up to date");
        } else if (path.equals("/questionlib/fileUpload/task/upload")) {
            String boundary = find("boundary=\"?([^\";]+)", "" + exchange.getRequestHeaders().getFirst("Content-Type"));
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd > 0 && part.substring(0, headEnd).contains("; name=\"file\"")) {
                    Path file = Paths.get("" + find("filename=\"([^\"]+)\"", part.substring(0, headEnd))).getFileName();
                    Files.write(folder.resolve(file), part.substring(headEnd + 4, part.length() - 2).getBytes(ISO_8859_1));
                    json(exchange, 200, 1, "stored as /" + file);
                    return;
                }
            }
            json(exchange, 400, 2, "no part named file");
        } else {
            Path file = folder.resolve(path.substring(1)).normalize();
            boolean found = file.startsWith(folder) && Files.isRegularFile(file);
            reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        }
    }

    static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    static String field(byte[] json, String name) {
        String value = find("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"", new String(json, UTF_8));
        return value == null ? null : value.replaceAll("\\\\(.)", "$1");
    }

    static void json(HttpExchange exchange, int status, int code, String msg) throws IOException {
        reply(exchange, status, ("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}").getBytes(UTF_8));
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
