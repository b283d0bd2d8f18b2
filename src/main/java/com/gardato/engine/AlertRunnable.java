package com.gardato.engine;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Builds and shows the dialog, so it must run on the UI thread, as showAlert arranges.
 */
public class AlertRunnable implements Runnable
{
    public final String title;
    public final String message;
    public final String negativeText;
    public final long cancelCallback;
    public final long negativeCallback;
    public final String positiveText;
    public final long positiveCallback;

    /**
     * The argument order puts cancelCallback (d) before negativeCallback (e).
     */
    public AlertRunnable(String a, String b, String c, long d, long e, String f, long g)
    {
        title = a;
        message = b;
        negativeText = c;
        cancelCallback = d;
        negativeCallback = e;
        positiveText = f;
        positiveCallback = g;
    }

    @Override
    public void run()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(EActivity.mainapp);
        if (title != null)
            alert.setTitle(title);
        if (message != null)
            alert.setMessage(message);
        // Back or a touch outside cancels, which goes to AlertCancelListener.
        alert.setCancelable(true);

        alert.setOnCancelListener(new AlertCancelListener(this));

        // With both texts null the dialog has no buttons, can only be cancelled, and then reports
        // nothing.
        if (negativeText != null)
        {
            alert.setNegativeButton(
                negativeText, 
                new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, int id)
                    {
                        try { dialog.dismiss(); } catch (Exception ex) {}
                        // Dismisses first, then reports with argument 0.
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
                        // Same order as the negative button: dismiss, then report with 0.
                        ELib.callback(positiveCallback, 0L);
                    }
                }
            );
        }
        alert.create().show();
    }
}
