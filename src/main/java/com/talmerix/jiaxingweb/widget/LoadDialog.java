/*
 * Is a ProgressDialog set up in one call with its message and whether the user can cancel it.
 */
package com.talmerix.jiaxingweb.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadDialog extends ProgressDialog {

    public LoadDialog(Context context, boolean cancelable, String message) {
        super(context);
        setCancelable(cancelable);
        setMessage(message);
    }
}
