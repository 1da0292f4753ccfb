// Stand-in for the pack server behind R.string.pack_catalog_url, which can't be had: a plain HTTP
// server over a folder of packs (s/<name>/ sticker packs, f/<name>/ frame packs, each with
// preview.png, pack.zip and, for a premium pack, a file named premium). GET /catalog.json lists
// the folder as it is at that request; every other path serves the file under the folder.
// Run: java -cp target/classes packserver.PackServer [folder] [port]
package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class PackServer implements HttpHandler {
    public static final int DEFAULT_PORT = 8765;
    private final File root;

    private PackServer(File root) {
        this.root = root;
    }

    /** Serves root on the loopback address at port; stop it with stop(0). */
    public static HttpServer start(File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new PackServer(root));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/packserver/packs");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        start(root, port);
        System.out.println("Pack server on http://127.0.0.1:" + port + "/ over " + root);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.equals("/catalog.json")) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            body = ("{\"stickers\":" + packs("s", base) + ",\"frames\":" + packs("f", base) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(root, path).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(root.getCanonicalPath())) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String packs(String kind, String base) {
        File[] dirs = new File(root, kind).listFiles(File::isDirectory);
        if (dirs == null) return "[]";
        Arrays.sort(dirs);
        StringBuilder json = new StringBuilder("[");
        for (File dir : dirs) {
            if (json.length() > 1) json.append(',');
            String url = base + kind + "/" + dir.getName() + "/";
            json.append("{\"name\":\"").append(dir.getName())
                    .append("\",\"premium\":").append(new File(dir, "premium").exists())
                    .append(",\"preview\":\"").append(url).append("preview.png")
                    .append("\",\"zip\":\"").append(url).append("pack.zip\"}");
        }
        return json.append(']').toString();
    }
}
