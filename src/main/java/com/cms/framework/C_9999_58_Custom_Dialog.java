/*
 * Builds modal alert dialogs and reports the button pressed back through the ICustomDialog
 * listener passed in. showDialogInfo offers one Ok button, which calls dialogResponseInfo.
 * showDialogConfirm offers Yes and No, which call dialogResponseConfirm with that label. Both hand
 * back the caller's service string unchanged, so one listener can tell which dialog answered.
 * Neither dialog can be dismissed with Back or an outside touch, so a button press is the only way
 * out.
 */
package com.cms.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

public class C_9999_58_Custom_Dialog {
    /**
     * Implementers must provide both methods even when they use only one kind of dialog. The
     * service argument is whatever string was given when the dialog was shown, and may be null.
     */
    public interface ICustomDialog{

        public void dialogResponseInfo(String service);
        public void dialogResponseConfirm(String service,String cnbtn);

    }

    //Alert Dialog
    public void showDialogInfo(final  ICustomDialog iCustomDialog, Context context,String title, String message, final String service){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null title shows no title area. Otherwise a centred 20sp TextView replaces the default
        // title.
        if(title!=null) {
            TextView tv=new TextView(context);
            tv.setText(title);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextSize(20);
            tv.setPadding(10,15,10,15);
            builder.setCustomTitle(tv);
        }
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The dialog is cancelled first, so the listener's work runs after it has
                        // been dismissed.
                        dialog.cancel();
                        iCustomDialog.dialogResponseInfo(service);
                    }
                });

        // The message TextView can be looked up only once the dialog is showing, so show() comes
        // first and centring follows.
        AlertDialog alert=builder.show();
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();

    }

    public void showDialogConfirm(final  ICustomDialog iCustomDialog, Context context,String title, String message, final String service){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(title!=null) {
            TextView tv=new TextView(context);
            tv.setText(title);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextSize(20);
            tv.setPadding(10,15,10,15);
            builder.setCustomTitle(tv);
        }
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        // The second argument is the button's label, "Yes" here and "No" below.
                        // These match C_9999_57_Common_Utils.BUTTON_POSITIVE and BUTTON_NEGATIVE.
                        iCustomDialog.dialogResponseConfirm(service,"Yes");
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        iCustomDialog.dialogResponseConfirm(service,"No");
                    }
                });

        AlertDialog alert=builder.show();
        // As in showDialogInfo, the message view is found and centred only after builder.show()
        // has displayed the dialog.
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }
}
