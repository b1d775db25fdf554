/*
 * Activity with no layout of its own. On creation it shows a "Your Session Time Out" info dialog.
 * When Ok is pressed, it starts C_2000_51_Login with FLAG_ACTIVITY_CLEAR_TOP. It passes itself to
 * the dialog as the callback and builds the intent from the application context.
 */
package com.cms.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class C_9999_56_Session_Time_Out extends AppCompatActivity implements C_9999_58_Custom_Dialog.ICustomDialog {

    C_9999_58_Custom_Dialog customDialog; C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        customDialog= new C_9999_58_Custom_Dialog();
        iCustomDialog=this;
        String message="Your Session Time Out";
        showAlert(message);
    }

    @Override
    public void dialogResponseInfo(String service) {
        Intent intent=new Intent(getApplicationContext(),C_2000_51_Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void dialogResponseConfirm(String service, String cnbtn) {

    }

    private void showAlert(String msg){
        customDialog.showDialogInfo(iCustomDialog,this, "Result",msg,null);
    }
}
