// Stand-in for the vendor's QR-code server: it answers the lookups of scanned app codes
// ({"Action", "Data"}) and serves the book files that a reply lists. It listens on the
// loopback address only and answers only what it was given; any other path gets 404.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QrServer extends LoopbackServer {
    private final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();

    public QrServer() throws IOException {
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = replies.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }


    /** the scanned code at path is answered {"Action": action, "Data": data} */
    public void putLookup(String path, String action, JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("Action", action);
        reply.put("Data", data);
        put(path, reply.toString().getBytes());
    }

    /** path is answered with body */
    public void put(String path, byte[] body) {
        replies.put(path, body);
    }
}
