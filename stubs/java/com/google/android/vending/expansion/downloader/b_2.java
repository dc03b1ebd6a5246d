// Stand-in for the expansion-file downloader library, which no registry serves: a progress report.
package com.google.android.vending.expansion.downloader;

public class b_2
{
	/** Overall total, overall progress and time remaining. */
	public long a, b, c;
	/** Current speed. */
	public float d;
}
