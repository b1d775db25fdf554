/*
 * Exercises the instalment collection screens. Instalments of a disbursed loan are found in the
 * Collection listings by the id held in their cBatchID column, then opened in the collection form,
 * saved, submitted, and approved or rejected. Outcomes are read from alert messages and from the
 * colour of the loan code in the Collection listing: white once an instalment is paid, black while
 * it is not. Received amounts are checked against the instalment, the disbursement date and any
 * amount already approved.
 */
package com.cms.loan;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.R;
import com.cms.loan_transaction.C_4073_51_Loan_Collection;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CollectionTest extends ServicingTestBase {

    /**
     * Rows are matched on cBatchID, the instalment id, because one loan code appears on several
     * instalment rows.
     */
    private C_4073_51_Loan_Collection collectionForm(String list, String lrpId, int button) {
        row(open(home, list), R.id.cBatchID, lrpId).findViewById(button).performClick();
        return form(C_4073_51_Loan_Collection.class, next(home));
    }

    /**
     * Reads the text colour of the loan code on the instalment's Collection row, for comparison
     * with black() and white() below.
     */
    private int colour(String lrpId) {
        TextView code = row(open(home, "Collection"), R.id.cBatchID, lrpId).findViewById(R.id.cProject_NO);
        return code.getCurrentTextColor();
    }

    private int black() {
        return home.getResources().getColor(R.color.black);
    }

    private int white() {
        return home.getResources().getColor(R.color.white);
    }

    @Test
    public void instalmentOfADisbursedLoanRecordsWhatItReceivedThenIsSubmitted() throws Exception {
        // 3000 over three months disbursed on 2024-04-01 gives instalments of 1000.00 principal
        // plus 30.00 interest, so 1030.00 each, with the first due on 2024-05-01.
        disbursedLoan("CO1", "3000", "3", "2024-03-01", "2024-04-01");
        String first = instalment("CO1", "2024-05-01");
        Fragment list = open(home, "Collection");
        assertEquals("Loan Collection (Listing)", home.toolbar_title.getText().toString());
        View row = row(list, R.id.cBatchID, first);
        assertEquals(Arrays.asList("2024-05-01", "CO1", "Ravi Kumar", "1030.00"), Arrays.asList(text(row, R.id.cReported_Date),
                text(row, R.id.cProject_NO), text(row, R.id.cRemark), text(row, R.id.cVendor_Nam)));

        C_4073_51_Loan_Collection form = collectionForm("Collection", first, R.id.btnEdit);
        assertEquals("Loan Collection (Edit)", text(form, R.id.actionbartitle));
        assertEquals(Arrays.asList("2024-05-01", "1000.00", "30.00", "1030.00", "2024-04-01", "admin"),
                Arrays.asList(text(form, R.id.edt_period), text(form, R.id.edt_prin), text(form, R.id.edt_int),
                        text(form, R.id.edt_amt), text(form, R.id.edt_disb_dt), text(form, R.id.edt_recv_by)));
        // The received amount and paid date are still empty, so the first save is refused.
        form.findViewById(R.id.mBtnSave).performClick();
        ok("Please provide complete data");
        type(form, R.id.edt_recv_amt, "1030");
        // The month is 1-based here, so 2024, 5, 2 gives 2024-05-02.
        pickDate(form, R.id.img_paid_dt, 2024, 5, 2);
        form.findViewById(R.id.mBtnSave).performClick();
        ok("Loan Collection has been updated successfully");

        form = collectionForm("Collection", first, R.id.btnEdit);
        assertEquals(Arrays.asList("1030.00", "2024-05-02"),
                Arrays.asList(text(form, R.id.edt_recv_amt), text(form, R.id.edt_paid_dt)));
        // Submitting puts the instalment on the Collection Approval listing, where the final
        // lookup finds it.
        form.findViewById(R.id.mBtnSubmit).performClick();
        ok("Loan Collection has been submited successfully");
        row(open(home, "Collection Approval"), R.id.cBatchID, first);
    }

    @Test
    public void collectionsAreApprovedOrRejectedFromTheListAndTheForm() throws Exception {
        // 4000 over four months gives four instalments of 1040. Each is collected in full on its
        // due date, and all four then wait on the approval listing.
        disbursedLoan("CO2", "4000", "4", "2024-03-01", "2024-04-01");
        String[] due = {"2024-05-01", "2024-06-01", "2024-07-01", "2024-08-01"};
        String[] lrp = new String[4];
        for (int i = 0; i < 4; i++) {
            lrp[i] = instalment("CO2", due[i]);
            collected(lrp[i], "1040", due[i]);
        }
        Fragment approval = open(home, "Collection Approval");
        assertEquals("Period", header(approval, R.id.cReported_Date));
        assertEquals(due[0], text(row(approval, R.id.cBatchID, lrp[0]), R.id.cReported_Date));
        // From the listing, btnSubmit approves the first instalment and btndelete rejects the
        // second.
        row(approval, R.id.cBatchID, lrp[0]).findViewById(R.id.btnSubmit).performClick();
        ok("Loan Collection has been approved successfully");
        row(approval, R.id.cBatchID, lrp[1]).findViewById(R.id.btndelete).performClick();
        ok("Loan Collection has been rejected successfully");

        // The approval form shows what the collector recorded: the full 1040.00, received on the
        // due date.
        C_4073_51_Loan_Collection form = collectionForm("Collection Approval", lrp[2], R.id.btnView);
        assertEquals("Loan Collection-Approval (View)", text(form, R.id.actionbartitle));
        assertEquals(Arrays.asList("1040.00", "2024-07-01", "admin"), Arrays.asList(text(form, R.id.edt_recv_amt),
                text(form, R.id.edt_paid_dt), text(form, R.id.edt_recv_by)));
        form.findViewById(R.id.btn_approve).performClick();
        ok("Loan Collection has been approved successfully");
        collectionForm("Collection Approval", lrp[3], R.id.btnView).findViewById(R.id.btn_reject).performClick();
        ok("Loan Collection has been rejected successfully");
        // The approved instalment has left the approval listing.
        assertNull(findRow(open(home, "Collection Approval").getView().findViewById(R.id.recyclerview), R.id.cBatchID, lrp[0]));

        // Approved, an instalment is paid; rejected, it is back with its collector.
        assertEquals(Arrays.asList(white(), black(), white(), black()),
                Arrays.asList(colour(lrp[0]), colour(lrp[1]), colour(lrp[2]), colour(lrp[3])));
        // The approved instalment can still be viewed from the Collection listing with its
        // recorded amount and date.
        form = collectionForm("Collection", lrp[0], R.id.btnView);
        assertEquals(Arrays.asList("Loan Collection (View)", "1040.00", "2024-05-01"), Arrays.asList(
                text(form, R.id.actionbartitle), text(form, R.id.edt_recv_amt), text(form, R.id.edt_paid_dt)));
    }

    @Test
    public void receivedAmountsCountAgainstTheInstalmentUntilItIsPaid() throws Exception {
        disbursedLoan("CO3", "3000", "3", "2024-03-01", "2024-04-01");
        String first = instalment("CO3", "2024-05-01");
        C_4073_51_Loan_Collection form = collectionForm("Collection", first, R.id.btnEdit);
        // One cent over the 1030.00 instalment is refused.
        type(form, R.id.edt_recv_amt, "1030.01");
        form.findViewById(R.id.mBtnSave).performClick();
        ok("The received amount can't be more than the instalment 1030.00");
        type(form, R.id.edt_recv_amt, "500");
        // 2024-03-31 is a day before the 2024-04-01 disbursement, so it is refused.
        pickDate(form, R.id.img_paid_dt, 2024, 3, 31);
        form.findViewById(R.id.mBtnSave).performClick();
        ok("The paid date can't be before the disbursement date 2024-04-01");
        pickDate(form, R.id.img_paid_dt, 2024, 5, 1);
        form.findViewById(R.id.mBtnSubmit).performClick();
        ok("submited successfully");
        // Approving a part payment of 500 leaves the instalment unpaid, so its code stays black.
        row(open(home, "Collection Approval"), R.id.cBatchID, first).findViewById(R.id.btnSubmit).performClick();
        ok("approved successfully");
        assertEquals(black(), colour(first));

        // Part received: a later collection records the new total, more than what has come in.
        form = collectionForm("Collection", first, R.id.btnEdit);
        assertEquals("500.00", text(form, R.id.edt_recv_amt));
        ((EditText) form.findViewById(R.id.edt_recv_amt)).getText().replace(0, 6, "400");
        form.findViewById(R.id.mBtnSave).performClick();
        ok("The received amount must be more than the 500.00 already received");
        // 1030 covers the whole instalment, so once it is approved the code turns white.
        type(form, R.id.edt_recv_amt, "1030");
        form.findViewById(R.id.mBtnSubmit).performClick();
        ok("submited successfully");
        row(open(home, "Collection Approval"), R.id.cBatchID, first).findViewById(R.id.btnSubmit).performClick();
        ok("approved successfully");
        assertEquals(white(), colour(first));
    }
}
