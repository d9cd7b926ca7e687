package com.rensafen.zhonghengbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.money.more.activity.ControllerActivity;
import com.rensafen.zhonghengbao.activity.LoginActivity;
import com.rensafen.zhonghengbao.screenLock.LockSettingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.Backend;
import server.Server;

/**
 * Runs the app in Robolectric against the replacement server, started once on a free port; the
 * server's state is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Server server;

    static {
        try {
            // Port 0 lets the system pick a free port. The property hands it to the app before any
            // test builds an activity.
            server = Server.start(0);
            System.setProperty("zhb.server.port", String.valueOf(server.port()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected Backend backend() {
        return server.backend;
    }

    @Before
    public void resetServer() throws Exception {
        // Every flag the tests can change is put back here, so a test that failed mid-way, with
        // the network still offline, does not affect the next one.
        server.backend.reset();
        server.offline = false;
        server.held = false;
        // a new process: no user kept in memory from an earlier test
        com.rensafen.zhonghengbao.base.BaseApplication.setUserInfo(null);
        com.rensafen.zhonghengbao.base.BaseApplication.isActive = false;
        // a phone in use is in touch mode: lists that turn visible do not take the focus
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Lets the requests this test sent finish before the next test resets the server: requests run
     * one at a time, so once a last one is answered, all are.
     */
    @org.junit.After
    public void drainRequests() {
        // A one-element array, so the anonymous listeners can set it.
        final boolean[] answered = {false};
        // An answer and an error both count; all that matters is that the queue has reached this
        // request.
        com.rensafen.zhonghengbao.base.BaseApplication.mRequestQueue.add(
                new com.rensafen.zhonghengbao.volley.toolbox.StringRequest(1, "app/index", null,
                        new com.rensafen.zhonghengbao.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                answered[0] = true;
                            }
                        }, new com.rensafen.zhonghengbao.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.rensafen.zhonghengbao.volley.VolleyError error) {
                                answered[0] = true;
                            }
                        }));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered[0];
            }
        });
    }

    /** Runs the main looper until the condition holds (responses arrive from the request threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        // Gives up after 15 s. Each round idles the main looper so posted responses run, then
        // checks the condition.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A condition that throws, for example on a view or field not there yet, counts as
                // not met and is retried at once, without the 20 ms sleep.
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                // not yet
            }
        }
        // The latest toast often shows why the app stopped.
        fail("condition not met in time; latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Weak keys let finished activities be collected. Only activities made by start or recreate
     * are in this map, and returnTo, close and recreate need one of those.
     */
    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<Activity, ActivityController<?>>();

    /** The user comes back to an activity from the screen it opened: it pauses, gets the result and resumes. */
    protected static void returnTo(Activity activity, Intent request, Activity from) {
        ActivityController<?> controller = CONTROLLERS.get(activity);
        controller.pause();
        // The result code and data are whatever "from" passed to setResult. They are delivered
        // between pause and resume, as on a phone.
        shadowOf(activity).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        controller.resume();
    }

    /** The java.util.Timer threads still running. */
    protected static int liveTimers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are counted by java.util.Timer's default name prefix, so a Timer given its
            // own name is not counted.
            if (thread.isAlive() && thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    /** Waits until no more timer threads run than the given number. */
    protected static void waitForTimers(final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return liveTimers() <= count;
            }
        });
    }

    /** Waits until the view with the given id has the given visibility. */
    protected static void waitForVisibility(final Activity activity, final int id, final int visibility) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == visibility;
            }
        });
    }

    /** A pull-to-refresh while the network is down fails, and the refresh header closes. */
    protected static void refreshFailsAndEnds(Activity activity) {
        final in.srain.cube.views.ptr.PtrFrameLayout frame =
                (in.srain.cube.views.ptr.PtrFrameLayout) activity.findViewById(R.id.store_house_ptr_frame);
        ShadowToast.reset();
        // The network stays down only for this refresh. If the wait fails, the next test's reset
        // turns it back on.
        server.offline = true;
        // no header animations: the looper's clock stands still between steps
        frame.setDurationToCloseHeader(0);
        frame.setDurationToClose(0);
        frame.setLoadingMinTime(0);
        frame.autoRefresh(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("刷新失败") && !frame.isRefreshing();
            }
        });
        server.offline = false;
    }

    /** The user leaves the activity: it pauses, stops and is destroyed. */
    protected static void close(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().destroy();
    }

    /** The activity is made anew, as after a change of the phone's settings. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T activity) {
        // The old instance is removed and the new one is registered under the same controller.
        ActivityController<T> controller = (ActivityController<T>) CONTROLLERS.remove(activity);
        T made = controller.recreate().get();
        CONTROLLERS.put(made, controller);
        return made;
    }

    /** Whether the activity still has a broadcast receiver registered. */
    protected static boolean hasReceivers(Activity activity) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
                : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Receivers are matched by the activity's base context, so receivers registered on the
            // application context do not count.
            if (wrapper.getContext() == activity.getBaseContext()) {
                return true;
            }
        }
        return false;
    }

    /** The user backs out of an activity's payment screen, which then hands back no result. */
    protected static void backOut(Activity activity) {
        // RESULT_CANCELED with no data is what the back key hands back.
        shadowOf(activity).receiveResult(awaitPayment(activity), Activity.RESULT_CANCELED, null);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass replaces any component already in the intent, such as one taken from
        // getNextStartedActivity.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        CONTROLLERS.put(controller.setup().get(), controller);
        return controller.get();
    }

    /** Starts the activity that the given one started last, which must be of the expected class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Idling first records starts posted to the looper. Only the oldest start not yet taken is
        // used, so starts must be followed in the order they happened.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Waits for the next started activity, which must be of the expected class, and starts it. */
    protected static <T extends Activity> T waitAndFollow(final Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes one start off the list; the first start found is checked against
                // the expected class.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return start(expected, started[0]);
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected static void waitForText(final Activity activity, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The message names the resource, so the id must be a defined resource.
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    /** Clicks a button that a screen added to its title bar, by its label. */
    protected static void clickTitleButton(com.rensafen.zhonghengbao.base.BaseActivity activity, String label) {
        for (int i = 0; i < activity.mTitleBarView.getChildCount(); i++) {
            View child = activity.mTitleBarView.getChildAt(i);
            // Every child with this label is clicked, not only the first.
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                child.performClick();
            }
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Registers a user on the server directly and returns its mobile. */
    protected String registerOnServer(String mobile, String password) throws Exception {
        JSONObject answer = backend().handle("register",
                new JSONObject().put("mobile", mobile).put("password", password), "http://127.0.0.1/");
        // Code 0 means success; otherwise the whole answer becomes the failure message.
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        return mobile;
    }

    /** Sends one request to the server as the given user, the way StringRequest does. */
    protected JSONObject ask(String mobile, String name, JSONObject params) throws Exception {
        JSONObject user = backend().userData(mobile);
        // userId and token are taken from the backend's user data, so the user must exist there.
        params.put("userId", user.getString("userId")).put("token", user.getString("token"));
        return backend().handle(name, params, "http://127.0.0.1/");
    }

    /** Invests for a user with an opened account straight on the server, a paid order. */
    protected void investOnServer(String mobile, String loanId, String amount) throws Exception {
        JSONObject order = ask(mobile, "recordInvestThirdLog", new JSONObject().put("loanId", loanId).put("investMoney", amount));
        // The order's thirdId identifies it. The remark marks the order as paid.
        JSONObject done = ask(mobile, "overwriteRemark", new JSONObject()
                .put("id", order.getJSONObject("data").getString("thirdId")).put("remark", "投资返回数据:88,message:成功,"));
        assertEquals(done.toString(), 0, done.getInt("code"));
    }

    /** Logs in through LoginActivity, as a user does, and returns the gesture-lock setting that login opens. */
    protected LockSettingActivity login(String mobile, String password) {
        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The login screen finishes only after a successful login; a refused login times
                // out here.
                return login.isFinishing();
            }
        });
        return follow(login, LockSettingActivity.class);
    }

    /** Draws a pattern on a gesture lock, dot by dot (dots 1-9 row by row), as a finger would. */
    protected static void draw(View lock, int... dots) {
        long time = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dot 6 is column 2 and row 1, so on a 300x300 view it is touched at (250, 150).
            float x = ((dots[i] - 1) % 3 + 0.5f) * lock.getWidth() / 3f;
            float y = ((dots[i] - 1) / 3 + 0.5f) * lock.getHeight() / 3f;
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            // All events share one down time. Event time rises 10 ms per dot, and UP follows the
            // last dot 5 ms later.
            lock.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 10, action, x, y, 0));
            // An empty dots array sends no events at all.
            if (i == dots.length - 1) {
                lock.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 10 + 5,
                        android.view.MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Waits for an activity's payment request to the SDK stand-in and takes it. */
    protected static Intent awaitPayment(final Activity activity) {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes one started-for-result entry, so entries before the payment
                // request are dropped.
                org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                if (next != null && ControllerActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next.intent;
                }
                return found[0] != null;
            }
        });
        // the same start stands in the list of started activities too
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (started != null && ControllerActivity.class.getName().equals(started.getComponent().getClassName())) {
            shadowOf(activity).getNextStartedActivity();
        }
        return found[0];
    }

    /** Runs the SDK stand-in on a payment request and hands its answer back to the activity. */
    protected static void answer(Activity activity, Intent request, boolean paid) {
        if (paid) {
            // ControllerActivity finishes during setup, so the paid answer has to be arranged
            // before it is built.
            ControllerActivity.answerNextPaid();
        }
        ControllerActivity controller = Robolectric.buildActivity(ControllerActivity.class, request).setup().get();
        assertEquals(true, controller.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(controller).getResultCode(), shadowOf(controller).getResultIntent());
    }

    /**
     * The network drops as the payment service answers paid: the remark that would record the
     * order fails, and once the network is back nothing has sent it again.
     */
    protected void payWhileOffline(Activity activity) {
        Intent request = awaitPayment(activity);
        // The network is offline only while the answer is handled. It is back before draining, so
        // the drain request itself gets through.
        server.offline = true;
        answer(activity, request, true);
        waitForToast("网络请求失败，请稍后重试");
        server.offline = false;
        drainRequests();
    }

    /** Hands an activity's payment request to the SDK stand-in and its answer back to the activity. */
    protected static void pay(Activity activity, boolean paid) {
        answer(activity, awaitPayment(activity), paid);
    }
}
