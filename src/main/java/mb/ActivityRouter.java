package mb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.local.filelocal.LocalBookFragment;

public class ActivityRouter {
    /** the fragment pages the app opens by name */
    private static final Class<?>[] FRAGMENTS = {LocalBookFragment.class};

    /** the tag of a fragment page, from its simple class name */
    public static String fragmentTag(String simpleName) {
        for (Class<?> page : FRAGMENTS) {
            if (page.getSimpleName().equals(simpleName)) {
                return page.getName();
            }
        }
        return simpleName;
    }

    /** opens the fragment page tag with args, for a result when requestCode >= 0 */
    public static void startFragment(boolean newPage, Activity activity, String tag, Bundle args, int requestCode, boolean animate) {
        Intent intent = new Intent(activity, FragmentHostActivity.class);
        intent.putExtra(FragmentHostActivity.KEY_TAG, tag);
        intent.putExtra(FragmentHostActivity.KEY_ARGS, args);
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
