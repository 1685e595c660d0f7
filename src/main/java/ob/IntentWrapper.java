/*
 * Gives an implicit intent this app's package and returns the same intent object, changed in
 * place. Explicit intents and null pass through untouched.
 */
package ob;

import android.content.Context;
import android.content.Intent;

public class IntentWrapper {

    /** Android 5+ takes explicit service intents only: an intent naming no target gets this app's package. */
    public static Intent wrap(Context context, Intent intent) {
        if (intent != null && intent.getComponent() == null && intent.getPackage() == null) {
            intent.setPackage(context.getPackageName());
        }
        return intent;
    }
}
