// Stand-in for the expansion-file downloader library, which no registry serves: the service
// interface that a client calls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface g
{
	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	void onClientUpdated(Messenger clientMessenger);
}
