/*
 * Runs the login, lookup and submit flows end to end under Robolectric against a LiftServer
 * started once on a free port from the users and lifts files. Before each test, the server.url
 * property is pointed at that port and AsyncTasks are made to run inline. As a result,
 * doInBackground happens at once and only the main looper must be idled to deliver onPostExecute
 * and dialogs. The helpers chain the screens: login fills and clicks LoginActivity, and lookUp
 * follows the started HomeActivity intent and then the Information intent. Assertions read the
 * latest alert dialog, the next started intent, Session and LiftServer.jobs.
 */
package com.example.bradl.trinoxtechnology;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.LiftServer;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back in the per-test setup.
        server = LiftServer.start(0, "stubs/users.txt", "stubs/lifts.txt");
    }

    @Before
    public void pointAtServerAndRunTasksInline() {
        System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The executor runs each task on the calling thread, so the request finishes before click
        // handling returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // Drains pending main-thread work such as onPostExecute and dialog clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String shownMessage() {
        // Only the most recently created alert dialog is inspected, so each check must directly
        // follow the dialog it expects.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void tapOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static LoginActivity login(String username, String password, boolean remember) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.us.setText(username);
        activity.ps.setText(password);
        activity.rmb.setChecked(remember);
        activity.findViewById(R.id.login_button).performClick();
        idle();
        return activity;
    }

    static String nextLoginScreen() {
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return next.us.getText() + "|" + next.ps.getText() + "|" + next.rmb.isChecked();
    }

    static Information lookUp(String code) {
        // Always logs in as ahmad with remember ticked, and uses the HomeActivity intent that
        // login produced.
        Intent home = shadowOf(login("ahmad", "lift123", true)).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        activity.code.setText(code);
        activity.findViewById(R.id.btn_breakdown).performClick();
        // Information is built from the intent the button click started, then the looper is idled
        // so pending task results fill its views.
        Information information = Robolectric.buildActivity(Information.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        return information;
    }

    static String shown(Information information) {
        String shown = "";
        for (TextView view : new TextView[] {information.id, information.building, information.lift, information.state,
                information.city, information.address, information.pma, information.status}) shown += view.getText() + "|";
        return shown;
    }

    @Test
    public void logInKeepsTheIdAndOpensHome() {
        LoginActivity activity = login("ahmad", "lift123", false);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("rememberCheckbox", true));
        assertEquals("1", new Session(activity).getID());
    }

    @Test
    public void rememberMeFillsTheNextLoginOnlyWhenTicked() {
        login("mei.ling", "penang88", true);
        assertEquals("mei.ling|penang88|true", nextLoginScreen());
        login("ahmad", "lift123", false);
        // An unticked login overwrites the remembered credentials with empty strings, so the next
        // screen starts blank.
        assertEquals("||false", nextLoginScreen());
    }

    @Test
    public void emptyFieldsAreFlaggedAndNothingIsSent() {
        LoginActivity activity = login("", "lift123", false);
        assertNotNull(activity.us.getError());
        assertNotNull(login("ahmad", "", false).ps.getError());
        // No dialog at all means no progress dialog either, so the login task never ran.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void wrongPasswordIsToldAndNothingKept() {
        LoginActivity activity = login("ahmad", "wrong", true);
        assertEquals("Wrong username or password!", shownMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A status 2 reply leaves Session untouched, and an unset id reads as the empty string.
        assertEquals("", new Session(activity).getID());
    }

    @Test
    public void lookUpShowsTheLift() {
        Information information = lookUp("TX1001");
        assertEquals("101|Menara Cahaya|Lift A|Pulau Pinang|George Town|1 Jalan Penang|PMA1234|Breakdown|", shown(information));
        assertTrue(((CheckBox) information.findViewById(R.id.informationCheckbox)).isChecked());
    }

    @Test
    public void submitRecordsTheJob() {
        lookUp("TX1002").findViewById(R.id.submit_button).performClick();
        assertEquals("Do you really want to submit?", shownMessage());
        tapOk();
        // Jobs are recorded as user_id;code;status, and the server accepts only a code that
        // appears as a lift id, so 102 is the id looked up for TX1002.
        assertTrue(LiftServer.jobs.contains("1;102;Breakdown"));
        assertEquals("Job submitted!", shownMessage());
    }

    @Test
    public void unknownCodeIsInvalidGoesHomeAndCannotBeSubmitted() {
        Information information = lookUp("TX9999");
        assertEquals("Invalid! Please try again!", shownMessage());
        tapOk();
        assertEquals(HomeActivity.class.getName(), shadowOf(information).getNextStartedActivity().getComponent().getClassName());
        // An invalid lookup leaves every view empty, and a submit from this screen is rejected by
        // the server.
        assertEquals("||||||||", shown(information));
        information.findViewById(R.id.submit_button).performClick();
        tapOk();
        assertEquals("Submit failed! Please try again!", shownMessage());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        Information information = lookUp("TX1001");
        // Removing the active network makes the submit and login below stop before sending
        // anything.
        shadowOf(information.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        information.findViewById(R.id.submit_button).performClick();
        assertEquals("You are not connected to Internet!", shownMessage());
        assertNull(shadowOf(login("ahmad", "lift123", false)).getNextStartedActivity());
        assertEquals("You are not connected to Internet!", shownMessage());
        // Nothing normally listens on port 1, so the post throws and the lookup task reports
        // failure.
        System.setProperty("server.url", "http://127.0.0.1:1/");
        new getInformationData(information).execute("TX1001", "breakdown");
        idle();
        assertEquals("Retrieving data failed! Please try again!", shownMessage());
    }
}
