// Stand-in for the VIP server's reply about a book (the server is not here).
package vipbean;

public class VipBookInfo {
    public ToastInfo toast;

    public static class ToastInfo {
        public String title;
        public String content;
    }
}
