/*
 * Robolectric tests for the complaint screens, where complaints are kept per device through the
 * ANDROID_ID that the complaints helper sets. They check the listed texts, opening, adding and
 * editing a complaint, the refusal of empty text, and that going back during a send neither kills
 * the process nor loses the change; each screen returns to ComplaintHelp.
 */
package com.raldetor.jsv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class ComplaintTest extends JsvTestBase {

    @Test
    public void listShowsThisDevicesComplaintsAndItsScreensReturnToIt() throws Exception {
        // demo-device-1 starts with these two complaints, in this order.
        ComplaintHelp help = complaints("demo-device-1");
        assertEquals(Arrays.asList("The facility list does not show my city.",
                "Phone number of the vihar leader is outdated."), rows(help));
        // Tapping the second row passes its id, "2", to the edit screen.
        help.listView.performItemClick(null, 1, 1);
        EditComplaintActivity edit = next(help, EditComplaintActivity.class);
        assertEquals("2", edit.getIntent().getStringExtra("t_comId"));
        // Back is pressed only after the complaint has loaded into the editor.
        waitFor(() -> edit.progressBar.getVisibility() == View.GONE);
        edit.findViewById(R.id.BTback).performClick();
        help = next(edit, ComplaintHelp.class);
        help.findViewById(R.id.BTadd).performClick();
        ComplaintActivity add = next(help, ComplaintActivity.class);
        add.onBackPressed();
        next(add, ComplaintHelp.class);
    }

    @Test
    public void newComplaintRefusesEmptyTextAndIsListed() throws Exception {
        // A fresh device id gives an empty list, so the one new complaint is the only row
        // afterwards.
        ComplaintHelp help = complaints("device-new");
        help.findViewById(R.id.BTadd).performClick();
        ComplaintActivity add = next(help, ComplaintActivity.class);
        // An empty submit is refused at once with a toast and no request, so the progress bar
        // stays hidden.
        add.btnSubmit.performClick();
        assertEquals("Invalid Feedback/Suggestion", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, add.progressBar.getVisibility());
        add.editComplaint.setText("No drinking water at the Surat dharamshala.");
        add.btnSubmit.performClick();
        waitFor(() -> "Thanks! your complaints register successfully.".equals(ShadowToast.getTextOfLatestToast()));
        ComplaintHelp listed = next(add, ComplaintHelp.class);
        // The returned list reloads, so it shows the new complaint.
        loaded(listed);
        assertEquals(Arrays.asList("No drinking water at the Surat dharamshala."), rows(listed));
    }

    @Test
    public void editedComplaintIsListedChanged() throws Exception {
        ComplaintHelp help = complaints("demo-device-1");
        help.listView.performItemClick(null, 0, 0);
        EditComplaintActivity edit = next(help, EditComplaintActivity.class);
        EditText editor = edit.findViewById(R.id.complaint);
        // The editor is filled from the fetched complaint before it is changed.
        waitFor(() -> editor.getText().toString().equals("The facility list does not show my city."));
        editor.setText("The facility list does not show Navsari.");
        edit.btnSubmit.performClick();
        waitFor(() -> "Updated Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        ComplaintHelp listed = next(edit, ComplaintHelp.class);
        loaded(listed);
        // The edited complaint keeps its first place; the other one is unchanged.
        assertEquals(Arrays.asList("The facility list does not show Navsari.",
                "Phone number of the vihar leader is outdated."), rows(listed));
    }

    @Test
    public void backWhileSendingKeepsTheAppAndTheComplaint() throws Exception {
        ComplaintHelp help = complaints("device-back");
        help.findViewById(R.id.BTadd).performClick();
        ComplaintActivity add = next(help, ComplaintActivity.class);
        add.editComplaint.setText("Sent while going back.");
        add.btnSubmit.performClick();
        // Back comes right after submit, while the send may still be running.
        add.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ComplaintHelp listed = next(add, ComplaintHelp.class);
        loaded(listed);
        assertEquals(Arrays.asList("Sent while going back."), rows(listed));
        // Nothing besides ComplaintHelp is started from the add screen.
        assertNull(shadowOf(add).getNextStartedActivity());
        listed.listView.performItemClick(null, 0, 0);
        EditComplaintActivity edit = next(listed, EditComplaintActivity.class);
        waitFor(() -> edit.progressBar.getVisibility() == View.GONE);
        edit.editComplaint.setText("Changed while going back.");
        edit.btnSubmit.performClick();
        edit.findViewById(R.id.BTback).performClick();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ComplaintHelp changed = next(edit, ComplaintHelp.class);
        loaded(changed);
        assertEquals(Arrays.asList("Changed while going back."), rows(changed));
    }

    /** Opens the complaint list from the home menu on the given device, once it has loaded. */
    private ComplaintHelp complaints(String device) throws InterruptedException {
        // The device id keys the complaint list, so each test picks its own id to start from known
        // rows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_complaint);
        ComplaintHelp help = next(main, ComplaintHelp.class);
        loaded(help);
        return help;
    }

    private static void loaded(ComplaintHelp help) throws InterruptedException {
        waitFor(() -> help.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * Builds each row's view and collects its texts, giving them in list order.
     */
    private static List<String> rows(ComplaintHelp help) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < help.listView.getCount(); i++) {
            texts.addAll(texts(help.listView.getAdapter().getView(i, null, help.listView)));
        }
        return texts;
    }
}
