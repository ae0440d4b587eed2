package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's server (not to be had): under /GaoGuanTongServer/ it serves the files of
 * a folder (ClientUpdate/update_android.xml and the APK it names) and takes the crash reports
 * posted to logError, appending each one as a line to logError.log in that folder.
 * Usage: GaoGuanTongServer FOLDER PORT (port 0 takes a free one).
 */
public class GaoGuanTongServer {
    public static final String ROOT = "/GaoGuanTongServer/";
    public static final String ERROR_LOG = "logError.log";

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT, exchange -> {
            try {
                handle(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        if ("POST".equals(exchange.getRequestMethod()) && "logError".equals(path)) {
            byte[] report = exchange.getRequestBody().readAllBytes();
            synchronized (GaoGuanTongServer.class) {
                try (OutputStream os = new FileOutputStream(new File(folder, ERROR_LOG), true)) {
                    os.write(report);
                    os.write('\n');
                }
            }
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        File file = new File(folder, path);
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream os = exchange.getResponseBody()) {
            Files.copy(file.toPath(), os);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("GaoGuanTongServer on http://127.0.0.1:" + server.getAddress().getPort() + ROOT);
    }
}
