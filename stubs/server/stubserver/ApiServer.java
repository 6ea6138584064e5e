// Stand-in for the app's backend (the camera API of RetrofitFactory, the mind API, the agreement and
// privacy pages, images and template zips): the real servers can't be had. A small HTTP server on
// 127.0.0.1 that answers every endpoint from a data file, so adding an endpoint = adding a file:
//   POST <path>  -> data/<path>.json; its item list (dataBean.list, data.list or data) is filtered by the
//                   request's JSON fields (category, faceId, categoryid) and paged (pageIndex/pageSize,
//                   page_index/page_size; a "total" beside the list gets the filtered count).
//   GET  <path>  -> data/<path> as is, else data/<path>.html or .json; a .png/.jpg/.gif without a file is a
//                   solid-colour placeholder image (colour from the name); a .zip without a file is made from
//                   the folder data/<path without .zip>/ (or holds one placeholder image).
// "{server}" in a data file is replaced by the server's own address.
package stubserver;

import com.evvinix.common.lib.retorfit.MindRetrofitFactory;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.SPUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final String[] FILTERS = {"category", "faceId", "categoryid"};
    private static ApiServer running;

    public final HttpServer server;
    public final File data;
    public final String url;
    /** The body of the last POST per path, for tests to check what the app sent. */
    public final java.util.Map<String, JsonObject> requests = new java.util.concurrent.ConcurrentHashMap<>();

    public ApiServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The server of this JVM, started on a free port on first use. */
    public static synchronized ApiServer get() throws IOException {
        if (running == null) {
            running = new ApiServer(new File("stubs/server/data"), 0);
        }
        return running;
    }

    /** The server of this JVM, with the app's server setting pointed at it (for tests and the start command). */
    public static ApiServer forApp() throws IOException {
        ApiServer s = get();
        SPUtil.getInstance().putString("server_address", s.url);
        RetrofitFactory.instance = null;
        MindRetrofitFactory.instance = null;
        return s;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject request = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                requests.put(path, request);
                File f = new File(data, path + ".json");
                body = f.isFile() ? answer(f, request).getBytes(StandardCharsets.UTF_8) : null;
            } else {
                File f = new File(data, path);
                if (f.isFile()) {
                    body = Files.readAllBytes(f.toPath());
                    type = "application/octet-stream";
                } else if (new File(data, path + ".html").isFile()) {
                    body = read(new File(data, path + ".html")).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else if (new File(data, path + ".json").isFile()) {
                    body = read(new File(data, path + ".json")).getBytes(StandardCharsets.UTF_8);
                } else if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
                    body = image(path);
                    type = path.endsWith(".gif") ? "image/gif" : "image/png";
                } else if (path.endsWith(".zip")) {
                    body = zip(new File(data, path.substring(0, path.length() - 4)));
                    type = "application/zip";
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = null;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{server}", url);
    }

    /** The data file's answer with its item list filtered and paged by the request's fields. */
    public String answer(File f, JsonObject request) throws IOException {
        JsonElement answer = JsonParser.parseString(read(f));
        JsonObject holder = answer.getAsJsonObject();
        String key = "list";
        for (String name : new String[]{"dataBean", "data"}) {
            JsonElement e = holder.get(name);
            if (e != null && e.isJsonArray()) {
                key = name;
                break;
            }
            if (e != null && e.isJsonObject() && e.getAsJsonObject().get("list") != null) {
                holder = e.getAsJsonObject();
                break;
            }
        }
        JsonElement listElement = holder.get(key);
        if (listElement == null || !listElement.isJsonArray()) {
            return answer.toString();
        }
        JsonArray kept = new JsonArray();
        for (JsonElement item : listElement.getAsJsonArray()) {
            if (matches(item.getAsJsonObject(), request)) {
                kept.add(item);
            }
        }
        if (holder.has("total")) {
            holder.addProperty("total", kept.size());
        }
        int index = number(request, "pageIndex", "page_index");
        int size = number(request, "pageSize", "page_size");
        JsonArray page = kept;
        if (index > 0 && size > 0) {
            page = new JsonArray();
            for (int i = (index - 1) * size; i < Math.min(kept.size(), index * size); i++) {
                page.add(kept.get(i));
            }
        }
        holder.add(key, page);
        return answer.toString();
    }

    /** An item passes when each filter field that both the request and the item carry is equal. */
    private static boolean matches(JsonObject item, JsonObject request) {
        for (String field : FILTERS) {
            JsonElement wanted = request.get(field);
            JsonElement has = item.get(field);
            if (wanted != null && !wanted.isJsonNull() && has != null && !has.getAsString().equals(wanted.getAsString())) {
                return false;
            }
        }
        return true;
    }

    private static int number(JsonObject request, String name, String otherName) {
        JsonElement e = request.has(name) ? request.get(name) : request.get(otherName);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** A 96x96 PNG (GIF for a .gif name) in a colour taken from the file name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.95f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".gif") ? "gif" : "png", out);
        return out.toByteArray();
    }

    /** A zip of the folder's files, or of one placeholder image when there is no such folder. */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            File[] files = dir.listFiles();
            if (files == null) {
                zip.putNextEntry(new ZipEntry(dir.getName() + ".png"));
                zip.write(image(dir.getName()));
            } else {
                for (File f : files) {
                    if (f.isFile()) {
                        zip.putNextEntry(new ZipEntry(f.getName()));
                        zip.write(Files.readAllBytes(f.toPath()));
                    }
                }
            }
        }
        return out.toByteArray();
    }
}
