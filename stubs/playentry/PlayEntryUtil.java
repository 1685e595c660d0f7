// Stand-in for the audiobook player's "now playing" entry (the player is a host service, not in
// this build). No audiobook plays here, so a bound chip stays hidden.
package playentry;

import android.view.View;

import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

public class PlayEntryUtil {

    public static void bindPlayEntry(PlayTrendsView view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void unbindPlayEntry(PlayTrendsView view) {
    }
}
