/*
 * These tests check that GetDeviceId returns the prefix, an underscore and 32 lower-case hex
 * characters. They also check that the id is kept both in the ShareUdid preference of
 * minigame_tps_share and in udid.tps in the external Documents folder. Losing either copy must
 * give back the same id and rewrite the lost copy from the other.
 */
package com.priradex.ane.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest
{
	@Test
	public void idIsKeptAndEachCopyRestoresTheOther()
	{
		Context context = RuntimeEnvironment.getApplication();
		String id = DeviceId.GetDeviceId("x", context);
		assertTrue(id, id.matches("x_[0-9a-f]{32}"));
		assertEquals(id, DeviceId.GetDeviceId("x", context));

		context.getSharedPreferences("minigame_tps_share", 0).edit().clear().commit();
		assertEquals(id, DeviceId.GetDeviceId("x", context));
		assertEquals(id, "x_" + context.getSharedPreferences("minigame_tps_share", 0).getString("ShareUdid", null));

		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "udid.tps");
		assertTrue(file.delete());
		assertEquals(id, DeviceId.GetDeviceId("x", context));
		assertEquals(id, "x_" + DeviceId.ReadFile(file.getParentFile(), "udid.tps"));
	}

	@Test
	public void idIsGivenAndKeptInTheFileWhenPreferencesCannotBeSaved() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		File preferences = new File(context.getDataDir(), "shared_prefs");
		// A plain file standing where the shared_prefs folder belongs stops preferences from being
		// saved. The id must still be returned and written to the file.
		preferences.delete();
		assertTrue(preferences.createNewFile());
		String id = DeviceId.GetDeviceId("x", context);
		assertEquals(id, "x_" + DeviceId.ReadFile(
				context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "udid.tps"));
	}
}
