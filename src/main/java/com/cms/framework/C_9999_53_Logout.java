/*
 * Fragment that, as soon as its view is built, shows a one-button "Your Account Logout" dialog and
 * calls C_9999_52_Session.cancel(). It passes itself to C_9999_58_Custom_Dialog as the callback.
 * When Ok is pressed, dialogResponseInfo starts C_2000_51_Login with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.cms.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.R;

public class C_9999_53_Logout extends Fragment implements C_9999_58_Custom_Dialog.ICustomDialog {

    C_9999_58_Custom_Dialog customDialog; C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    String status;
    String username;
    C_9999_52_Session session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_logout, container, false);
        customDialog= new C_9999_58_Custom_Dialog();
        iCustomDialog=this;
        // The dialog appears before the session calls below. Its Ok callback runs only later,
        // after onCreateView has returned.
        showAlert("Your Account Logout ");
        session= new C_9999_52_Session();
        C_9999_52_Session.cancel();
        return view;
    }


    private void showAlert(String msg){
        customDialog.showDialogInfo(iCustomDialog,getActivity(), "Result","Your Account Logout",null);
    }

    @Override
    public void dialogResponseInfo(String service) {
        Intent intent=new Intent(getActivity(),C_2000_51_Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void dialogResponseConfirm(String service, String cnbtn) {

    }
}
