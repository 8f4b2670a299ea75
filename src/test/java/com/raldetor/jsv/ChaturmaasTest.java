/*
 * Robolectric tests that drive the chaturmaas lists and detail screens against the test server's
 * replies, checking row counts, search results, titles, the saved picture, the share intent and
 * back behaviour. Each test opens screens the way a user would, or builds one directly with an id
 * extra, then polls with waitFor because loads finish asynchronously. Inherited helpers (app,
 * next, waitFor, waitForRows, text) start and wait; the private helpers below type a search, tap a
 * row, run a filter, read a title and check saving and sharing.
 */
package com.raldetor.jsv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.raldetor.jsv.AdapterClass.FacilityChaturmaasAdapter;
import com.raldetor.jsv.AdapterClass.FacilityChaturmaasSadhuAdapter;
import com.raldetor.jsv.ModelClass.FacilityChaturmaasModel;
import com.raldetor.jsv.ModelClass.FacilityChaturmaasSadhuModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

public class ChaturmaasTest extends JsvTestBase {

    @Test
    public void facilityChaturmaasListFillsYearsSearchesLocallyAndOpensTheShownRow() throws Exception {
        // The facility screen is opened with an id, a name and a count; clicking r3 on it starts
        // the chaturmaas list.
        Intent types = new Intent(app, FacilityDataActivity.class).putExtra("id", "1").putExtra("name", "Vihar Dham").putExtra("cnt", "2");
        FacilityDataActivity facilities = Robolectric.buildActivity(FacilityDataActivity.class, types).setup().get();
        facilities.findViewById(R.id.r3).performClick();
        ChaturmaasFacilitySadhuActivity list = next(facilities, ChaturmaasFacilitySadhuActivity.class);
        ListView rows = list.findViewById(R.id.listViewNews);
        waitForRows(rows.getAdapter(), 3);
        Spinner years = list.findViewById(R.id.SPchturmaas);
        // The year spinner holds the reply's two years, newest first.
        assertEquals(2, years.getCount());
        assertEquals(Arrays.asList("2019", "2018"), Arrays.asList(years.getItemAtPosition(0), years.getItemAtPosition(1)));

        // Of the three rows only "Surat Sangh" matches "sur", so one row is left and tapping it
        // opens that record.
        search(list, "sur");
        waitFor(() -> rows.getAdapter().getCount() == 1);
        tap(rows, 0);
        DispFacilityChaturmaasActivity detail = next(list, DispFacilityChaturmaasActivity.class);
        waitFor(() -> text(detail, R.id.name).equals("Surat Sangh"));
    }

    @Test
    public void facilityChaturmaasDetailShowsSavesSharesAndOpensThePicture() throws Exception {
        ChaturmaasFacilitySadhuActivity list = Robolectric.buildActivity(ChaturmaasFacilitySadhuActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listViewNews);
        waitForRows(rows.getAdapter(), 3);
        tap(rows, 0);
        DispFacilityChaturmaasActivity detail = next(list, DispFacilityChaturmaasActivity.class);
        String name = "Chaturmaas at Mahavir Vihar Dham";
        waitFor(() -> text(detail, R.id.name).equals(name));
        String description = "Four months of stay with daily pravachan and study classes.";
        assertEquals(description, text(detail, R.id.description));
        assertEquals("Location(City) : Ahmedabad", text(detail, R.id.location));
        // Waits for the picture download before sharing, because share attaches the saved file.
        assertSavedAndShared(detail, name, name + "\n\n" + description + "\n\nLocation(City) : Ahmedabad");

        // The picture's URL reaches ImageDisplayActivity in the "description" extra.
        detail.findViewById(R.id.imgDetailImage).performClick();
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageDisplayActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/img/chaturmaas.png", image.getStringExtra("description"));
    }

    @Test
    public void chaturmaasMenuListSearchesLocallyAndShowsSavesAndSharesTheShownRecord() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is reached from the home screen's menu, as a user would reach it.
        shadowOf(main).clickMenuItem(R.id.menu_chaturmaas);
        ChaturmaasActivity list = next(main, ChaturmaasActivity.class);
        ListView rows = list.findViewById(R.id.listViewNews);
        waitForRows(rows.getAdapter(), 3);
        // Searching by a year also narrows the list, here to the single 2018 record.
        search(list, "2018");
        waitFor(() -> rows.getAdapter().getCount() == 1);
        tap(rows, 0);
        DispChaturmaasActivity detail = next(list, DispChaturmaasActivity.class);
        waitFor(() -> text(detail, R.id.name).equals("Udaipur Sangh"));
        assertEquals("Quiet stay with evening study circles.", text(detail, R.id.description));
        assertEquals("Location(City) : Udaipur", text(detail, R.id.location));
        assertSavedAndShared(detail, "Udaipur Sangh",
                "Udaipur Sangh\n\nQuiet stay with evening study circles.\n\nLocation(City) : Udaipur");
    }

    @Test
    public void tappedPictureIsShownFullScreen() throws Exception {
        Intent open = new Intent(app, DispChaturmaasActivity.class).putExtra("id", "1").putExtra("name", "Palitana Chaturmaas 2019");
        DispChaturmaasActivity detail = Robolectric.buildActivity(DispChaturmaasActivity.class, open).setup().get();
        // A non-empty name means the detail has loaded, so the picture can be tapped.
        waitFor(() -> !text(detail, R.id.name).isEmpty());
        detail.findViewById(R.id.imgDetailImage).performClick();
        ImageDisplayActivity full = next(detail, ImageDisplayActivity.class);
        ImageView picture = full.findViewById(R.id.imgDetailImage);
        // Waits for the full-screen picture to load into the view.
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void searchKeepsRowsWhoseNameOrYearStartsWithTheText() throws Exception {
        ArrayList<FacilityChaturmaasModel> plain = new ArrayList<FacilityChaturmaasModel>();
        ArrayList<FacilityChaturmaasSadhuModel> sadhu = new ArrayList<FacilityChaturmaasSadhuModel>();
        // Both adapter kinds get the same two name and year pairs, so one set of expectations
        // checks both filters.
        for (String[] row : new String[][] {{"Sagar Stay", "2019"}, {"Vasant Sagar", "2018"}}) {
            plain.add(new FacilityChaturmaasModel("1", row[0], row[1], ""));
            sadhu.add(new FacilityChaturmaasSadhuModel("1", "1", "", row[0], row[1], ""));
        }
        for (BaseAdapter adapter : new BaseAdapter[] {new FacilityChaturmaasAdapter(app, plain), new FacilityChaturmaasSadhuAdapter(app, sadhu)}) {
            assertEquals(1, filter(adapter, "SA"));      // name prefix, any case; "Vasant Sagar" holds it only inside
            assertEquals(1, filter(adapter, "2018"));    // year prefix
            assertEquals(2, filter(adapter, "20"));
            assertEquals(0, filter(adapter, "19"));      // inside the year only
            assertEquals(2, filter(adapter, ""));        // empty text shows all again
        }
    }

    @Test
    public void titleCutsNamesOver15CharactersAndAddsTheYear() throws Exception {
        // A name over 15 characters keeps its first 15 ("Palitana Chatur" is 15), then "..." and
        // the year; "Udaipur Sangh", at 13 characters, is shown whole with no year.
        assertEquals("Palitana Chatur...2019", title(DispChaturmaasActivity.class, "1"));
        assertEquals("Udaipur Sangh", title(DispChaturmaasActivity.class, "2"));
        assertEquals("Chaturmaas at M...2019", title(DispFacilityChaturmaasActivity.class, "101"));
        assertEquals("Surat Sangh", title(DispFacilityChaturmaasActivity.class, "102"));
    }

    @Test
    public void backWhileLoadingClosesOnlyTheScreen() throws Exception {
        // With an executor that drops every task, each screen stays in its loading state, so back
        // always arrives while the progress bar is up.
        ShadowPausedAsyncTask.overrideExecutor(load -> { }); // the loads stay running
        for (Class<? extends Activity> screen : Arrays.asList(ChaturmaasFacilitySadhuActivity.class, DispChaturmaasActivity.class, DispFacilityChaturmaasActivity.class)) {
            // Each of the three screens is tried with its back button and with the system back,
            // six cases in all.
            for (boolean button : new boolean[] {true, false}) {
                Activity open = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("id", "1")).setup().get();
                assertEquals(View.VISIBLE, open.findViewById(R.id.progressBar).getVisibility());
                if (button) open.findViewById(R.id.BTback).performClick(); else open.onBackPressed();
                // Back must finish the screen without killing the process.
                assertFalse(screen.getSimpleName(), ShadowProcess.wasKilled(android.os.Process.myPid()));
                assertTrue(open.isFinishing());
            }
        }
    }

    @Test
    public void failedFetchLeavesTheDetailShownAndShareAndPictureDoNothing() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(DispChaturmaasActivity.class, DispFacilityChaturmaasActivity.class)) {
            // The fetch for this id fails; the test waits until the progress bar is hidden, i.e.
            // the load has ended.
            Activity detail = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("id", "999")).setup().get();
            waitFor(() -> detail.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            detail.findViewById(R.id.btnshare).performClick();
            detail.findViewById(R.id.imgDetailImage).performClick();
            // Neither click may start an activity, and that includes share's chooser.
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    /**
     * Types the text and presses the search button, as a user would.
     */
    private static void search(Activity list, String text) {
        ((android.widget.EditText) list.findViewById(R.id.ETsearch)).setText(text);
        list.findViewById(R.id.BTsearch).performClick();
    }

    private static void tap(ListView rows, int pos) {
        // A row view is built from the adapter because performItemClick takes one; position and id
        // are both pos.
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
    }

    /**
     * Filtering runs asynchronously, so the listener flags completion and the count is read only
     * after it.
     */
    private static int filter(BaseAdapter adapter, String text) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        ((Filterable) adapter).getFilter().filter(text, count -> done.set(true));
        waitFor(done::get);
        return adapter.getCount();
    }

    private String title(Class<? extends Activity> screen, String id) throws InterruptedException {
        Activity detail = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("id", id)).setup().get();
        // Waits for a non-empty name, the sign that the record is shown, before reading the title.
        waitFor(() -> !text(detail, R.id.name).isEmpty());
        return text(detail, R.id.title);
    }

    /** The picture is saved as Music/JSV/pictures/name.png, and share sends the text with that file. */
    private static void assertSavedAndShared(Activity detail, String name, String text) throws Exception {
        // Expected bytes of the saved picture.
        byte[] png = Files.readAllBytes(Paths.get("stubs", "img", "chaturmaas.png"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "JSV/pictures/" + name + ".png");
        // imageLoc is set only once the download has returned, just after the file is complete.
        waitFor(() -> saved.length() == png.length && !(detail instanceof DispChaturmaasActivity
                ? ((DispChaturmaasActivity) detail).imageLoc : ((DispFacilityChaturmaasActivity) detail).imageLoc).isEmpty());
        // A byte-for-byte match shows the download was saved whole, not just to the same length.
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));

        // Share is pressed only after the save, so the stream can point at the finished file.
        detail.findViewById(R.id.btnshare).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Two line breaks follow the text in the shared message.
        assertEquals(text + "\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
        // The attached stream is the saved picture itself.
        assertEquals(saved, new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
    }
}
