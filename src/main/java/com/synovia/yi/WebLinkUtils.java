/*
 * Adds Linkify.ALL links to a TextView, then calls MyLinkify.addLinks with 1.
 */
package com.synovia.yi;

import android.text.util.Linkify;
import android.widget.TextView;

public class WebLinkUtils {
	
	public static void setAutoLink(TextView richTextView) {
		Linkify.addLinks(richTextView,
				Linkify.ALL);
		MyLinkify.addLinks(richTextView, 1);
	}

}
