/*
 * Checks that app start-up fills MyGlobal from resources and hands back an intent for
 * MainActivity. It also checks that a missing PHIENBAN flag wipes news.db and the default
 * preferences and then sets the flag. A start with the flag already set keeps both.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvebex.mlbnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import controlvariable.MyGlobal;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void fillsMyGlobalFromResourcesAndOpensMain() {
        Intent next = TestSupport.start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.mainCate), MyGlobal.mainCate);
        assertEquals(app.getString(R.string.app_name), MyGlobal.appName);
        assertEquals(app.getResources().getStringArray(R.array.cate_title).length, MyGlobal.cate_icon.length);
        assertEquals(R.drawable.feature, (int) MyGlobal.feature);
        // Under the default test screen the scale must be exactly 1; the delta is 0.
        assertEquals(1f, MyGlobal.ScreenScale, 0f);
    }

    @Test
    public void newMarkerWipesDatabaseAndPreferencesKnownOneKeepsThem() throws Exception {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        pref.edit().putString("user_about", "old").commit();
        app.openOrCreateDatabase("news.db", 0, null).close();
        // With no PHIENBAN flag yet, start-up deletes the database and clears preferences, then
        // records the flag as true.
        TestSupport.start();
        assertFalse(app.getDatabasePath("news.db").exists());
        assertFalse(pref.contains("user_about"));
        assertTrue(pref.getBoolean(MyGlobal.PHIENBAN, false));

        pref.edit().putString("user_about", "kept").commit();
        app.openOrCreateDatabase("news.db", 0, null).close();
        // The flag from the first start is now present, so the database and the "kept" preference
        // survive.
        TestSupport.start();
        assertTrue(app.getDatabasePath("news.db").exists());
        assertEquals("kept", pref.getString("user_about", ""));
    }
}
