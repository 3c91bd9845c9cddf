/*
 * Receives the response of the DELETE sent by DeleteRequestRunnable; it reads the error but passes
 * nothing on, so callers get no result.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.Request;
import com.facebook.Response;

class DeleteRequestCallback implements Request.Callback
{
            final DeleteRequestRunnable owner;

            DeleteRequestCallback(DeleteRequestRunnable owner)
            {
                this.owner = owner;
            }

            public void onCompleted(Response response)
            {
            	response.getError();
            }
}
