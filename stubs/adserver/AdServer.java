// Stand-in for the ad server, the one outside server that this code talks to: it takes the
// exposure, video-info and click reports and the pings, and serves the video and app-package files.
// A plain HTTP server on 127.0.0.1 with a port chosen at start. Paths under /files/ are files of the
// folder that it is given (404 when missing); every other GET is answered 200. It records each
// request's path and query so that a run can show what was reported.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class AdServer {
  private final HttpServer server;
  private final List<String> requests = new ArrayList<String>();

  public AdServer(final File folder) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
          requests.add(exchange.getRequestURI().toString());
        }
        File file = new File(folder, path.replaceFirst("^/files/", ""));
        boolean isFile = path.startsWith("/files/");
        if (isFile && file.isFile()) {
          byte[] body = Files.readAllBytes(file.toPath());
          exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
          exchange.sendResponseHeaders(200, body.length);
          exchange.getResponseBody().write(body);
        }
        else {
          exchange.sendResponseHeaders(isFile ? 404 : 200, -1);
        }
        exchange.close();
      }
    });
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** The requests received so far, each as its path and query. */
  public List<String> requests() {
    synchronized (requests) {
      return new ArrayList<String>(requests);
    }
  }

  public void stop() {
    server.stop(0);
  }
}
