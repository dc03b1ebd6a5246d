// Stand-in for the expansion-file downloader library, which no registry serves: the client stub.
// Its Messenger turns the service's messages into the client's calls.
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class h implements ServiceConnection
{
	public static final int STATE = 10, PROGRESS = 11;

	private final f client;
	private final Class<?> serviceClass;
	private boolean bound;
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == STATE) {
				client.onDownloadStateChanged(msg.arg1);
			} else if (msg.what == PROGRESS) {
				client.onDownloadProgress((b_2) msg.obj);
			}
		}
	});

	h(f client, Class<?> serviceClass)
	{
		this.client = client;
		this.serviceClass = serviceClass;
	}

	public Messenger a()
	{
		return messenger;
	}

	/** Binds without BIND_AUTO_CREATE: it connects once the service has been started. */
	public void a(Context context)
	{
		if (!bound) {
			bound = context.bindService(new Intent(context, serviceClass), this, 0);
		}
	}

	public void b(Context context)
	{
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		client.onServiceConnected(new Messenger(service));
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
	}
}
