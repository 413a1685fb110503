package videoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the video API server that VideoModel and DataManager name, which can't be had: it
 * serves a folder of media files on 127.0.0.1, the ids being the names of its <id>.mp4 files.
 * /api/random is a JSON array of the ids in random order, /api/recent the ids newest first,
 * /thumbs/jpg/<id>.jpg a cover and /<id>.mp4 a video; anything else is 404.
 */
public final class VideoApiServer {
    public final File mediaDir;
    public final HttpServer server;

    public VideoApiServer(File mediaDir, int port) throws IOException {
        this.mediaDir = mediaDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/random") || path.equals("/api/recent")) {
            List<File> videos = videos();
            if (path.equals("/api/random")) {
                Collections.shuffle(videos);
            } else {
                videos.sort(Comparator.comparingLong(File::lastModified).reversed());
            }
            StringBuilder json = new StringBuilder("[");
            for (File video : videos) {
                String id = video.getName().substring(0, video.getName().length() - 4);
                json.append(json.length() > 1 ? "," : "").append('"').append(id.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = path.startsWith("/thumbs/jpg/") ? path.substring(12) : path.substring(1);
        File file = new File(mediaDir, name);
        boolean served = (name.endsWith(".jpg") && path.startsWith("/thumbs/jpg/") || name.endsWith(".mp4") && name.equals(path.substring(1)))
                && !name.contains("/") && file.isFile();
        if (!served) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, name.endsWith(".jpg") ? "image/jpeg" : "video/mp4", Files.readAllBytes(file.toPath()));
    }

    private List<File> videos() {
        File[] files = mediaDir.listFiles((dir, name) -> name.endsWith(".mp4"));
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
