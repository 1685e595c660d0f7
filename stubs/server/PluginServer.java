// Stand-in for the plug-in server's list of the newest plug-in versions (URL.URL_PLUGIN_LIST): it
// answers the list it was given, a JSON object of plug-in ids and their newest versions. It
// listens on the loopback address only; other paths get 404.
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginServer extends LoopbackServer {
    private final Map<String, Double> newest = new ConcurrentHashMap<String, Double>();

    /** path: where the list is asked for (the path of URL.URL_PLUGIN_LIST) */
    public PluginServer(String path) throws IOException {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, JSON.toJSONString(newest));
            }
        });
        server.start();
    }

    /** puts the plug-in on the list with its newest version */
    public void setNewest(String pluginId, double version) {
        newest.put(pluginId, version);
    }
}
