// Stand-in for the VIP server's book model: only its result callback is used.
package vip;

import vipbean.VipBookInfo;

public class VipBookModel {

    public interface Callback {
        void onLoadSuccess(VipBookInfo info);

        void onLoadFail();
    }
}
