package app.protocol.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.MainLooper;
import callback.listener.HttpCallback;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProtocolBaseTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;
	private final List<String> heard = new ArrayList<String>();
	private final HttpCallback listener = new HttpCallback() {
		@Override
		public void onSuccess(Object obj) {
			heard.add("success " + ((JSONObject) obj).optInt("uid"));
		}

		@Override
		public void onFailure(int status, String message) {
			heard.add("failure " + status);
		}

		@Override
		public void onFinish() {
			heard.add("finish");
		}
	};

	/** A caller's request: the action "user" with a number and an empty string. */
	private class UserProtocol extends ProtocolBase<JSONObject> {
		private final boolean parses;

		UserProtocol(Context context, boolean parses) {
			super(context, listener);
			this.parses = parses;
			mActionName = "user";
		}

		@Override
		protected JSONObject parseResult(JSONObject jsonObject) {
			return parses ? jsonObject : null;
		}

		@Override
		protected void setupKeyValues(TreeMap<String, Object> map) {
			map.put("uid", 42);
			map.put("nick", "");
		}
	}

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(folder.getRoot());
		System.setProperty("api.server", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void postsTheSignedParameters_andTheParsedResultReachesTheListener() throws Exception {
		new UserProtocol(RuntimeEnvironment.getApplication(), true).postRequest();
		MainLooper.awaitTask();

		// MD5 of "apiKey=YOUR_API_KEY&sdk_version=20170221&uid=42&user&YOUR_SECRET_KEY": the sorted
		// pairs, the empty one left out, then the action and the secret.
		String token = "1d8aaec4af10d1dea061b717f3329efa";
		String request = server.requests.get(0);
		assertTrue(request, request.startsWith("/api/user?token=" + token + " "));
		JSONObject posted = new JSONObject(request.substring(request.indexOf(' ') + 1)).getJSONObject("user");
		assertEquals(token, posted.getString("token"));
		assertEquals("", posted.getString("nick"));
		assertEquals("[success 42, finish]", heard.toString());
	}

	@Test
	public void anUnparsedResultOrAServerErrorFails_aFinishingActivityHearsNothing() throws Exception {
		new UserProtocol(RuntimeEnvironment.getApplication(), false).postRequest();
		MainLooper.awaitTask();
		assertEquals("[failure -1, finish]", heard.toString());

		heard.clear();
		new UserProtocol(RuntimeEnvironment.getApplication(), true) {
			@Override
			protected String getBaseUrl() {
				return server.url() + "/gone/%s?token=%s";
			}
		}.postRequest();
		MainLooper.awaitTask();
		assertEquals("[failure 404, finish]", heard.toString());

		heard.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.finish();
		new UserProtocol(activity, true).postRequest();
		MainLooper.awaitTask();
		assertEquals("[]", heard.toString());
	}
}
