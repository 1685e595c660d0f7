// Stand-in for the ad SDK's ad-position manager: the ad slots of one place in the reader.
package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

public interface IAdPosManager {
    /** the ads to show for the page described by params ("param_ad_id": ArrayList<Integer>), or null */
    Bundle needShowAd(Bundle params);

    void onDestroy();

    /** a command to the place ("transact_command", e.g. "command_measure_view" with the page's size); the callback hears the reply */
    void transact(Bundle params, com.torbedor.iReader.module.idriver.Callback callback);
}
