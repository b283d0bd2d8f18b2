/*
 * Builds and shows an alert dialog from values fixed at construction; EActivity.showAlert posts it
 * to the UI thread with runOnUiThread. The title, message and each button are added only when
 * their text is non-null. Each button dismisses the dialog and passes its own callback id to
 * ELib.callback with 0. A cancel, such as the back key, goes through AlertCancelListener, which
 * reports cancelCallback only when negativeText is set.
 */
package com.gardato.engine;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertRunnable implements Runnable
{
    public final String title;
    public final String message;
    /**
     * Also decides whether a cancel reaches cancelCallback, so an alert with only a positive
     * button reports nothing when cancelled.
     */
    public final String negativeText;
    public final long cancelCallback;
    public final long negativeCallback;
    public final String positiveText;
    public final long positiveCallback;

    /**
     * The argument order puts cancelCallback before negativeCallback.
     */
    public AlertRunnable(String title, String message, String negativeText, long cancelCallback,
        long negativeCallback, String positiveText, long positiveCallback)
    {
        this.title = title;
        this.message = message;
        this.negativeText = negativeText;
        this.cancelCallback = cancelCallback;
        this.negativeCallback = negativeCallback;
        this.positiveText = positiveText;
        this.positiveCallback = positiveCallback;
    }

    @Override
    public void run()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(EActivity.mainapp);
        if (title != null)
            alert.setTitle(title);
        if (message != null)
            alert.setMessage(message);
        // Cancelable, so the back key can close the dialog, and that path runs AlertCancelListener
        // instead of a button listener.
        alert.setCancelable(true);

        alert.setOnCancelListener(new AlertCancelListener(this));

        if (negativeText != null)
        {
            alert.setNegativeButton(
                negativeText, 
                new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, int id)
                    {
                        // A failed dismiss is swallowed, so the callback below still fires exactly
                        // once per click.
                        try { dialog.dismiss(); } catch (Exception ex) {}
                        ELib.callback(negativeCallback, 0L);
                    }
                }
            );
        }
        if (positiveText != null)
        {
            alert.setPositiveButton(
                positiveText, 
                new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, int id)
                    {
                        try { dialog.dismiss(); } catch (Exception ex) {}
                        ELib.callback(positiveCallback, 0L);
                    }
                }
            );
        }
        alert.create().show();
    }
}
