// Stand-in for the app's translation server (POST https://HOST/service/api.php), which can't be
// had here. It serves HTTPS on this machine and answers the functions the app sends: signup, login
// and rate keep a small user file; translate and img_translate hand the text to Apertium (Debian's
// apertium with apertium-eng-spa: English and Spanish). Anything else answers status "ERROR".
// Run: java Backend.java PORT DIR (DIR holds backend.p12 and users.properties); see ./serve.

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final Map<String, String> LANGUAGES = Map.of("English", "eng", "Spanish", "spa");
    static final Pattern PAIR = Pattern.compile("\"([^\"\\\\]*)\"\\s*:\\s*\"([^\"\\\\]*)\"");
    static final Pattern OBJECT = Pattern.compile("\\{\\s*(" + PAIR + "(\\s*,\\s*" + PAIR + ")*)?\\s*\\}");
    static final SecureRandom RANDOM = new SecureRandom();

    // username -> "logins,rated"
    static final Properties users = new Properties();
    static Path usersFile;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path dir = Path.of(args[1]);
        usersFile = dir.resolve("users.properties");
        if (Files.exists(usersFile)) {
            try (FileInputStream in = new FileInputStream(usersFile.toFile())) {
                users.load(in);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("backend.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/service/api.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer;
            try {
                answer = answer(form(body)).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                answer = error().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("backend stand-in listening on https://localhost:" + port + "/service/api.php");
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static synchronized String answer(Map<String, String> f) throws Exception {
        String function = f.getOrDefault("function", "");
        String username = f.getOrDefault("username", "");
        String[] record = users.getProperty(username, "").split(",");
        boolean known = !username.isEmpty() && users.containsKey(username);
        switch (function) {
            case "signup": {
                String name = "user" + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
                save(name, 0, false);
                return ok("\"username\":\"" + name + "\"");
            }
            case "login": {
                if (!known) return error();
                int logins = Integer.parseInt(record[0]) + 1;
                boolean rated = Boolean.parseBoolean(record[1]);
                save(username, logins, rated);
                // Every third login asks for a rating, until the user has sent one.
                return ok("\"rate\":\"" + (logins % 3 == 0 && !rated ? "yes" : "no") + "\"");
            }
            case "rate": {
                if (!known) return error();
                save(username, Integer.parseInt(record[0]), true);
                return ok("");
            }
            case "translate": {
                String text = translate(f.get("from"), f.get("to"), decode(f.get("content")));
                return ok(content(text));
            }
            case "img_translate": {
                String lines = decode(f.get("content"));
                if (!OBJECT.matcher(lines).matches()) return error();
                Map<String, String> translated = new LinkedHashMap<>();
                Matcher pair = PAIR.matcher(lines);
                while (pair.find()) {
                    String line = URLDecoder.decode(pair.group(2), StandardCharsets.UTF_8);
                    translated.put(pair.group(1), translate(f.get("from"), f.get("to"), line));
                }
                StringBuilder json = new StringBuilder("{");
                for (Map.Entry<String, String> e : translated.entrySet()) {
                    if (json.length() > 1) json.append(',');
                    json.append('"').append(e.getKey()).append("\":\"")
                            .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('"');
                }
                return ok(content(json.append('}').toString()));
            }
            default:
                return error();
        }
    }

    static void save(String username, int logins, boolean rated) throws Exception {
        users.setProperty(username, logins + "," + rated);
        try (FileOutputStream out = new FileOutputStream(usersFile.toFile())) {
            users.store(out, "username=logins,rated");
        }
    }

    /** The app sends Base64 of UTF-8 text with '+' as '_'; anything else throws. */
    static String decode(String content) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(content.replace('_', '+'));
        return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes)).toString();
    }

    static String translate(String from, String to, String text) throws Exception {
        String source = LANGUAGES.get(from), target = LANGUAGES.get(to);
        if (from == null || !from.equals(to) && (source == null || target == null)) {
            throw new IllegalArgumentException("no translation from " + from + " to " + to);
        }
        if (from.equals(to)) return text;
        Process apertium = new ProcessBuilder("apertium", "-u", source + "-" + target).start();
        try (OutputStream in = apertium.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(apertium.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (apertium.waitFor() != 0) throw new IllegalStateException("apertium failed");
        // A dropped pronoun leaves its blank in front ("I have" gives " Tengo").
        return out.strip();
    }

    static String content(String text) {
        return "\"content\":\"" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "\"";
    }

    static String ok(String info) {
        return "{\"status\":\"OK\",\"info\":{" + info + "}}";
    }

    static String error() {
        return "{\"status\":\"ERROR\"}";
    }
}
