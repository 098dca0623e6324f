package com.ha.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.ha.util.BundleUtil;
import com.ha.util.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /** Built like DBManager: the app's server address and the user id on every request. */
    private final HttpManager db = new HttpManager(RuntimeEnvironment.getApplication()) {
        @Override
        protected String getServerUrl() {
            return "https://www.appserver.example/mobi_srv.php";
        }

        @Override
        protected HashMap<String, Object> getDefaultData() {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("userid", "tester");
            return data;
        }
    };

    @Before
    public void setUp() {
        ServerStandIn.start();
    }

    private static HashMap<String, Object> params(Object... kv) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        return p;
    }

    @Test
    public void haServerCallsAreAnsweredAndParsed() throws Exception {
        HaServer server = new HaServer(RuntimeEnvironment.getApplication());
        Bundle update = server.checkUpdate();
        assertEquals("0", update.getString("result"));
        assertEquals("37.5665,126.9780", server.getIpLocation().getString("loc"));
        JSONObject close = new JSONObject(server.getCloseDialogConfig());
        assertEquals(2, close.getJSONArray("button").length());
    }

    @Test
    public void postedFormWithListAndDefaultsIsStoredAndListedByGet() throws Exception {
        Bundle written = BundleUtil.valueOf(db.send(params("write", "BOARD", "bcode", "puzzle", "subject", "Hello board",
                "contents", "body", "images", new ArrayList<String>(Arrays.asList("a.png", "b.png"))), true));
        assertTrue(BundleUtil.getBoolean(written, "result", false));

        JSONArray list = new JSONArray(db.send(params("load", "BOARD", "bcode", "puzzle", "page", 1), false));
        assertEquals(1, list.length());
        assertEquals("Hello board", list.getJSONObject(0).getString("subject"));
        assertEquals("tester", list.getJSONObject(0).getString("userid"));
        assertEquals(2, list.getJSONObject(0).getJSONArray("images").length());

        // a coupon handed out shows in the user's "my coupons" tab
        Bundle coupon = BundleUtil.valueOf(db.send(params("get", "COUPON_NEW", "mobi_idx", 2), false));
        assertEquals("PUZZLE-10", coupon.getString("data"));
        assertEquals(1, new JSONArray(db.send(params("load", "GAME", "tab", "20"), false)).length());
    }

    /** A broken or missing body is a failed connection: ResponseHelper shows the app's message. */
    @Test
    public void failuresGiveNullBundleAndTheConnectionFailedMessage() {
        assertFalse(BundleUtil.getBoolean(BundleUtil.valueOf(db.send(params("load", "NOTHING"), false)), "result", true));
        assertNull(BundleUtil.valueOf("<html>error</html>"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.setProperty(HttpManager.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            assertEquals("", db.send(params("load", "NOTICE"), true));
            ResponseHelper.with(activity).execute(new HaServer(activity).checkUpdate());
            assertEquals("서버와의 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty(HttpManager.SERVER_PROPERTY);
            assertEquals("https://www.appserver.example/mobi_srv.php", HttpManager.resolve("https://www.appserver.example/mobi_srv.php"));
            ServerStandIn.start();
        }
    }
}
