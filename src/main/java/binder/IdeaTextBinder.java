/*
 * Decides VIP from the status text alone, then applies it to a name view's colour and to a badge
 * view.
 */
package binder;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

/** Shows an idea author's VIP state: a VIP name in the VIP colour and the VIP badge. */
public class IdeaTextBinder {
    private static final int VIP_NAME_COLOR = 0xFFE5A21C;

    /** vipStatus: empty or "1" = no VIP, any other value = a VIP level */
    public static void bindNickname(TextView view, String vipStatus, int color) {
        view.setTextColor(isVip(vipStatus) ? VIP_NAME_COLOR : color);
    }

    public static void bindVipIcon(ImageView view, String vipStatus) {
        if (isVip(vipStatus)) {
            view.setImageResource(R.drawable.idea_vip_icon);
        } else {
            // A non-VIP clears the image rather than hiding the view, so a reused view drops an
            // earlier badge.
            view.setImageDrawable(null);
        }
    }

    private static boolean isVip(String vipStatus) {
        // null, "" and "1" are non-VIP; any other text, such as "2" or even "0", is VIP.
        return !TextUtils.isEmpty(vipStatus) && !"1".equals(vipStatus);
    }
}
