/*
 * Inflates a layout with no parent, so the layout_ attributes of its root are not applied.
 */
package me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class PopupLayoutHelper {

    public static View inflate(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}
