package c.b.a;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the video cache proxy library (not served by any registry): a server on 127.0.0.1.
 * A request for http://127.0.0.1:port/<encoded url> is answered from the complete cache file when
 * there is one; otherwise the origin is streamed to the client and into <name>.download, which is
 * renamed to <name> once complete. While one request fills a file, another for the same URL is
 * passed through uncached.
 */
public class f {
    public final c_2 g;
    public final ServerSocket serverSocket;
    private final Set<String> filling = ConcurrentHashMap.newKeySet();

    public f(c_2 config, Object unused) {
        this.g = config;
        config.a.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("The cache proxy cannot listen", e);
        }
        Thread acceptor = new Thread(this::acceptLoop, "CacheProxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    // The complete cache file of a URL (it may not exist yet).
    public File a(String url) {
        return new File(g.a, g.b.a(url));
    }

    // The URL to play: the cache file when complete, else the proxy.
    public String d(String url) {
        File file = a(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "CacheProxy:request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            InputStream request = client.getInputStream();
            String[] parts = readLine(request).split(" ");
            // The headers are read to their end, so closing the socket does not reset it.
            while (!readLine(request).isEmpty()) {
                continue;
            }
            if (parts.length < 2 || parts[1].length() < 2) {
                respond(client.getOutputStream(), "400 Bad Request", -1);
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            OutputStream out = client.getOutputStream();
            File file = a(url);
            if (file.exists()) {
                respond(out, "200 OK", file.length());
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out, null);
                }
                g.c.touch(file);
                return;
            }
            String name = file.getName();
            boolean fill = filling.add(name);
            try {
                fetch(url, out, fill ? file : null);
            } finally {
                if (fill) {
                    filling.remove(name);
                }
            }
        } catch (IOException e) {
            // the client went away or the origin failed: what was cached so far stays
        }
    }

    private void fetch(String url, OutputStream out, File file) throws IOException {
        HttpURLConnection origin = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = origin.getResponseCode();
            if (code != 200) {
                respond(out, code + " Origin", 0);
                return;
            }
            respond(out, "200 OK", origin.getContentLengthLong());
            try (InputStream in = origin.getInputStream()) {
                if (file == null) {
                    copy(in, out, null);
                    return;
                }
                File partial = new File(file.getPath() + ".download");
                try (OutputStream cache = new FileOutputStream(partial)) {
                    copy(in, out, cache);
                }
                if (partial.renameTo(file)) {
                    g.c.touch(file);
                }
            }
        } finally {
            origin.disconnect();
        }
    }

    // Each chunk goes to the cache first, so the cache holds at least what the client was sent.
    private static void copy(InputStream in, OutputStream out, OutputStream cache) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            if (cache != null) {
                cache.write(buffer, 0, n);
            }
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            line.append((char) c);
        }
        return line.toString().trim();
    }

    private static void respond(OutputStream out, String status, long length) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: video/mp4\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "") + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
