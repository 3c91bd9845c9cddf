/*
 * Builds an apprequests web dialog for the active session and the stored parameters, then shows it
 * full screen. The dialog is kept in owner.webDialog so the attached AppRequestDialogListener,
 * given the same invite flag, can clear that field when the dialog completes.
 */
package com.evvivan.u3d.plugins.facebook;

import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

class AppRequestDialogRunnable implements Runnable
{
    private final Bundle	requestParams;
	private final boolean invite;
    final FacebookManager owner;
	
    AppRequestDialogRunnable(FacebookManager owner, Bundle requestParams, boolean invite)
    {
        this.owner = owner;
        this.requestParams = requestParams;
        this.invite = invite;
    }

    public void run()
    {
    	Session activeSession = Session.getActiveSession();
        // Assigned before getWindow() and show() below, which read the dialog back from this
        // field.
        owner.webDialog = (new WebDialog.Builder(this.owner.activity, activeSession, "apprequests", this.requestParams)).setOnCompleteListener(new AppRequestDialogListener(this, this.invite)).build();
        // The value matches the mask, so only the full-screen flag is set and the other flags keep
        // their values.
        this.owner.webDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.owner.webDialog.show();
    }
}
