/*
 * Handles the Graph GET response for one app request id. The id first leaves the manager's pending
 * set. Any error, or a missing graph object, is then reported through sendDialogCancel. On success
 * the graph object goes to sendFeedItem and the manager is told through onAppRequestFetched.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

class ConsumeRequestCallback implements Request.Callback
{
    private final String           requestId;
    final ConsumeRequestRunnable owner;

    ConsumeRequestCallback(ConsumeRequestRunnable owner, String requestId)
    {
   
        this.owner = owner;
        this.requestId = requestId;
    }

    public void onCompleted(Response response)
    {
        // Done before the response is inspected, so the id is removed whether the fetch succeeds
        // or fails; a null set is skipped.
        if ((this.owner.owner.pendingRequestIds != null) && (this.owner.owner.pendingRequestIds.contains(this.requestId))) {
            this.owner.owner.pendingRequestIds.remove(this.requestId);
        }
        FacebookRequestError error = response.getError();

        if (error != null)
        {
            boolean alreadyConsumed = false;
	        // Code 100 is reported with a message naming the request id; any other error passes on
	        // the server's own message.
	        if(error.getErrorCode() == 100) alreadyConsumed = true;
	        if (!alreadyConsumed) FacebookAgent.getInstance().sendDialogCancel(error.getErrorMessage());
	        else FacebookAgent.getInstance().sendDialogCancel("App request ("+requestId+") was already consumed.");

        }
        else
        {
            GraphObject graphObject = response.getGraphObject();
            if (graphObject == null) FacebookAgent.getInstance().sendDialogCancel("Null graph object returned.");
            else
            {
                // The agent receives the data before the manager is notified.
                FacebookAgent.getInstance().sendFeedItem(graphObject);
                this.owner.owner.onAppRequestFetched(this.requestId);
            }
        }
    }
}
