// Stand-in for the book server of store books (URL.URL_CHAPTER_ORDER, URL.URL_SERIAL_CHAP_DOWNLOAD):
// it knows the chapters of one book that it was given (price and text). It answers a chapter's order
// with its price (the JSON of a ReadOrder) and sends a chapter's file only when the chapter is free:
// billing answers unpaid, so a chapter with a price is refused (402). Unknown chapters get 404. It
// listens on the loopback address only.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BookServer extends LoopbackServer {
    private final int bookId;
    private final Map<Integer, Float> prices = new HashMap<Integer, Float>();
    private final Map<Integer, String> texts = new HashMap<Integer, String>();

    public BookServer(int bookId) throws IOException {
        this.bookId = bookId;
        server.createContext("/zybook/chapter/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Integer chapter = chapter(exchange);
                if (chapter == null) {
                    reply(exchange, 404, "");
                    return;
                }
                String price = String.valueOf(prices.get(chapter));
                reply(exchange, 200, "{\"downloadInfo\":{\"bookId\":" + BookServer.this.bookId + ",\"chapterId\":" + chapter
                        + ",\"feeUnit\":1},\"chargingInfo\":{\"price\":" + price + "},\"mFeePreInfo\":{\"mPrice\":\"" + price + "\"}}");
            }
        });
        server.createContext("/zybook/serial/chap", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Integer chapter = chapter(exchange);
                if (chapter == null) {
                    reply(exchange, 404, "");
                } else if (prices.get(chapter) > 0f) {
                    reply(exchange, 402, "unpaid");
                } else {
                    reply(exchange, 200, texts.get(chapter));
                }
            }
        });
        server.start();
    }

    /** a chapter (1-based) of the book: its price (0: free) and its text */
    public void setChapter(int chapterId, float price, String text) {
        prices.put(chapterId, price);
        texts.put(chapterId, text);
    }

    /** the chapter asked for ("cid"), when it is one of this book's that the server knows */
    private Integer chapter(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = form(raw == null ? "" : raw);
        try {
            Integer chapter = Integer.valueOf(query.get("cid"));
            return Integer.parseInt(query.get("bid")) == bookId && prices.containsKey(chapter) ? chapter : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
