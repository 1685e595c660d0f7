/*
 * Both URLs are built once, when the class loads, from URL.URL_BASE as it is then.
 */
package pay;

import com.torbedor.iReader.app.URL;

/**
 * Pages of the book server where the VIP and super VIP memberships are bought.
 */
public class PayUrls {
    public static String vipUrl = URL.URL_BASE + "/zyvip/vip";
    public static String svipUrl = URL.URL_BASE + "/zyvip/svip";
}
