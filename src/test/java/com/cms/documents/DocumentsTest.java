/*
 * Tests the document upload screens from end to end. They cover creating and editing a batch of
 * files, downloading and viewing a stored file, approving and rejecting batches, picking files
 * through document providers, and the size and type checks on picked files. Files enter through
 * deviceFile or providerFile, and attach picks them through the document dialog and the attachment
 * menu. After a save or a status change, the list fragment's onResume is called so rows reflect
 * the new state. The server records are checked where the UI cannot show the result, such as
 * uploaded bytes and the copies served for download.
 */
package com.cms.documents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cms.R;
import com.cms.framework.C_9999_51_Home;
import com.cms.framework.C_9999_57_Common_Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import stub.TestRecords;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentsTest extends DocumentsTestBase {


    @Test
    public void batchIsSavedWithItsFilesEditedAndSubmitted() throws Exception {
        C_9999_51_Home home = open("Documents");
        Fragment page = shownFragment(home);
        assertTrue(page instanceof C_7000_62_Document_Upload);
        // The page is opened before any project exists, so an empty project list must load without
        // an error dialog.
        emptyProjectListShowsNoError(page);
        project("SITE-1", "Approved");
        party("SU", "Steel Traders");

        page.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_7000_51_Document_Upload form = startedScreen(home, C_7000_51_Document_Upload.class);
        choose(form, R.id.spin_categ, "Drawings");
        choose(form, R.id.spin_par, "Steel Traders");
        choose(form, R.id.mSpinnerProjectNumber, "SITE-1");
        type(form, R.id.mEditRemark, "Foundation drawings");
        // A row index of -1 means a new document row, so these two attaches add rows in order and
        // plan.pdf becomes row 0.
        attach(form, -1, deviceFile("plan.pdf", 3000));
        attach(form, -1, deviceFile("site.jpg", 500));
        assertEquals("plan.pdf", documentName(form, 0));
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Document has been created successfully");
        assertTrue(form.isFinishing());

        page.onResume();
        RecyclerView list = shownList(home);
        View row = listRow(list, "SITE-1");
        assertEquals("Foundation drawings", text(row, R.id.cRemark));
        // The creator column shows the logged-in user name, "admin".
        assertEquals("admin", text(row, R.id.cVendor_Nam));

        row.findViewById(R.id.btnEdit).performClick();
        C_7000_51_Document_Upload edit = startedScreen(home, C_7000_51_Document_Upload.class);
        // Edit loads the saved batch asynchronously, so the test waits for both stored documents
        // before it checks the pickers.
        idleUntil("the batch to load", () -> documents(edit).getChildCount() == 2);
        assertEquals("Drawings", chosen((Spinner) edit.findViewById(R.id.spin_categ)));
        assertEquals("Steel Traders", chosen((Spinner) edit.findViewById(R.id.spin_par)));
        assertEquals("SITE-1", chosen((Spinner) edit.findViewById(R.id.mSpinnerProjectNumber)));
        // A third file is attached on top of the two stored ones before submitting.
        attach(edit, -1, deviceFile("notes.txt", 100));
        edit.findViewById(R.id.mBtnSubmit).performClick();
        confirmDialog("Document has been submitted successfully");

        page.onResume();
        // A submitted batch's remark is drawn in white. The test waits for that colour because the
        // reload finishes after onResume returns.
        idleUntil("the batch to show as submitted", () -> rowShowing(list, "Foundation drawings") != null
                && ((TextView) rowShowing(list, "Foundation drawings").findViewById(R.id.cRemark))
                .getCurrentTextColor() == page.getResources().getColor(R.color.white));
        listRow(list, "Foundation drawings").findViewById(R.id.btnView).performClick();
        C_7000_51_Document_Upload view = startedScreen(home, C_7000_51_Document_Upload.class);
        idleUntil("the batch to show", () -> documents(view).getChildCount() == 3);
        // The document added during the edit was kept as the third row and uploaded with the
        // submit.
        assertEquals("notes.txt", documentName(view, 2));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.mBtnSave).getVisibility());
    }

    @Test
    public void storedFileIsDownloadedAndViewedAgainAndAnOpenBatchDeleted() throws Exception {
        project("SITE-2", "Approved");
        party("VE", "Crane Hire");
        C_9999_51_Home home = open("Documents");
        Fragment page = shownFragment(home);
        page.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_7000_51_Document_Upload form = startedScreen(home, C_7000_51_Document_Upload.class);
        choose(form, R.id.spin_categ, "Contracts");
        choose(form, R.id.spin_par, "Crane Hire");
        choose(form, R.id.mSpinnerProjectNumber, "SITE-2");
        type(form, R.id.mEditRemark, "Survey");
        attach(form, -1, deviceFile("first.pdf", 700));
        // Row 0 is the existing first.pdf, so this attach replaces it with survey.xlsx. Three
        // attaches leave two rows, with survey.xlsx first and levels.pdf second.
        attach(form, 0, deviceFile("survey.xlsx", 900));
        attach(form, -1, deviceFile("levels.pdf", 800));
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Document has been created successfully");

        page.onResume();
        RecyclerView list = shownList(home);
        listRow(list, "Survey").findViewById(R.id.btnView).performClick();
        C_7000_51_Document_Upload view = startedScreen(home, C_7000_51_Document_Upload.class);
        idleUntil("the batch to show", () -> documents(view).getChildCount() == 2);
        assertEquals("survey.xlsx", documentName(view, 0));

        Dialog doc = documentDialog(view, 0);
        doc.findViewById(R.id.mImgAttachment).performClick();
        // Download needs no picked file, so null skips the picker result.
        attachmentMenu(view, "Download", null);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) view.getSystemService(Context.DOWNLOAD_SERVICE));
        idleUntil("the download", () -> downloads.getRequestCount() > 0);
        // The download manager only records the request, so the test fetches the requested URL
        // itself to check the size and bytes served.
        URL copy = new URL(shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString());
        HttpURLConnection c = (HttpURLConnection) copy.openConnection();
        assertEquals(900, c.getContentLength());
        assertArrayEquals(content("survey.xlsx", 900), C_9999_57_Common_Utils.readFully(c.getInputStream()));

        doc.findViewById(R.id.mImgAttachment).performClick();
        // View starts an ACTION_VIEW activity on a local copy. Its MIME type is the xlsx
        // spreadsheet type, and its bytes must equal the uploaded ones.
        attachmentMenu(view, "View", null);
        idleUntil("the viewer", () -> shadowOf(view).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", viewer.getType());
        byte[] viewed = Files.readAllBytes(new File(viewer.getData().getPath()).toPath());
        assertArrayEquals(content("survey.xlsx", 900), viewed);
        // The served copy is expected to be removed after viewing, so the test polls until the URL
        // answers 404. IOException is wrapped because the lambda cannot throw checked exceptions.
        idleUntil("the copies to go", () -> {
            try {
                return ((HttpURLConnection) copy.openConnection()).getResponseCode() == 404;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });

        listRow(list, "Survey").findViewById(R.id.btndelete).performClick();
        // The batch is still open (saved, not submitted), so its delete button works, and the row
        // disappears after the confirmation.
        pressDialogButton(waitForDialog("Are you  sure to delete"), AlertDialog.BUTTON_POSITIVE);
        confirmDialog("Document has been deleted successfully");
        assertNull(rowShowing(list, "Survey"));
    }

    @Test
    public void approvalApprovesAndRejectsAfterConfirmingFromTheListAndApprovesFromTheForm() throws Exception {
        // The approval page is opened once before any data exists, to check that an empty project
        // list shows no error there either.
        emptyProjectListShowsNoError(shownFragment(open("Documents Approval")));
        String site = project("SITE-3", "Approved"), owner = party("CL", "City Council");
        String first = batch("Submitted", site, "DC02", owner, "2024-03-05", "Permit A", "permit-a.pdf");
        batch("Submitted", site, "DC02", owner, "2024-03-06", "Permit B", "permit-b.pdf");
        batch("Submitted", site, "DC02", owner, "2024-03-07", "Permit C", "permit-c.pdf", "map.jpg");
        // This batch is not in "Submitted" state, so the approval list must not offer it.
        batch("NR", site, "DC02", owner, "2024-03-08", "Permit D", "permit-d.pdf");
        C_9999_51_Home home = open("Documents Approval");
        Fragment page = shownFragment(home);
        assertTrue(page instanceof C_7000_63_Document_Upload);
        RecyclerView list = shownList(home);
        assertEquals("SITE-3", text(listRow(list, "Permit A"), R.id.cProject_NO));
        assertNull(rowShowing(list, "Permit D"));

        // On the approval list, btnSubmit approves at once, and the message carries the ref no of
        // the first batch.
        listRow(list, "Permit A").findViewById(R.id.btnSubmit).performClick();
        pressDialogButton(waitForDialog("Document has been approved successfully with Ref No:" + refNo(first)),
                AlertDialog.BUTTON_POSITIVE);

        listRow(list, "Permit B").findViewById(R.id.btndelete).performClick();
        // The first reject is cancelled with the negative button, so the row stays and can be
        // rejected again. The positive answer then brings a second dialog with the result.
        pressDialogButton(waitForDialog("Are you sure to reject the record"), AlertDialog.BUTTON_NEGATIVE);
        listRow(list, "Permit B").findViewById(R.id.btndelete).performClick();
        pressDialogButton(waitForDialog("Are you sure to reject the record"), AlertDialog.BUTTON_POSITIVE);
        pressDialogButton(waitForDialog("Document has been rejected successfully"), AlertDialog.BUTTON_POSITIVE);

        listRow(list, "Permit C").findViewById(R.id.btnView).performClick();
        C_7000_51_Document_Upload form = startedScreen(home, C_7000_51_Document_Upload.class);
        idleUntil("the batch to show", () -> documents(form).getChildCount() == 2);
        assertEquals("Document Upload-Approval (View)", text(form.getWindow().getDecorView(), R.id.actionbartitle));
        assertEquals("Approvals and Permits", chosen((Spinner) form.findViewById(R.id.spin_categ)));
        // Approving from the form closes it after the confirmation.
        form.findViewById(R.id.btn_approve).performClick();
        confirmDialog("Document has been approved successfully");
        assertTrue(form.isFinishing());

        page.onResume();
        // All three handled batches leave the approval list. The test waits for Permit C, which
        // was approved last, then checks the other two.
        idleUntil("the approval list to reload", () -> rowShowing(list, "Permit C") == null);
        assertNull(rowShowing(list, "Permit A"));
        assertNull(rowShowing(list, "Permit B"));
        C_9999_51_Home mine = open("Documents");
        RecyclerView my = shownList(mine);
        int black = page.getResources().getColor(R.color.black);
        // On the owner's Documents list, the rejected Permit B is drawn in black again, while the
        // approved Permit C is not.
        assertEquals(black, ((TextView) listRow(my, "Permit B").findViewById(R.id.cRemark)).getCurrentTextColor());
        assertTrue(black != ((TextView) listRow(my, "Permit C").findViewById(R.id.cRemark)).getCurrentTextColor());
    }

    @Test
    public void filesPickedFromDownloadsAndImagesWithNoPathAreCopiedAndUploaded() throws Exception {
        project("SITE-4", "Approved");
        party("SU", "Tile Works");
        C_9999_51_Home home = open("Documents");
        shownFragment(home).getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_7000_51_Document_Upload form = startedScreen(home, C_7000_51_Document_Upload.class);
        choose(form, R.id.spin_categ, "Drawings");
        choose(form, R.id.spin_par, "Tile Works");
        choose(form, R.id.mSpinnerProjectNumber, "SITE-4");
        type(form, R.id.mEditRemark, "Tiling");
        // These content URIs have no file path behind them, so the form must take the name from
        // the provider's display name and copy the content itself.
        attach(form, -1, providerFile("com.android.providers.downloads.documents", "msf:31", "quote.xlsx", 1200));
        attach(form, -1, providerFile("com.android.providers.media.documents", "image:57", "floor.jpg", 600));
        assertEquals("quote.xlsx", documentName(form, 0));
        assertEquals("floor.jpg", documentName(form, 1));
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Document has been created successfully");
        // The bytes the server received must match what each provider served.
        assertArrayEquals(content("quote.xlsx", 1200), TestRecords.upload(server, "ABC", "quote.xlsx"));
        assertArrayEquals(content("floor.jpg", 600), TestRecords.upload(server, "ABC", "floor.jpg"));
    }

    /** The limit and types are the common values 200007 gives: 2048 KB; jpg, jpeg, png, pdf, doc(x), xls(x), txt. */
    @Test
    public void pickedFilesAreCheckedForSizeAndType() throws Exception {
        C_9999_51_Home home = open("Documents");
        shownFragment(home).getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_7000_51_Document_Upload form = startedScreen(home, C_7000_51_Document_Upload.class);
        choose(form, R.id.spin_categ, "Drawings");
        Dialog doc = documentDialog(form, -1);
        doc.findViewById(R.id.btnAdd).performClick();
        // Pressing Add before any file is picked is refused with "Select a document".
        confirmDialog("Select a document");

        doc.findViewById(R.id.mImgAttachment).performClick();
        // 2048 * 1024 + 1 bytes is one byte over the limit, so the file is refused with the size
        // message.
        attachmentMenu(form, "Choose from Library", deviceFile("big.pdf", 2048 * 1024 + 1));
        confirmDialog("Maximum 2048.0 KB file size is allowed");
        doc.findViewById(R.id.mImgAttachment).performClick();
        attachmentMenu(form, "Choose from Library", deviceFile("setup.exe", 10));
        confirmDialog("Only the following type of the file can be selected:jpg,jpeg,png,pdf,doc,docx,xls,xlsx,txt");
        // Neither refused file may fill in the dialog's name field.
        assertEquals("", ((TextView) doc.findViewById(R.id.edtlabour)).getText().toString());

        doc.findViewById(R.id.mImgAttachment).performClick();
        // Exactly 2048 * 1024 bytes is accepted. The type is taken from the extension in lower
        // case ("png" from ".PNG"), and the size is shown in KB as 2048.0.
        attachmentMenu(form, "Choose from Library", deviceFile("limit.PNG", 2048 * 1024));
        assertEquals("limit.PNG", ((TextView) doc.findViewById(R.id.edtlabour)).getText().toString());
        assertEquals("png", ((TextView) doc.findViewById(R.id.edt_typ)).getText().toString());
        assertEquals("2048.0", ((TextView) doc.findViewById(R.id.edtremark)).getText().toString());
        doc.findViewById(R.id.btnAdd).performClick();
        assertEquals("limit.PNG", documentName(form, 0));

        // A second row is added with a typed name but no file. Row 1 must exist for the next
        // attach, where picking plan.pdf replaces the typed "site plan" with the file's name.
        Dialog named = documentDialog(form, -1);
        ((EditText) named.findViewById(R.id.edtlabour)).setText("site plan");
        named.findViewById(R.id.btnAdd).performClick();
        attach(form, 1, deviceFile("plan.pdf", 10));
        assertEquals("plan.pdf", documentName(form, 1));
    }
}
