/*
 * Tests Common's start-up, the meta-data fallbacks of PackageHelper, and the text encoding of the
 * models, with Robolectric. Singletons.reset runs before each test so that state from one test's
 * init cannot leak into the next. init loads the AppConfig values, DeviceInfo's app id and a
 * device id. It also starts the activity tracking that the later activity launch checks.
 */
package com.selteto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.lorritix.moto.Singletons;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.model.RoleInfo;
import com.selteto.common.model.UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Before
    public void reset() {
        Singletons.reset();
    }

    @Test
    public void initLoadsConfigDeviceIdAndTracksActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Common.get().init(app);

        // After init, the loaded configuration points the SDK at a local server on port 18765.
        assertEquals("http://127.0.0.1:18765", AppConfig.getInstance().getRenralixUrl());
        assertEquals("renralix", AppConfig.getInstance().getSdkChannel());
        assertEquals("1002", DeviceInfo.getAppId());
        assertFalse(Common.get().getDeviceId().isEmpty());

        // setup drives the activity through create, start and resume, which must make it the
        // tracked current activity and mark the app as in the foreground.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, Common.get().getActivityManager().getActivity());
        assertTrue(ActivityManager.isForeground());
    }

    @Test
    public void metaDataLookupsGiveTheirDefaultsWhenTheManifestHasNone() {
        Application app = RuntimeEnvironment.getApplication();
        // Removing the manifest meta-data bundle sends every lookup down its fallback path.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;

        // A string lookup falls back to null, while the int and boolean lookups return the default
        // the caller passes in.
        assertNull(PackageHelper.getMetaDataStr(app, "taptap_client_id"));
        assertEquals(-1, PackageHelper.getMetaDataInt(app, "kuaibao_app_id", -1));
        assertTrue(PackageHelper.getMetaDataBool(app, "enable_guest", true));
    }

    @Test
    public void namesKeepTheirTextInQueryStringsAndJson() throws Exception {
        RoleInfo role = new RoleInfo();
        role.setRoleName("Tom & Jerry=1");
        // Uri.parse decodes the query, so getting the exact name back shows that & and = were
        // percent-encoded and did not split the string into extra parameters.
        assertEquals("Tom & Jerry=1", Uri.parse("http://h/?" + role.getQueryParams()).getQueryParameter("roleName"));

        UserInfo user = new UserInfo();
        user.setUserName("rider & co");
        assertEquals("rider & co", Uri.parse("http://h/?" + user.getQueryParams()).getQueryParameter("username"));
        user.setToken("t\"1\\");
        // toJson must escape the quote and the backslash so that JSONObject can parse the string
        // and return the same token.
        assertEquals("t\"1\\", new JSONObject(user.toJson()).getString("token"));
    }
}
