/*
 * Shows a toast with the stored text and duration on UnityPlayer.currentActivity;
 * MAdServeUtils.showToast posts it to the UI thread.
 */
package com.evvivan.u3d.plugins.madserve;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class ToastRunnable implements Runnable{
		private final String message;
		private final int duration;
		ToastRunnable(String message,int duration){
			this.message = message;
			this.duration = duration;
		}

		@Override
		public void run() {
			Toast.makeText(UnityPlayer.currentActivity, message,duration).show();
		}
		
}
