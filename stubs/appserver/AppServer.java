package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the app's own servers (not part of the app): a small HTTP server on 127.0.0.1 that
 * serves the files kept beside it in stubs/appserver/files (the remote config, the ad and promotion
 * settings, the promoted-apps list and its icons) under the paths the app's URL strings name, and
 * answers the two log calls: /log/reg_phone answers a new phone id, /log/vm_all_pass answers
 * nothing. Each log call's query string is recorded in memory.
 * Start: java -cp target/classes appserver.AppServer [port] (or -Dappserver.port=N; default 8765),
 * from the project folder.
 */
public class AppServer {

    public static final int DEFAULT_PORT = 8765;

    public final List<String> regPhoneCalls = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> vmAllPassCalls = Collections.synchronizedList(new ArrayList<String>());

    final int port;
    final File filesDir;
    HttpServer server;

    public AppServer(int port, File filesDir) {
        this.port = port;
        this.filesDir = filesDir;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                String query = ex.getRequestURI().getRawQuery();
                if (path.equals("/log/reg_phone")) {
                    regPhoneCalls.add(query);
                    reply(ex, 200, UUID.randomUUID().toString().replace("-", "").getBytes("UTF-8"));
                } else if (path.equals("/log/vm_all_pass")) {
                    vmAllPassCalls.add(query);
                    reply(ex, 200, new byte[0]);
                } else {
                    File f = new File(filesDir, path);
                    if (path.contains("..") || !f.isFile()) {
                        reply(ex, 404, new byte[0]);
                    } else {
                        reply(ex, 200, Files.readAllBytes(f.toPath()));
                    }
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("appserver.port", DEFAULT_PORT);
        new AppServer(port, new File("stubs/appserver/files")).start();
        System.out.println("AppServer on http://127.0.0.1:" + port + "/");
    }
}
