/*
 * Drives Main2Activity under Robolectric: each test gets a freshly set-up activity, works its
 * views, recognizer callbacks, menus, drawer and back key, then checks the text field, button
 * state, started intents, dialogs, toasts and Snackbars. Small helpers read the recognizer
 * intent's language, reach the shadow recognizer, drop the network, run the main looper and search
 * the view tree for shown text. Posted work and timed ticks run only when a test idles the main
 * looper, so many checks follow idle() or idleFor(). Intent checks consume the started-activity
 * queue in order, which setUp empties first.
 */
package translation.voice.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Tests of Main2Activity, run in Robolectric as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest
{
    /**
     * Kept so a test can drive later lifecycle steps, such as pause, stop and destroy, on the same
     * activity.
     */
    private ActivityController<Main2Activity> controller;
    private Main2Activity activity;

    @Before
    public void setUp()
    {
        // setup() runs create, start, postCreate, resume and visible, so views are attached and
        // their listeners are set before each test.
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        activity = controller.get();
        // The permission request of onCreate is not one of the intents under test.
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * Reads the language extra of whatever intent the field holds right now, so a reassigned
     * intent is reflected at once.
     */
    private String language()
    {
        return activity.mSpeechRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
    }

    /**
     * Looks up the field each call; a test that must check the instance after the activity is
     * destroyed keeps the returned shadow first.
     */
    private ShadowSpeechRecognizer recognizer()
    {
        return shadowOf(activity.mSpeechRecognizer);
    }

    /**
     * With no active network info, the activity's connectivity check sees no connection.
     */
    private void noNetwork()
    {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Runs every task due now on the main thread without moving the clock.
     */
    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws frames for a second, as the screen does, so that the drawer's slide runs to its end. */
    private void drawFrames()
    {
        // The bitmap only gives the draw calls a target; drawing the decor view is what lets the
        // drawer's slide animation step forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // 60 frames of 17 ms move the clock 1020 ms, past one second.
        for (int i = 0; i < 60; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** True when a view of the window shows this text, as a Snackbar does. */
    private boolean shows(String text)
    {
        // Idling first lets a posted Snackbar be added to the window before the search.
        idle();
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text)
    {
        // Only an exact match of the whole text counts, so a longer message that contains the text
        // does not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
        {
            return true;
        }
        // Depth-first search that returns at the first match.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                if (shows(((ViewGroup) view).getChildAt(i), text))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private Intent startedChooserTarget(String title)
    {
        // Each call removes the oldest started intent, so the next call sees the one after it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real send intent; it is returned so the caller can check its
        // extras.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertEquals("text/plain", target.getType());
        return target;
    }

    private void assertStoreOpened()
    {
        // The store is opened through the market scheme with the app's id.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.example.dictationapp", rate.getDataString());
    }

    private Bundle results(String... matches)
    {
        Bundle bundle = new Bundle();
        // The key is the value of SpeechRecognizer.RESULTS_RECOGNITION; matches keep their order,
        // best first.
        bundle.putStringArrayList("results_recognition", new ArrayList<>(Arrays.asList(matches)));
        return bundle;
    }

    @Test
    public void openShowsLanguagesSelectsTheFirstAndAsksForPermissions()
    {
        // 65 languages are listed and the first, at position 0, gives the code ar-KW.
        assertEquals(65, activity.SpinnerLan.getCount());
        assertEquals(0, activity.SpinnerLan.getSelectedItemPosition());
        assertEquals("ar-KW", language());
        // The settings item reports itself as handled.
        assertTrue(activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.action_settings)));
        // With nothing granted, onCreate asks for all three permissions in this order.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Once RECORD_AUDIO is granted, a second activity asks only for the two still missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Main2Activity second = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(second).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void pickingALanguageClearsTheTextAndSetsItsCode()
    {
        activity.ContentText.setText("hello");
        // Position 18 is English (US); the selection listener runs through the looper, hence the
        // idle.
        activity.SpinnerLan.setSelection(18);
        idle();
        assertEquals("English (US)", activity.LangName);
        assertEquals("en-US", language());
        assertEquals("", activity.ContentText.getText().toString());

        // Every listed language has a branch of its own in getLangCode.
        Set<String> codes = new HashSet<>();
        // LangName is set directly for every entry; 65 distinct codes in the set show that no two
        // names share a code.
        for (int i = 0; i < activity.SpinnerLan.getCount(); i++)
        {
            activity.LangName = activity.SpinnerLan.getItemAtPosition(i).toString();
            activity.getLangCode();
            codes.add(language());
        }
        assertEquals(65, codes.size());
    }

    @Test
    public void speakButtonPulsesDisablesAndStartsTheRecognizer()
    {
        // A click starts the fast pulse, disables the button and starts listening with the current
        // intent, still ar-KW.
        activity.SpeakButton.performClick();
        assertNotNull(activity.SpeakButton.getAnimation());
        assertSame(activity.zoom_in_and_out_fast, activity.SpeakButton.getAnimation());
        assertFalse(activity.SpeakButton.isEnabled());
        assertSame(activity.mSpeechRecognizerIntent, recognizer().getLastRecognizerIntent());
        assertEquals("ar-KW", recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void recognizerCallbacksAppendTextAndKeepTheButtonInStep()
    {
        // Ready for speech hides the speak view and keeps the button off; end of speech turns both
        // back on.
        recognizer().triggerOnReadyForSpeech(new Bundle());
        assertFalse(activity.SpeakButton.isEnabled());
        assertEquals(View.INVISIBLE, activity.speak.getVisibility());
        recognizer().triggerOnEndOfSpeech();
        assertTrue(activity.SpeakButton.isEnabled());
        assertEquals(View.VISIBLE, activity.speak.getVisibility());

        activity.ContentText.setText("hello");
        // A new copy is swapped in so that the assertSame below proves listening restarts with the
        // field's current intent.
        Intent next = new Intent(activity.mSpeechRecognizerIntent);
        activity.mSpeechRecognizerIntent = next;
        // Only the first match is used, joined by a space: "hello" and "world" give "hello world".
        recognizer().triggerOnResults(results("world", "word"));
        assertEquals("hello world", activity.ContentText.getText().toString());
        assertSame(next, recognizer().getLastRecognizerIntent());

        recognizer().triggerOnReadyForSpeech(new Bundle());
        // Code 7 is SpeechRecognizer.ERROR_NO_MATCH; an error restores the button and the speak
        // view just as end of speech does.
        recognizer().triggerOnError(7);
        assertTrue(activity.SpeakButton.isEnabled());
        assertEquals(View.VISIBLE, activity.speak.getVisibility());
    }

    @Test
    public void speakingWithoutNetworkShowsSnackbarAndStopsAutoListen()
    {
        // Without a network a click shows the Snackbar, unchecks auto listen and never starts the
        // recognizer, so no intent was passed.
        noNetwork();
        activity.CheckAutoStt.setChecked(true);
        activity.SpeakButton.performClick();
        assertTrue(shows("No Internet connected"));
        assertFalse(activity.CheckAutoStt.isChecked());
        assertNull(recognizer().getLastRecognizerIntent());
    }

    @Test
    public void autoListenStartsRepeatsWhileIdleAndStops()
    {
        // The click checks the box; its first tick runs on idle and starts listening.
        activity.CheckAutoStt.performClick();
        idle();
        assertTrue(activity.CheckAutoStt.isChecked());
        assertSame(activity.mSpeechRecognizerIntent, recognizer().getLastRecognizerIntent());

        // A session is active: the next tick does not start another one.
        recognizer().triggerOnReadyForSpeech(new Bundle());
        // A fresh intent makes any new start visible; none comes within five seconds while a
        // session is active.
        activity.mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotSame(activity.mSpeechRecognizerIntent, recognizer().getLastRecognizerIntent());
        recognizer().triggerOnEndOfSpeech();
        // Once speech has ended, the next tick within five seconds starts again with the new
        // intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(activity.mSpeechRecognizerIntent, recognizer().getLastRecognizerIntent());

        // Unchecking stops the ticks: ten seconds pass with no new start.
        activity.CheckAutoStt.performClick();
        activity.mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotSame(activity.mSpeechRecognizerIntent, recognizer().getLastRecognizerIntent());

        ShadowSpeechRecognizer released = recognizer();
        // Destroying the activity destroys the recognizer the shadow was taken from.
        controller.pause().stop().destroy();
        assertTrue(released.isDestroyed());
    }

    @Test
    public void autoListenWithoutNetworkUnchecksItself()
    {
        // Starting auto listen offline unchecks the box on the first tick and starts nothing.
        noNetwork();
        activity.CheckAutoStt.performClick();
        idle();
        assertFalse(activity.CheckAutoStt.isChecked());
        assertNull(recognizer().getLastRecognizerIntent());
    }

    @Test
    public void copyPutsTextOnClipboardAndStopsAutoListen()
    {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Text of spaces only counts as no text, so nothing reaches the clipboard.
        activity.ContentText.setText("  ");
        activity.copy_click.performClick();
        assertTrue(shows("No text found"));
        assertFalse(clipboard.hasPrimaryClip());

        // Auto listen is turned on first to show that copying turns it off and ends its ticks.
        activity.CheckAutoStt.performClick();
        idle();
        activity.ContentText.setText("hello world");
        activity.copy_click.performClick();
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy text", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.CheckAutoStt.isChecked());
        activity.mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotSame(activity.mSpeechRecognizerIntent, recognizer().getLastRecognizerIntent());
    }

    @Test
    public void clearEmptiesTheText()
    {
        // Empty text gives the Snackbar; any other text is cleared.
        activity.ContentText.setText("");
        activity.delelete_click.performClick();
        assertTrue(shows("No text found"));

        activity.ContentText.setText("hello");
        activity.delelete_click.performClick();
        assertEquals("", activity.ContentText.getText().toString());
    }

    @Test
    public void shareSendsTheTextThroughAChooser()
    {
        // A single space counts as no text, so no chooser is started.
        activity.ContentText.setText(" ");
        activity.share_click.performClick();
        assertTrue(shows("No text found"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.ContentText.setText("hello world");
        activity.share_click.performClick();
        assertEquals("hello world", startedChooserTarget("Share text to..").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void popupMenuRatesSharesAndOpensThePolicy()
    {
        // Items are dispatched by id; each starts one intent, consumed in order below.
        activity.popup.getMenu().performIdentifierAction(R.id.rate, 0);
        assertStoreOpened();

        activity.popup.getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = startedChooserTarget("Share via");
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.popup.getMenu().performIdentifierAction(R.id.privacy, 0);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/2017/12/welcome-note.html", policy.getDataString());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp()
    {
        // With checkActivities on, starting an intent that nothing resolves fails; only the web
        // page resolves, so rateApp falls back to it and then finishes the activity.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.example.dictationapp"));
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        activity.rateApp();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerSharesRatesAndCloses()
    {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Opening without animation makes the drawer open at once; closing does animate, so
        // drawFrames runs before checking it closed.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The drawer's share goes out directly rather than through a chooser, and its text ends
        // with the store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.example.dictationapp"));
        drawFrames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.rate, 0);
        assertStoreOpened();
        drawFrames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backAsksToRateBeforeLeaving()
    {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it and shows no dialog.
        activity.onBackPressed();
        drawFrames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the drawer closed, back shows a rating dialog and keeps the activity; the positive
        // button opens the store and the activity stays.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertStoreOpened();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The negative button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineSuggestionPutsTheFirstSuggestionIntoTheText() throws Exception
    {
        // Port 0 lets the system pick a free port; the handler answers 200 with a body chosen by
        // path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /one holds only the query, /empty is an empty array, and any other path nests the
            // suggestions under the query, first "hello".
            String body = path.equals("/one") ? "[\"helo\"]" : path.equals("/empty") ? "[]"
                    : "[\"helo\",[[\"helo\",[\"hello\",\"help\"]]]]";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(bytes);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try
        {
            activity.ContentText.setText("start");
            // A body without suggestions, an empty array and a refused connection on port 1 all
            // leave the text as it was.
            activity.goForOnlineSuggetions(url + "/one");
            activity.goForOnlineSuggetions(url + "/empty");
            activity.goForOnlineSuggetions("http://127.0.0.1:1/");
            assertEquals("start", activity.ContentText.getText().toString());

            // A well-formed body replaces the whole text with the first suggestion.
            activity.goForOnlineSuggetions(url + "/suggest");
            assertEquals("hello", activity.ContentText.getText().toString());

            activity.ContentText.setText("start");
            // The inner task needs the activity instance; get() waits for the background work,
            // idle runs the result step on the main thread, and exception stays null.
            Main2Activity.GoogleTransaltor task = activity.new GoogleTransaltor();
            task.execute(url + "/suggest").get();
            idle();
            assertNull(task.exception);
            assertEquals("hello", activity.ContentText.getText().toString());
        }
        finally
        {
            // Stopping with no delay frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
