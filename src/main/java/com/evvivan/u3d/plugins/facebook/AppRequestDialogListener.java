/*
 * Receives the outcome of the apprequests web dialog and reports it to the FacebookAgent
 * singleton. The invite flag picks which pair of reporting methods is used. An exception or an
 * empty result bundle is reported as a failure, while a non-empty bundle counts as success and
 * only clears pending dialog state. Whatever the outcome, the dialog reference on the
 * FacebookManager reached through owner.owner is then dropped.
 */
package com.evvivan.u3d.plugins.facebook;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

class AppRequestDialogListener implements WebDialog.OnCompleteListener
{
            /**
             * When true, failures go to sendDialogError and success to clearPendingDialog; when
             * false, failures go to sendDialogFailure and success to clearPendingDialogData.
             */
            private final boolean            invite;
            final AppRequestDialogRunnable owner;

            AppRequestDialogListener(AppRequestDialogRunnable owner, boolean invite)
            {
                this.owner = owner;
                this.invite = invite;
            }

            public void onComplete(Bundle bundle, FacebookException exception)
            {
                // A cancellation is reported as such; any other exception with its message.
                if (exception != null)
                {
                    if ((exception instanceof FacebookOperationCanceledException))
                    {
                    	
                    	if (invite)	FacebookAgent.getInstance().sendDialogError("Invitation request was cancelled by user.");
                    	else FacebookAgent.getInstance().sendDialogFailure("App request was cancelled by user.");
                    }
                    else if (invite) FacebookAgent.getInstance().sendDialogError(exception.getMessage());
                    else FacebookAgent.getInstance().sendDialogFailure(exception.getMessage());
                }
                else if (bundle.size() == 0){
                	 if (invite)	FacebookAgent.getInstance().sendDialogError("Invitation request was cancelled by user.");
                	 else FacebookAgent.getInstance().sendDialogFailure("App request was cancelled by user.");
                } else {
                	if (invite) FacebookAgent.getInstance().clearPendingDialog();
                	else FacebookAgent.getInstance().clearPendingDialogData();
                }
                // Cleared on every path.
                owner.owner.webDialog = null;
            }
}
