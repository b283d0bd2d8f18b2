/*
 * Handles cancelling an alert built by AlertRunnable: it dismisses the dialog, then calls
 * ELib.callback with cancelCallback and 0, but only when the alert has a negative button.
 */
package com.gardato.engine;

import android.content.DialogInterface;

public class AlertCancelListener implements DialogInterface.OnCancelListener
{
    public final AlertRunnable owner;

    public AlertCancelListener(AlertRunnable r)
    {
        owner = r;
    }

    @Override
    public void onCancel(final DialogInterface dlg)
    {
        try { dlg.dismiss(); } catch (Exception ex) {}
        if (owner.negativeText != null)
            ELib.callback(owner.cancelCallback, 0L);
    }
}
