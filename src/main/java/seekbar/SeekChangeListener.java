/*
 * A single-method callback for slider movement, passing the view and its new float value.
 */
package seekbar;

import android.view.View;

/** The progress slider moved to value. */
public interface SeekChangeListener {
    void onSeekChange(View v, float value);
}
