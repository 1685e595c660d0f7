// Stand-in for the vendor's note-review server (URL.URL_SHARE_NOTE_CHECK): it reviews the posted
// note against the words it was given to refuse and answers {"code": 0, "body": 1} when none
// occurs, body 0 otherwise. It listens on the loopback address only; other paths get 404.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

public class NoteCheckServer extends LoopbackServer {
    private final String[] refused;
    /** The form fields of the last review asked for. */
    public volatile Map<String, String> lastForm;

    /** path: where reviews are posted (the path of URL.URL_SHARE_NOTE_CHECK) */
    public NoteCheckServer(String path, String... refusedWords) throws IOException {
        refused = refusedWords;
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(body(exchange));
                for (Map.Entry<String, String> field : form.entrySet()) {
                    field.setValue(URLDecoder.decode(field.getValue(), "UTF-8"));
                }
                lastForm = form;
                String content = form.get("content");
                boolean pass = content != null;
                for (String word : refused) {
                    pass = pass && !content.contains(word);
                }
                reply(exchange, 200, "{\"code\":0,\"body\":" + (pass ? 1 : 0) + "}");
            }
        });
        server.start();
    }
}
