// Stand-in for the expansion-file downloader library, which no registry serves: a g whose calls
// reach the service as messages.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class d
{
	public static final int PAUSE = 1, CONTINUE = 2, FLAGS = 3, CLIENT_UPDATED = 4;

	public static g a(final Messenger service)
	{
		return new g() {
			public void requestPauseDownload() { send(PAUSE, 0, null); }

			public void requestContinueDownload() { send(CONTINUE, 0, null); }

			public void setDownloadFlags(int flags) { send(FLAGS, flags, null); }

			public void onClientUpdated(Messenger client) { send(CLIENT_UPDATED, 0, client); }

			private void send(int what, int arg, Messenger replyTo)
			{
				Message msg = Message.obtain(null, what, arg, 0);
				msg.replyTo = replyTo;
				try {
					service.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
