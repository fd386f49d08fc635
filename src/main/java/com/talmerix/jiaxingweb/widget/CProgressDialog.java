/*
 * Is a ProgressDialog that takes a theme resource id and adds nothing else.
 */
package com.talmerix.jiaxingweb.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class CProgressDialog extends ProgressDialog {

    public CProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
