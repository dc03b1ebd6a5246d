// Stand-in for an outside full-screen / display cut-out helper that can't be had: it lays the
// window out full screen and, from API 28, over the cut-out.
package b.a.a.a;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class a_2
{
	private static final a_2 instance = new a_2();

	public static a_2 a()
	{
		return instance;
	}

	public void a(Activity activity)
	{
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			activity.getWindow().setAttributes(params);
		}
	}

	public void a(Activity activity, Runnable callback)
	{
		a(activity);
		if (callback != null) {
			callback.run();
		}
	}
}
