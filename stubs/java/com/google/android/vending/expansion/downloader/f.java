// Stand-in for the expansion-file downloader library, which no registry serves: the client
// interface.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface f
{
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(b_2 progress);
}
