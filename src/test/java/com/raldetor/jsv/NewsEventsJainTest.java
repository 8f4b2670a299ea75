/*
 * Robolectric tests cover the News, Event and JainKnowledge lists and their detail screens, using
 * data from JsvTestBase's web service. card() reaches a list from a home card, start() launches a
 * list directly, and open() taps a row, starts the detail and waits for its load and picture.
 * started() launches a detail by id without waiting, for the failure and early-exit cases. Likes
 * are checked twice: once right after the tap, then again after BTback restarts the list and the
 * same item is reopened, so the count shown is the one reloaded from the service. Shares are read
 * back from the chooser intents the screens start.
 */
package com.raldetor.jsv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

public class NewsEventsJainTest extends JsvTestBase {

    /**
     * These texts belong to the first news item and the first event that the service returns.
     */
    static final String NEWS_TITLE = "Vihar Routes Updated for Monsoon";
    static final String NEWS_TEXT = "Volunteers have marked safer roadside routes for the coming season.";
    static final String EVENT = "Mahavir Jayanti Procession";
    static final String EVENT_TEXT = "Community procession from the town hall to the temple.";

    @Test
    public void newsCardListsTheNewsAndATapOpensThatItem() throws Exception {
        // Card index 4 is News.
        News news = card(4, News.class);
        DispNewsActivity item = open(news, 1, DispNewsActivity.class);
        // Opening an item finishes the news list.
        assertTrue(news.isFinishing());
        assertEquals("New Aushadhalaya Opens in Surat", text(item, R.id.txtNewsTitle));
    }

    @Test
    public void newsItemLikesSharesShowsItsPictureAndGoesBack() throws Exception {
        DispNewsActivity item = open(start(News.class), 0, DispNewsActivity.class);
        assertEquals(Arrays.asList(NEWS_TITLE, NEWS_TEXT, "3"),
                Arrays.asList(text(item, R.id.txtNewsTitle), text(item, R.id.txtDescription), text(item, R.id.txtlike)));
        item.findViewById(R.id.btnlike1).performClick();
        // The like is sent in the background, and the shown count goes from 3 to 4 only once the
        // reply arrives.
        waitFor(() -> text(item, R.id.txtlike).equals("4"));

        item.findViewById(R.id.btnshare_text).performClick();
        assertShares(chosen(item), NEWS_TITLE, NEWS_TEXT);
        // A fake app is registered for plain-text sends so that btnshare's own app picker has one
        // entry to offer.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "org.chat";
        chat.activityInfo.name = "org.chat.Share";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        item.findViewById(R.id.btnshare).performClick();
        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        waitFor(() -> texts(apps).equals(Arrays.asList("Chat")));
        // Choosing the entry starts an explicit intent to that app's component with the same
        // subject and text as the chooser share.
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent sent = shadowOf(item).getNextStartedActivity();
        assertEquals("org.chat.Share", sent.getComponent().getClassName());
        assertShares(sent, NEWS_TITLE, NEWS_TEXT);

        item.findViewById(R.id.imgDetailImage).performClick();
        // Tapping the picture opens ImageDisplayActivity, which must also show it.
        pictureShown(next(item, ImageDisplayActivity.class));
        item.findViewById(R.id.BTback).performClick();
        // BTback starts News again; reopening the first item reloads the count, which must still
        // be 4.
        assertEquals("4", text(open(next(item, News.class), 0, DispNewsActivity.class), R.id.txtlike));
    }

    @Test
    public void eventsCardOpensAnEventThatLikesSharesAndGoesBack() throws Exception {
        // Card index 5 is Events.
        DispEventActivity event = open(card(5, Event.class), 0, DispEventActivity.class);
        assertEquals(Arrays.asList(EVENT, EVENT_TEXT, "2019-04-17", "5"), Arrays.asList(text(event, R.id.heading),
                text(event, R.id.description), text(event, R.id.date), text(event, R.id.txtlike)));
        event.findViewById(R.id.btnlike1).performClick();
        waitFor(() -> text(event, R.id.txtlike).equals("6"));

        event.findViewById(R.id.btnshare_text).performClick();
        assertShares(chosen(event), EVENT, EVENT_TEXT);
        // The event's picture share goes through the system chooser rather than an app picker.
        event.findViewById(R.id.btnshare).performClick();
        Intent picture = chosen(event);
        // The picture is first written as a PNG under Jai Jinendra/pictures on external storage,
        // named after the event heading.
        File saved = new File(Environment.getExternalStorageDirectory(), "Jai Jinendra/pictures/" + EVENT + ".png");
        assertTrue(saved.length() > 0);
        // The stream extra must point at that same file, with the event heading as the subject.
        assertEquals(saved, new File(((Uri) picture.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        assertEquals(EVENT, picture.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());

        event.findViewById(R.id.BTback).performClick();
        // After the list is restarted, the reloaded count shows the like from 5 to 6.
        assertEquals("6", text(open(next(event, Event.class), 0, DispEventActivity.class), R.id.txtlike));
    }

    @Test
    public void jainKnowledgeCardOpensAnEntryAndBackReturnsToTheList() throws Exception {
        // Card index 3 is Jain Knowledge.
        DispJainActivity entry = open(card(3, JainKnowledge.class), 0, DispJainActivity.class);
        assertEquals(Arrays.asList("Navkar Mantra", "The Navkar Mantra salutes the five supreme beings.", "2019-01-10"),
                Arrays.asList(text(entry, R.id.jaintitle), text(entry, R.id.jaininfo).trim(), text(entry, R.id.date)));
        entry.findViewById(R.id.BTback).performClick();
        // BTback starts the list again, and it must load all three entries.
        waitForRows(rows(next(entry, JainKnowledge.class)).getAdapter(), 3);
    }

    @Test
    public void anEmptyLikeCountShowsAsZero() throws Exception {
        // The second news item and the third event come with an empty like count, which the detail
        // shows as "0".
        assertEquals("0", text(open(start(News.class), 1, DispNewsActivity.class), R.id.txtlike));
        assertEquals("0", text(open(start(Event.class), 2, DispEventActivity.class), R.id.txtlike));
    }

    @Test
    public void longTitlesAreCutInTheHeader() throws Exception {
        // News headers are cut to 20 characters plus "..." and event headers to 25. "Mahavir
        // Jayanti Processio" is 25 characters, while "Paryushan Lecture Series" has 24 and is
        // shown whole.
        assertEquals("Vihar Routes Updated...", text(open(start(News.class), 0, DispNewsActivity.class), R.id.title));
        assertEquals("Mahavir Jayanti Processio...", text(open(start(Event.class), 0, DispEventActivity.class), R.id.title));
        assertEquals("Paryushan Lecture Series", text(open(start(Event.class), 1, DispEventActivity.class), R.id.title));
    }

    @Test
    public void searchNarrowsTheLists() throws Exception {
        // A lower-case term finds a title that has it capitalised, and a Devanagari term matches
        // an event title as well.
        assertEquals("New Aushadhalaya Opens in Surat", search(News.class, "surat"));
        assertEquals("Free Eye Camp", search(Event.class, "eye"));
        assertEquals("Three Jewels", search(JainKnowledge.class, "jewel"));
        assertEquals("क्षमावाणी पर्व", search(Event.class, "क्षमावाणी"));
    }

    @Test
    public void backWhileLoadingClosesTheScreenAndNotTheApp() {
        // The executor drops every task, so each screen stays in its loading state.
        ShadowPausedAsyncTask.overrideExecutor(load -> { }); // the loads never finish
        for (Class<? extends Activity> screen : Arrays.asList(Event.class, JainKnowledge.class, DispEventActivity.class, DispNewsActivity.class)) {
            Activity loading = started(screen, "1");
            // The progress bar shows that the screen is still loading when the exits are tried.
            assertEquals(View.VISIBLE, loading.findViewById(R.id.progressBar).getVisibility());
            loading.findViewById(R.id.BTback).performClick();
            // BTback and the back key are both tried on the same screen; it must finish and the
            // process must stay alive.
            loading.onBackPressed();
            assertTrue(loading.isFinishing());
            assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
    }

    @Test
    public void aDetailThatFailsToLoadIgnoresTapsAndBackStillWorks() throws Exception {
        // Id 99 makes the detail load fail.
        DispEventActivity event = started(DispEventActivity.class, "99");
        waitFor(() -> event.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        event.findViewById(R.id.imgDetailImage).performClick();
        event.findViewById(R.id.btnshare).performClick();
        // Neither the picture tap nor the share tap starts anything when there is no loaded item.
        assertNull(shadowOf(event).getNextStartedActivity());

        DispNewsActivity news = started(DispNewsActivity.class, "99");
        waitFor(() -> news.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        news.findViewById(R.id.imgDetailImage).performClick();
        assertNull(shadowOf(news).getNextStartedActivity());
        news.findViewById(R.id.BTback).performClick();
        // On a failed news detail, both BTback and the back key start the News list.
        next(news, News.class);
        news.onBackPressed();
        next(news, News.class);
    }

    /** Starts the screen as its list would for the id, without waiting for it to load. */
    private <T extends Activity> T started(Class<T> screen, String id) {
        // Both id extras are set, so one intent serves a news or an event detail; the heading is
        // the one the first event carries.
        Intent intent = new Intent(app, screen).putExtra("NewsId", id).putExtra("event_id", id)
                .putExtra("isNtfc", "0").putExtra("heading", EVENT);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the home card at the position and returns the screen it opens. */
    private static <T extends Activity> T card(int position, Class<T> screen) {
        // A fresh home screen is built for each call.
        MainActivity main = start(MainActivity.class);
        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(position).findViewById(R.id.thumbnail).performClick();
        return next(main, screen);
    }

    /** Taps the row of the list screen and returns the screen it opens, loaded with its picture if any
     * (a Glide load left running would hold later loads of the same picture). */
    private static <T extends Activity> T open(Activity list, int row, Class<T> screen) throws InterruptedException {
        ListView rows = rows(list);
        // The list must hold the row before it can be tapped.
        waitForRows(rows.getAdapter(), row + 1);
        rows.performItemClick(null, row, row);
        T shown = next(list, screen);
        // The detail's load must end first; a Glide load left running could hold back a later load
        // of the same picture.
        waitFor(() -> shown.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        if (shown.findViewById(R.id.imgDetailImage) != null) {
            pictureShown(shown);
        }
        return shown;
    }

    /** Searches the list screen for the term; returns the first text of the only row found. */
    private static String search(Class<? extends Activity> screen, String term) throws InterruptedException {
        Activity list = start(screen);
        ListView rows = rows(list);
        // Waiting for two rows first means the search has to shrink a loaded list.
        waitForRows(rows.getAdapter(), 2);
        ((EditText) list.findViewById(R.id.ETsearch)).setText(term);
        list.findViewById(R.id.BTsearch).performClick();
        // The child count reflects the laid-out rows, and the adapter count is checked as well
        // after that.
        waitFor(() -> list.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && rows.getChildCount() == 1);
        assertEquals(1, rows.getAdapter().getCount());
        return texts(rows).get(0);
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static ListView rows(Activity list) {
        // News and Event each have their own list id, and any other screen is taken to be
        // JainKnowledge.
        return list.findViewById(list instanceof News ? R.id.listViewNews : list instanceof Event ? R.id.listViewEvent : R.id.listViewJain);
    }

    private static void pictureShown(Activity screen) throws InterruptedException {
        waitFor(() -> ((ImageView) screen.findViewById(R.id.imgDetailImage)).getDrawable() != null);
    }

    /** The intent the screen last offered in the system chooser. */
    private static Intent chosen(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped share intent sits in the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertShares(Intent share, String subject, String text) {
        assertEquals(Arrays.asList(subject, text), Arrays.asList(share.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString(),
                share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()));
    }
}
