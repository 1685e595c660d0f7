/*
 * Builds a bare frame as its content view. On first creation only, it instantiates the fragment
 * class named by the tag extra, passing the args extra, and adds it under that tag.
 */
package mb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * Shows the fragment page that ActivityRouter.startFragment names.
 */
public class FragmentHostActivity extends ActivityBase {
    static final String KEY_TAG = "fragment_tag";
    static final String KEY_ARGS = "fragment_args";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.content + 1);
        setContentView(content);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            String tag = getIntent().getStringExtra(KEY_TAG);
            Fragment fragment = Fragment.instantiate(this, tag, getIntent().getBundleExtra(KEY_ARGS));
            getSupportFragmentManager().beginTransaction().add(content.getId(), fragment, tag).commit();
        }
    }
}
