// Stand-in for the vendor's content-error report server (URL.URL_FIND_ERROR): it keeps each posted
// report (its form fields) and answers "ok" when the report names a book and one of the error types
// it was given, "error" otherwise. It listens on the loopback address only; other paths get 404.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindErrorServer extends LoopbackServer {
    private final List<String> types = new ArrayList<String>();
    /** the reports taken, oldest first */
    public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

    /** path: where reports are posted (the path of URL.URL_FIND_ERROR); types: the error types taken */
    public FindErrorServer(String path, Integer... errorTypes) throws IOException {
        for (Integer type : errorTypes) {
            types.add(String.valueOf(type));
        }
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(body(exchange));
                boolean taken = form.get("book") != null && types.contains(form.get("type"));
                if (taken) {
                    synchronized (reports) {
                        reports.add(form);
                    }
                }
                reply(exchange, 200, taken ? "ok" : "error");
            }
        });
        server.start();
    }
}
