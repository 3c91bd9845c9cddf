/*
 * Sends an asynchronous Graph DELETE with empty parameters to a path built from the request id and
 * the manager's userId; DeleteRequestCallback receives the response.
 */
package com.evvivan.u3d.plugins.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Session;

class DeleteRequestRunnable implements Runnable
{

            private final String           requestId;
            final FacebookManager owner;

            DeleteRequestRunnable(FacebookManager owner, String requestId)
            {
                this.owner = owner;
                this.requestId = requestId;
            }

            public void run()
            {
                // The path joins the two with an underscore, so request id 123 and userId 456 give
                // 123_456.
                com.facebook.Request request = new com.facebook.Request(Session.getActiveSession(), this.requestId + "_" + this.owner.userId, new Bundle(), HttpMethod.DELETE, new DeleteRequestCallback(this));
                com.facebook.Request.executeBatchAsync(request);
            }
}
