// Stand-in for the expansion-file downloader library, which no registry serves: the download
// service. It asks Google Play's licence server for the file's address; that server's stand-in
// always refuses, so no download starts here.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.d;
import com.google.android.vending.expansion.downloader.h;

public abstract class DownloaderService extends Service
{
	private int state = 1;
	private int downloadFlags;
	private Messenger client;
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case d.PAUSE: setState(7); break;
			case d.CONTINUE: checkLicence(); break;
			case d.FLAGS: downloadFlags = msg.arg1; break;
			case d.CLIENT_UPDATED:
				client = msg.replyTo;
				sendState();
				break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent)
	{
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		checkLicence();
		return START_NOT_STICKY;
	}

	private void checkLicence()
	{
		setState(2);
		if (!licenceServerAllows(getPublicKey(), getSALT())) {
			setState(15);
		}
	}

	/** Stand-in for Google Play's licence server: it always refuses. */
	private static boolean licenceServerAllows(String publicKey, byte[] salt)
	{
		return false;
	}

	private void setState(int newState)
	{
		state = newState;
		sendState();
	}

	private void sendState()
	{
		if (client != null) {
			try {
				client.send(Message.obtain(null, h.STATE, state, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
