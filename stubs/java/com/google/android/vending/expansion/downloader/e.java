// Stand-in for the expansion-file downloader library, which no registry serves: the text of a
// download state.
package com.google.android.vending.expansion.downloader;

public class e
{
	public static int a(int state)
	{
		switch (state) {
		case 1: return R.string.state_idle;
		case 2: return R.string.state_fetching_url;
		case 3: return R.string.state_connecting;
		case 4: return R.string.state_downloading;
		case 5: return R.string.state_completed;
		case 7: return R.string.state_paused_by_request;
		case 8:
		case 9: return R.string.state_paused_need_cellular;
		case 15: return R.string.state_failed_unlicensed;
		default: return R.string.state_unknown;
		}
	}
}
