/*
 * Stand-in for the guide's content server, which can't be had here. It serves the files of one
 * folder (stubs/server/content) by request path: "/sights" is sights.json, "/images/header.png" is
 * that image. "${base}" in a document becomes the server's own address. For the parameters that
 * the app sends it does the server's work:
 *  - favorites=ID,ID,... answers the document with its listItems replaced by every served list
 *    item whose id is one of those ids;
 *  - query=TEXT answers it with every served list item whose title, subTitle or keywords contain
 *    TEXT, ignoring case;
 *  - any other parameter (os=android) changes nothing.
 * The app's start and its tests run it in-process on the port that R.string.url names.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
    public static final File FOLDER = new File("stubs/server/content");

    private static HttpServer server;

    /** Starts serving at base, an address such as "http://localhost:8765/"; a running server stays. */
    public static synchronized void start(String base) throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", URI.create(base).getPort()), 0);
        } catch (BindException e) {
            // Already served by this process, from another copy of this class.
            return;
        }
        server.createContext("/", exchange -> serve(exchange, base));
        server.start();
    }

    /** Stops serving, as when the real server is gone. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange, String base) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(FOLDER, path);
        if (!file.isFile()) {
            file = new File(FOLDER, path + ".json");
        }
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        byte[] body;
        String type = "application/octet-stream";
        if (file.getName().endsWith(".json")) {
            type = "application/json; charset=utf-8";
            String text = document(file, base);
            try {
                text = answer(text, parameters(exchange.getRequestURI().getRawQuery()), base);
            } catch (JSONException e) {
                // A document that isn't JSON goes out as it is.
            }
            body = text.getBytes(StandardCharsets.UTF_8);
        } else {
            body = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".png")) {
                type = "image/png";
            } else if (file.getName().endsWith(".html")) {
                type = "text/html; charset=utf-8";
            }
        }

        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String answer(String document, Map<String, String> parameters, String base) throws IOException, JSONException {
        String favorites = parameters.get("favorites");
        String query = parameters.get("query");
        if (favorites == null && query == null) {
            return document;
        }

        List<String> ids = favorites == null ? null : Arrays.asList(favorites.split(","));
        String text = query == null ? null : query.toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (JSONObject item : servedListItems(FOLDER, base)) {
            if (ids != null && !ids.contains(item.optString("id", null))) {
                continue;
            }
            if (text != null && !searchText(item).contains(text)) {
                continue;
            }
            found.put(item);
        }

        JSONObject answer = new JSONObject(document);
        answer.put("listItems", found);
        return answer.toString();
    }

    private static String searchText(JSONObject item) throws JSONException {
        StringBuilder text = new StringBuilder(item.optString("title")).append('\n').append(item.optString("subTitle"));
        JSONArray keywords = item.optJSONArray("keywords");
        for (int i = 0; keywords != null && i < keywords.length(); i++) {
            text.append('\n').append(keywords.getString(i));
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static List<JSONObject> servedListItems(File folder, String base) throws IOException, JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                items.addAll(servedListItems(file, base));
            } else if (file.getName().endsWith(".json")) {
                JSONArray listItems = new JSONObject(document(file, base)).optJSONArray("listItems");
                for (int i = 0; listItems != null && i < listItems.length(); i++) {
                    items.add(listItems.getJSONObject(i));
                }
            }
        }
        return items;
    }

    /** A served document's text, with "${base}" made the server's own address. */
    private static String document(File file, String base) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${base}", base);
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }
}
