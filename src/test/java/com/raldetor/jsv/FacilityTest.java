/*
 * Robolectric tests drive the facility screens end to end against the web service that JsvTestBase
 * starts on port 8089 before each test: the type grid (FacilityItems), the per-type list
 * (FacilityDataActivity), the detail (DispFacility) and Near Me. Private helpers chain the
 * navigation. types() taps the third home card and waits for three grid cells, list() taps a cell,
 * and detail(), open() and start() bring up DispFacility, with loaded() waiting until its load is
 * done. Tests that save or look up a location call fix() first, so the permission, GPS provider
 * and position are ready when a screen reads them. Some tests replace the AsyncTask executor to
 * hold back or reorder background loads.
 */
package com.raldetor.jsv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldetor.jsv.BackgroundProcess.AsyncTaskRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

public class FacilityTest extends JsvTestBase {

    @Test
    public void facilityCardShowsTheTypesAndATapOpensThatTypesList() throws Exception {
        AdapterView<?> grid = types().findViewById(R.id.gridView);
        assertEquals(3, grid.getCount());
        // The view is null and position and id are both 1, which selects the second type. The
        // started intent carries that type's id, its full name rather than the shortened grid
        // label, and its count as strings.
        grid.performItemClick(null, 1, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FacilityDataActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Arrays.asList("2", "Jain Bhawan and Dharamshala", "1"), Arrays.asList(opened.getStringExtra("id"),
                opened.getStringExtra("name"), opened.getStringExtra("cnt")));
    }

    @Test
    public void theTaskRunnersFailedRequestIsSkipped() throws Exception {
        // Closing the server first makes the runner's HTTP request fail.
        server.close();
        AsyncTaskRunner runner = new AsyncTaskRunner();
        runner.execute(app.getString(R.string.SERVER_URL), "ws_facility_items.php", "POST", "FacilityItems", "0");
        // get() blocks until doInBackground returns; a failed request must yield the empty string
        // rather than an exception.
        assertEquals("", runner.get());
        // Idling the main looper runs onPostExecute with that empty result, so a crash there would
        // fail this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facilityListShowsRowsSearchesAndOpensTheTappedFacility() throws Exception {
        FacilityDataActivity list = list(0);
        assertEquals("Vihar Dham", text(list, R.id.title));
        AdapterView<?> rows = list.findViewById(R.id.listViewNews);
        // The name is cut to 20 characters plus "...": "Shree Mahavir Seva T" is exactly 20
        // characters. The other three texts are the contact, the city and the phone.
        assertEquals(Arrays.asList("Shree Mahavir Seva T...", "Kiran Doshi", "Ahmedabad", "9800000003"), row(rows, 0));
        // A fresh row view is built, so its date view's click listener is the one under test; it
        // dials the row's phone number.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.date).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:9800000003", dial.getAction() + " " + dial.getData());
        // The r3 view opens the sadhu list for the current type; it is shown because this type's
        // count is not "0".
        list.findViewById(R.id.r3).performClick();
        assertEquals(ChaturmaasFacilitySadhuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ((EditText) list.findViewById(R.id.ETsearch)).setText("Parshva");
        list.findViewById(R.id.BTsearch).performClick();
        // The search runs in the background, so the test waits both for the progress bar to hide
        // and for the list to shrink to one row.
        waitFor(() -> list.progressBar.getVisibility() == View.GONE && rows.getCount() == 1);
        assertEquals("Parshva Jain Sangh", row(rows, 0).get(0));
        rows.performItemClick(null, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DispFacility.class.getName(), opened.getComponent().getClassName());
        // The intent's name extra comes from a different field than the row's first text, so both
        // are checked separately.
        assertEquals("2 Parshva Vihar Kendra", opened.getStringExtra("id") + " " + opened.getStringExtra("name"));

        // The third type is opened fresh here; its count is "0", and that hides r3.
        assertEquals(View.GONE, list(2).findViewById(R.id.r3).getVisibility()); // Aushadhalaya: cnt "0"
    }

    @Test
    public void facilityDetailShowsEveryFieldAndOffersTheLocationOnlyWhenMissing() throws Exception {
        FacilityDataActivity list = list(0);
        DispFacility saved = detail(list, 0);
        List<String> values = new ArrayList<String>();
        for (TextView view : saved.textViewList) {
            // Every detail field is written as a colon and three spaces followed by the value, so
            // the first four characters are checked and the rest is kept.
            assertEquals(":   ", view.getText().toString().substring(0, 4));
            values.add(view.getText().toString().substring(4));
        }
        // The order of textViewList fixes the order of this list; any change to the detail
        // layout's field list has to match it.
        assertEquals(Arrays.asList("12 Relief Road", "Near Town Hall", "Ahmedabad City", "Ahmedabad", "Ahmedabad", "Gujarat",
                "380001", "India", "https://example.org/mahavir-vihar", "mahavir.vihar@example.org", "079-25500001",
                "Shree Mahavir Seva Trust", "Ramesh", "Shah", "9800000001", "079-25500002", "Nilesh", "Mehta", "9800000002",
                "Kiran", "Doshi", "9800000003", "Meena Shah", "079-25500003", "9800000004", "Priya Mehta", "9800000005",
                "Amit Jain", "9800000006", "Rahul Kothari", "9800000007", "Suresh", "Parikh", "9800000008", "079-25500004"), values);
        // The picture is loaded by Glide in the background, so the test waits for the drawable to
        // arrive.
        waitFor(() -> ((ImageView) saved.findViewById(R.id.image1)).getDrawable() != null);
        // The first row already has a saved location, so the button for adding one and its tooltip
        // stay hidden.
        assertEquals(View.GONE, saved.fab.getVisibility());
        assertEquals(View.GONE, saved.tooltip.getVisibility());

        DispFacility unsaved = detail(list, 1);
        assertEquals(View.VISIBLE, unsaved.fab.getVisibility());
        assertEquals(View.VISIBLE, unsaved.tooltip.getVisibility());
        // A facility without a location shows the button and a tooltip that carries a running
        // animation.
        assertNotNull(unsaved.tooltip.getAnimation());
    }

    @Test
    public void savedLocationIsConfirmedAndThenFoundNearMe() throws Exception {
        // The position is set before the detail opens so that the save sends these coordinates.
        fix(21.1959, 72.8302);
        DispFacility unsaved = detail(list(0), 1);
        unsaved.fab.performClick();
        waitFor(() -> unsaved.progressBar.getVisibility() == View.GONE);
        // Once the save request completes and the progress bar hides, a dialog names the facility
        // whose location was stored.
        assertEquals("Location of Parshva Vihar Kendra saved", text(ShadowDialog.getLatestDialog(), android.R.id.message));

        AdapterView<?> near = nearMe().findViewById(R.id.listView);
        // The location just saved for the second facility puts it first in the Near Me list for
        // the same position.
        assertEquals("Parshva Jain Sangh", row(near, 0).get(0));
    }

    @Test
    public void nearMeAsksForTheLocationThenListsTheClosestSavedFacilitiesAndATapOpensOne() throws Exception {
        fix(23.0225, 72.5714);
        // Denying fine location at start makes NearMe ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NearMe nearMe = next(nearMePicked(), NearMe.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(nearMe).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests by itself, so the grant is set on the
        // shadow and the result is delivered by hand with the recorded request code.
        nearMe.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AdapterView<?> near = nearMe.findViewById(R.id.listView);
        waitFor(() -> near.getCount() == 2);
        // Only the facilities that have a saved location are listed, nearest first for the given
        // position.
        assertEquals(Arrays.asList("Shree Mahavir Seva T...", "Adinath Seva Mandal"), Arrays.asList(row(near, 0).get(0), row(near, 1).get(0)));
        fix(19.0, 73.0);
        // The static latitude changes only if a listener is still registered after the list
        // loaded, so waiting for it shows the new position arrived.
        waitFor(() -> MyLocationListener.latitude == 19.0); // GPSTracker keeps MyLocationListener registered
        near.performItemClick(null, 1, 1);
        // Tapping the second row after the position moved still opens that row's facility.
        assertEquals(":   Adinath Seva Mandal", text(loaded(next(nearMe, DispFacility.class)), R.id.ET_name_of_institute));
    }

    @Test
    public void typesListParseFillsTheGridCuttingNamesOverTwentyCharacters() throws Exception {
        FacilityItems items = types();
        AdapterView<?> grid = items.findViewById(R.id.gridView);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each cell's first visible text is paired with the count held in the screen's model
            // list.
            shown.add(row(grid, i).get(0) + " | " + items.facilityModelArrayList.get(i).getCnt());
        }
        // Names over 20 characters keep their first 20 and gain "...", so "Jain Bhawan and Dhar"
        // plus "..." stands for the full name tapped in the first test.
        assertEquals(Arrays.asList("Vihar Dham | 2", "Jain Bhawan and Dhar... | 1", "Aushadhalaya | 0"), shown);
    }

    @Test
    public void cityAndStateFallBackToOtherCityAndOtherState() throws Exception {
        DispFacility detail = open("4");
        // Facility 4's detail shows these values for city and state.
        assertEquals(":   Mumbai", text(detail, R.id.ET_faculty_city));
        assertEquals(":   Maharashtra", text(detail, R.id.ET_faculty_state));
    }

    @Test
    public void aPositionWithAZeroCoordinateIsNotSent() throws Exception {
        DispFacility detail = open("2");
        // Each pair has one zero coordinate: latitude only, then longitude only.
        for (double[] position : new double[][]{{21.1959, 0}, {0, 72.8302}}) {
            fix(position[0], position[1]);
            detail.fab.performClick();
            // A tap with a zero coordinate starts no request, so the progress bar stays hidden.
            assertEquals(View.GONE, detail.progressBar.getVisibility());
        }
        // Reopening the detail shows the add-location button again, so nothing was stored by
        // either tap.
        assertEquals(View.VISIBLE, open("2").fab.getVisibility()); // still without a location
    }

    @Test
    public void anUnknownFacilityLeavesTheDetailAsItIs() throws Exception {
        // Id 99 is not known to the service.
        DispFacility detail = start("99");
        waitFor(() -> detail.progressBar.getVisibility() == View.GONE);
        // After the load ends, the add-location button stays hidden for an id the service does not
        // know.
        assertEquals(View.GONE, detail.fab.getVisibility());
    }

    @Test
    public void grantingTheLocationWithNoCachedFixKeepsTheDetail() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DispFacility detail = start("1");
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is enabled but no position is simulated, so no last known location exists when the
        // permission result arrives.
        shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The detail still loads and shows the facility's name after the grant, even without a
        // position.
        assertEquals(":   Shree Mahavir Seva Trust", text(loaded(detail), R.id.ET_name_of_institute));
    }

    @Test
    public void searchingAgainWhileTheListLoadsShowsEachRowOnce() throws Exception {
        FacilityDataActivity list = list(0);
        List<Runnable> loads = new ArrayList<Runnable>();
        // Queued tasks are collected instead of run, so both searches start only after the second
        // tap.
        ShadowPausedAsyncTask.overrideExecutor(loads::add); // both loads run after the second tap
        ((EditText) list.findViewById(R.id.ETsearch)).setText("Parshva");
        list.findViewById(R.id.BTsearch).performClick();
        list.findViewById(R.id.BTsearch).performClick();
        for (Runnable load : loads) {
            load.run();
        }
        waitFor(() -> list.progressBar.getVisibility() == View.GONE);
        // The two searches run one after the other, yet the list holds the single match once; the
        // second search must not add to the first one's rows.
        assertEquals(1, list.facilityModelArrayList.size());
    }

    @Test
    public void backWhileLoadingClosesTheScreenAndKeepsTheApp() throws Exception {
        // The executor drops every task, so each screen stays in its loading state with the
        // progress bar shown.
        ShadowPausedAsyncTask.overrideExecutor(load -> { }); // the loads stay running
        DispFacility back = start("1"), up = start("1");
        Intent intent = new Intent(app, FacilityDataActivity.class).putExtra("id", "1").putExtra("name", "x").putExtra("cnt", "0");
        FacilityDataActivity list = Robolectric.buildActivity(FacilityDataActivity.class, intent).setup().get();
        FacilityDataActivity listBack = Robolectric.buildActivity(FacilityDataActivity.class, intent).setup().get();
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(back.progressBar.getVisibility(), list.progressBar.getVisibility()));
        // Four exits are tried on four screens: the back key, the home menu item, the back key on
        // a list, and the list's BTback button.
        back.onBackPressed();
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        list.onBackPressed();
        listBack.findViewById(R.id.BTback).performClick();
        // Leaving a screen while its load is pending must only finish that screen and not kill the
        // process.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(Arrays.asList(true, true, true, true), Arrays.asList(back.isFinishing(), up.isFinishing(), list.isFinishing(), listBack.isFinishing()));
    }

    private FacilityItems types() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(2).findViewById(R.id.thumbnail).performClick();
        FacilityItems items = next(main, FacilityItems.class);
        // The service returns three facility types; waiting for all three keeps the grid positions
        // stable for the caller.
        waitForRows(((android.widget.GridView) items.findViewById(R.id.gridView)).getAdapter(), 3);
        return items;
    }

    private FacilityDataActivity list(int type) throws Exception {
        FacilityItems items = types();
        ((AdapterView<?>) items.findViewById(R.id.gridView)).performItemClick(null, type, type);
        FacilityDataActivity list = next(items, FacilityDataActivity.class);
        // The list is returned only after its first load finished.
        waitFor(() -> list.progressBar.getVisibility() == View.GONE);
        return list;
    }

    private DispFacility detail(FacilityDataActivity list, int row) throws Exception {
        ((AdapterView<?>) list.findViewById(R.id.listViewNews)).performItemClick(null, row, row);
        return loaded(next(list, DispFacility.class));
    }

    private DispFacility open(String id) throws Exception {
        return loaded(start(id));
    }

    private DispFacility start(String id) {
        // The name extra is a placeholder, and isNtfc "0" is passed the same way the list passes
        // it.
        Intent intent = new Intent(app, DispFacility.class).putExtra("id", id).putExtra("name", "x").putExtra("isNtfc", "0");
        return Robolectric.buildActivity(DispFacility.class, intent).setup().get();
    }

    private static DispFacility loaded(DispFacility detail) throws Exception {
        // is_location is set by the load and decides whether the add-location button shows, so
        // both conditions are needed before asserting on it.
        waitFor(() -> detail.progressBar.getVisibility() == View.GONE && detail.is_location != null);
        return detail;
    }

    /** The home screen after Near Me was picked in the first card's dialog. */
    private static MainActivity nearMePicked() {
        // Card 0's chooser dialog opens, and its second image picks Near Me.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.thumbnail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image2).performClick();
        return main;
    }

    private NearMe nearMe() throws Exception {
        NearMe nearMe = next(nearMePicked(), NearMe.class);
        // The list is returned only once it has its first rows and the progress bar has gone.
        waitFor(() -> nearMe.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && ((AdapterView<?>) nearMe.findViewById(R.id.listView)).getCount() > 0);
        return nearMe;
    }

    /** Grants the location permission, turns GPS on and gives it this fix. */
    private void fix(double latitude, double longitude) {
        // simulateLocation sets the last known GPS location and notifies registered listeners, so
        // the permission and the enabled provider come first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).simulateLocation(location);
    }

    private static List<String> row(AdapterView<?> list, int pos) {
        // A fresh row view is built at the position, and the visible texts of all its TextViews
        // are collected in layout order.
        return texts(list.getAdapter().getView(pos, null, list));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
