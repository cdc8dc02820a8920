/*
 * Holds a single image Uri in a private field, with no accessors or other members.
 */
package net.pellato.android.duxue.module.home.circle.bean;

import android.net.Uri;

public class localImage {
    private Uri uri;
}
