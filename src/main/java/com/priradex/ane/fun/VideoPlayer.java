/*
 * Each call builds its own SurfaceView and MediaPlayer, puts the view above the activity's content
 * and prepares the clip synchronously before starting it. The player draws only while the surface
 * exists, which the holder callback tracks. Completion, a player error, a failed open or prepare,
 * and any touch when canSkip is set all go through one end Runnable, which removes the view and
 * releases the player.
 */
package com.priradex.ane.fun;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plays a clip from the APK's assets full screen over the game view. When it ends, can't be
 * played or is skipped, the view is removed, the player released and onComplete run.
 */
public class VideoPlayer
{
	private static final String TAG = "VideoPlayer";

	public static void Play(Activity activity, String fileName, boolean loop, final Runnable onComplete,
			boolean canSkip)
	{
		final SurfaceView view = new SurfaceView(activity);
		final MediaPlayer player = new MediaPlayer();
		final Runnable end = new Runnable() {
			// The flag makes end run only once. Without it, a touch after completion would cast
			// the view's now-null parent and call removeView on it, and release the player a
			// second time.
			private boolean ended;

			public void run()
			{
				if (ended) return;
				ended = true;
				((ViewGroup) view.getParent()).removeView(view);
				player.release();
				if (onComplete != null) onComplete.run();
			}
		};
		view.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) { player.setDisplay(holder); }

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

			public void surfaceDestroyed(SurfaceHolder holder) { player.setDisplay(null); }
		});
		if (canSkip) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event)
				{
					end.run();
					return true;
				}
			});
		}
		// The view is added before the asset is opened, so end can still find a parent to remove
		// when the catch reaches it.
		activity.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) { end.run(); }
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				end.run();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and run end twice.
				return true;
			}
		});
		try (AssetFileDescriptor afd = activity.getAssets().openFd(fileName)) {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// With looping on, completion never fires, so only a skip touch or an error ends
			// playback.
			player.setLooping(loop);
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + fileName, e);
			end.run();
		}
	}
}
