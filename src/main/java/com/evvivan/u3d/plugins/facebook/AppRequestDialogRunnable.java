package com.evvivan.u3d.plugins.facebook;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

/**
 * Builds and shows the apprequests web dialog. It creates a window, so it must run on the UI
 * thread.
 */
class AppRequestDialogRunnable implements Runnable
{
    private final Bundle	requestParams;
	private final boolean invite;
    final FacebookManager owner;
	
    AppRequestDialogRunnable(FacebookManager paramFacebookManager, Bundle paramBundle, boolean paramBoolean)
    {
        this.owner = paramFacebookManager;
        this.requestParams = paramBundle;
        this.invite = paramBoolean;
    }

    public void run()
    {
    	Session activeSession = Session.getActiveSession();
        owner.webDialog = (new WebDialog.Builder(this.owner.activity, activeSession, "apprequests", this.requestParams)).setOnCompleteListener(new AppRequestDialogListener(this, this.invite)).build();
        // The value matches the mask, so only that one window flag is set and the other flags keep
        // their values.
        this.owner.webDialog.getWindow().setFlags(1024, 1024);
        this.owner.webDialog.show();
    }
}
