// Stand-in for the billing server's book orders (auto-purchase of next chapters): billing answers
// unpaid here, so no book has an order and none buys automatically.
package jc;

public class BookOrderManager {
    private static final BookOrderManager INSTANCE = new BookOrderManager();

    public static BookOrderManager getInstance() {
        return INSTANCE;
    }

    public boolean contains(int bookId) {
        return false;
    }

    public boolean isAutoOrder(int bookId) {
        return false;
    }
}
