/*
 * Send posts the action and cancelling reports a cancellation error. After a successful or failed
 * send, the dialog is dismissed before the listener runs. With no listener set, both outcomes are
 * dropped.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's web dialog: a Dialog with a Send button. Send posts the action
 * with its parameters to the Graph (me/ACTION) and completes with the answer, an array as key[i]
 * (for app requests: request, to[0], to[1], ...). Cancelling completes with
 * FacebookOperationCanceledException.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.parameters = parameters == null ? new Bundle() : parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	private final Builder builder;

	private WebDialog(Builder builder) {
		super(builder.context);
		this.builder = builder;
		setTitle(builder.parameters.getString("title"));
		Button send = new Button(builder.context);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		setContentView(send);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException("User canceled the dialog."));
			}
		});
	}

	private void send() {
		Request.executeBatchAsync(new Request(builder.session, "me/" + builder.action, builder.parameters,
				HttpMethod.POST, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						dismiss();
						if (response.getError() != null) {
							complete(null, response.getError().getException());
							return;
						}
						Bundle values = new Bundle();
						JSONObject answer = response.getGraphObject().getInnerJSONObject();
						for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
							String key = keys.next();
							JSONArray array = answer.optJSONArray(key);
							// A scalar stays under its own key, while an array's key is never
							// stored bare.
							if (array == null) values.putString(key, answer.optString(key));
							for (int i = 0; array != null && i < array.length(); i++) {
								values.putString(key + "[" + i + "]", array.optString(i));
							}
						}
						complete(values, null);
					}
				}));
	}

	private void complete(Bundle values, FacebookException error) {
		if (builder.listener != null) builder.listener.onComplete(values, error);
	}
}
