package com.torbedor.iReader.online.ui;

import n6.WebActivity;

/** An online page of the book server (an idea's detail, a note list): the extra "url" in the app's web page. */
public class ActivityOnline extends WebActivity {
}
