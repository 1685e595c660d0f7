// Stand-in for the native layout/render engine: the numbers of an engine message.
package com.torbedor.iReader.JNI.ui;

import android.graphics.Point;

public class JNIMessageInts extends Point {
}
