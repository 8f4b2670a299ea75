/*
 * Robolectric tests tap the home screen's six cards, the chooser dialogs on its first two cards
 * and several side-menu entries, then check the screen each one starts and, for some, the rows it
 * loads from JsvTestBase's web service. card() taps a card by its index in the RecyclerView.
 * choose() also taps an image in the dialog that opens and checks that the dialog closed. rows()
 * waits for a list to load and collects the texts of all its rows.
 */
package com.raldetor.jsv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

/**
 * card() reaches cards through getChildAt, which sees only laid-out children, so a 1000dp-tall
 * screen lets all six cards, up to index 5, be laid out.
 */
@Config(qualifiers = "h1000dp")
public class HomeTest extends JsvTestBase {

    /**
     * The chooser's option index maps to its image view: option 0 is image1, through option 3 as
     * image4.
     */
    static final int[] IMAGES = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};

    @Test
    public void theSixCardsAndTheirChooserImagesOpenTheirScreens() {
        MainActivity main = home();
        assertEquals(Arrays.asList("Vihar", "Sadhu", "Facility", "Jain Knowledge", "News", "Events"),
                texts(main.findViewById(R.id.recycler_view)));
        // The first card's chooser opens these three screens, in the order of its images.
        Class<?>[] vihar = {CreateRoute.class, NearMe.class, RouteTaken.class};
        for (int i = 0; i < 3; i++) {
            choose(main, 0, i);
            assertEquals(vihar[i].getName(), started(main).getComponent().getClassName());
        }
        // Each of the second card's four images starts SampradayCategory, with a one-letter type
        // and an upper-case title.
        String[][] sects = {{"S", "STHANAKWASI"}, {"M", "MANDIRMARGI"}, {"T", "TERAPANTHI"}, {"D", "DIGAMBAR"}};
        for (int i = 0; i < 4; i++) {
            choose(main, 1, i);
            Intent intent = started(main);
            assertEquals(SampradayCategory.class.getName(), intent.getComponent().getClassName());
            assertEquals(sects[i][0], intent.getStringExtra("type"));
            assertEquals(sects[i][1], intent.getStringExtra("title"));
        }
        Class<?>[] screens = {FacilityItems.class, JainKnowledge.class, News.class, Event.class};
        // Cards 2 to 5 open their screen directly without a chooser, so screens is indexed by i -
        // 2.
        for (int i = 2; i < 6; i++) {
            card(main, i);
            assertEquals(screens[i - 2].getName(), started(main).getComponent().getClassName());
        }
    }

    @Test
    public void sectListsItsSampradayas() throws Exception {
        MainActivity main = home();
        // Option 1 of the second card is the sect that lists two sampradayas.
        choose(main, 1, 1);
        SampradayCategory sect = next(main, SampradayCategory.class);
        assertEquals("MANDIRMARGI", text(sect, R.id.title));
        assertEquals(Arrays.asList("Tapa Gachchh", "Kharatara Gachchh"), rows(sect, 2));
    }

    @Test
    public void createRouteListsTheStates() throws Exception {
        MainActivity main = home();
        choose(main, 0, 0);
        CreateRoute route = next(main, CreateRoute.class);
        assertEquals(Arrays.asList("Gujarat", "Maharashtra", "Rajasthan"), rows(route, 3));
    }

    @Test
    public void routeTakenListsTheRoutes() throws Exception {
        MainActivity main = home();
        choose(main, 0, 2);
        RouteTaken routes = next(main, RouteTaken.class);
        // Each route row shows three texts. Route names are cut to 20 characters plus "...", so
        // "Ahmedabad to Gandhin" is exactly 20 characters, and the phone is prefixed with "Phone
        // No. ".
        assertEquals(Arrays.asList("Ahmedabad to Gandhin...", "Kiran Doshi", "Phone No. 9800000003",
                "Surat to Navsari", "Manoj Bafna", "Phone No. 9800000013"), rows(routes, 2));
    }

    @Test
    public void teamMemberTapShowsTheMember() throws Exception {
        MainActivity main = home();
        shadowOf(main).clickMenuItem(R.id.menu_team);
        Team team = next(main, Team.class);
        assertEquals(Arrays.asList("Ramesh Shah", "Coordinator", "Sunita Kothari", "Facility Desk"), rows(team, 2));
        // Tapping the second member starts DispTeamDetail with that member's data.
        team.listView.performItemClick(null, 1, 1);
        DispTeamDetail member = next(team, DispTeamDetail.class);
        assertEquals(Arrays.asList("Sunita Kothari", "Facility Desk", "9800000024",
                "Keeps the facility records up to date."),
                Arrays.asList(text(member, R.id.txtname), text(member, R.id.txtDesignation),
                        text(member, R.id.txtMobile), text(member, R.id.txtDescription).trim()));
        // The img extra carries the address of the photo on the local service's port 8089.
        assertEquals("http://127.0.0.1:8089/img/team.png", member.getIntent().getStringExtra("img"));
        ImageView photo = member.findViewById(R.id.imgDetailImage);
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void viharCharyaShowsSixPictures() throws Exception {
        MainActivity main = home();
        shadowOf(main).clickMenuItem(R.id.menu_vihar_charya);
        ViharCharya charya = next(main, ViharCharya.class);
        int[] ids = {R.id.vihar1, R.id.vihar2, R.id.vihar3, R.id.vihar4, R.id.vihar5, R.id.vihar6};
        for (int id : ids) {
            SubsamplingScaleImageView picture = charya.findViewById(id);
            // A source width above zero means the picture was decoded, not only that the view
            // exists.
            waitFor(() -> picture.getSWidth() > 0);
        }
    }

    @Test
    public void usefulLinkOpensWithAScheme() throws Exception {
        MainActivity main = home();
        shadowOf(main).clickMenuItem(R.id.menu_useful_links);
        UseFullLinks links = next(main, UseFullLinks.class);
        assertEquals("Useful Links", text(links, R.id.title));
        ListView list = links.findViewById(R.id.listView);
        waitForRows(list.getAdapter(), 2);
        String[] opened = {"https://example.org/jain-calendar", "http://example.org/vihar-safety"};
        for (int i = 0; i < 2; i++) {
            // Each row's links view, not the row itself, starts the view intent with that row's
            // address.
            list.getAdapter().getView(i, null, list).findViewById(R.id.links).performClick();
            Intent intent = started(links);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(opened[i], intent.getDataString());
        }
        // The executor drops every task, so the reopened screen stays in its loading state.
        ShadowPausedAsyncTask.overrideExecutor(load -> { }); // the load never finishes
        shadowOf(main).clickMenuItem(R.id.menu_useful_links);
        UseFullLinks loading = next(main, UseFullLinks.class);
        loading.findViewById(R.id.BTback).performClick();
        // Both BTback and the back key are used while loading; the screen must finish and the
        // process must stay alive.
        loading.onBackPressed();
        assertTrue(loading.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void card(MainActivity main, int position) {
        RecyclerView cards = main.findViewById(R.id.recycler_view);
        cards.getChildAt(position).findViewById(R.id.thumbnail).performClick();
    }

    /** Taps the card, then the chooser's image, which closes the chooser. */
    private static void choose(MainActivity main, int position, int image) {
        card(main, position);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(IMAGES[image]).performClick();
        // The chooser must close after a choice.
        assertFalse(chooser.isShowing());
    }

    /** The texts of the list's rows once it has loaded the given number of them. */
    private static List<String> rows(Activity activity, int count) throws InterruptedException {
        ListView list = activity.findViewById(R.id.listView);
        // The count is a minimum, and every row present afterwards is included.
        waitForRows(list.getAdapter(), count);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }
}
