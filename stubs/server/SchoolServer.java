// Stand-in for the school's two servers (web API and question library), which can't be had here.
// Run from the project root: java stubs/server/SchoolServer.java PORT [FOLDER]
// Accounts and the newest app version come from stubs/server/school.properties; uploads are stored in,
// and any other path is served from, FOLDER (default: files). Each request is logged on stdout.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    }

    static void handle(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + exchange.getRequestHeaders().entrySet());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/pc/user/main/login")) {
            String text = new String(body, StandardCharsets.UTF_8);
            String password = settings.getProperty("account." + field(text, "user_name"));
            boolean match = password != null && password.equals(field(text, "user_password"));
            json(exchange, 200, match ? 1 : 2, match ? "welcome" : "wrong user name or password");
        } else if (path.equals("/pc/upload/main/is_new")) {
            Matcher asked = Pattern.compile("apkVersion=(\\d+)").matcher("" + exchange.getRequestURI().getQuery());
            int newest = Integer.parseInt(settings.getProperty("apkVersion"));
            if (!asked.find()) {
                json(exchange, 400, 2, "apkVersion is missing");
            } else if (newest > Integer.parseInt(asked.group(1))) {
                json(exchange, 200, 1, "version " + newest + " is out");
            } else {
                json(exchange, 200, 2, "up to date");
            }
        } else if (path.equals("/questionlib/fileUpload/task/upload")) {
            upload(exchange, new String(body, StandardCharsets.ISO_8859_1));
        } else {
            Path file = folder.resolve(path.substring(1)).normalize();
            boolean found = file.startsWith(folder) && Files.isRegularFile(file);
            reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        }
    }

    static void upload(HttpExchange exchange, String body) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)")
                .matcher("" + exchange.getRequestHeaders().getFirst("Content-Type"));
        for (String part : boundary.find() ? body.split(Pattern.quote("--" + boundary.group(1))) : new String[0]) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"file\"(; filename=\"([^\"]+)\")?")
                    .matcher(part.substring(0, Math.max(headEnd, 0)));
            if (name.find()) {
                String fileName = Paths.get(name.group(2) == null ? "upload" : name.group(2)).getFileName().toString();
                Files.write(folder.resolve(fileName),
                        part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                json(exchange, 200, 1, "stored as /" + fileName);
                return;
            }
        }
        json(exchange, 400, 2, "no part named file");
    }

    static String field(String json, String name) {
        Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return value.find() ? value.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    static void json(HttpExchange exchange, int status, int code, String msg) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        reply(exchange, status, ("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
