// Base of the stand-in servers of this folder (they stand in for the vendor's servers): an HTTP
// server on the loopback address only, on a free port, and what their handlers share (reading a
// request's form, sending a reply).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public abstract class LoopbackServer {
    protected final HttpServer server;

    protected LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    /** http://127.0.0.1:port, the base address to give URL */
    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** the form as the client sends it: key=value pairs joined by '&', values as they are */
    static Map<String, String> form(String raw) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }

    /** the request's body (UTF-8) */
    static String body(HttpExchange exchange) {
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        return body.hasNext() ? body.next() : "";
    }

    /** sends the body (UTF-8) with the status code */
    static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
