// Stand-in for the page that confirms a chapter order again (the fee server's "url"): billing answers
// unpaid, so, like the purchase page, it closes at once with RESULT_CANCELED.
package com.torbedor.iReader.online.ui;

public class ActivityReFee extends ActivityFee {
}
