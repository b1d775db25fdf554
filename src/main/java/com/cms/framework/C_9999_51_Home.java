/*
 * Main screen after login: a drawer layout with a toolbar whose title fragments update, and a
 * single container that starts with the menu list fragment. Drawer items swap the container to the
 * settings list, the menu list, help or logout; choosing the menu entry first erases the saved
 * menu path so the list opens at its root. Opening the drawer, closing it while logout is not
 * showing and choosing an item all reset the session timer, which is also given this activity as
 * the context for a timeout. Back never closes the activity: it either returns to the settings
 * list or shows a home-page notice.
 */
package com.cms.framework;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cms.R;
import com.cms.service.C_9999_60_Service_Manager;

import org.json.JSONException;

public class C_9999_51_Home extends AppCompatActivity implements C_9999_58_Custom_Dialog.ICustomDialog {
    FragmentTransaction mFragmentTransaction;
    FragmentManager mFragmentManager;
    /**
     * Public so fragments in the container can set the screen title through a cast of their
     * activity.
     */
    public TextView toolbar_title;
    Menu menu;
    DrawerLayout mDrawerLayout;
    ImageButton logout;
    NavigationView mNavigationView;
    SharedPreferences sp;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    C_9999_52_Session session;
    C_9999_60_Service_Manager serviceManager;
    TextView username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        NavigationView navigationView = (NavigationView) findViewById(R.id.shitstuff);
        MenuItem item=navigationView.getMenu().findItem(R.id.usrname);
        customDialog=new C_9999_58_Custom_Dialog();
        iCustomDialog=this;
        session=C_9999_52_Session.getInstance();
        session.check();
        session.setContext(this);
        serviceManager=C_9999_60_Service_Manager.getInstance();
        // The nav header item shows "sub_code-usr_name" only when the stored credentials contain a
        // user name; otherwise it keeps its default title.
        if (serviceManager.CREDENTIALS.has("usr_name")){
            String user=null;
            String code=null;
            try {
                user=serviceManager.CREDENTIALS.getString("usr_name");
                code=serviceManager.CREDENTIALS.getString("sub_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            item.setTitle(code+"-"+user);
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.shitstuff);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // The first screen is always the menu list, which restores any saved menu path itself.
        mFragmentTransaction.replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {
                mDrawerLayout.closeDrawers();
                session.check();
                session.setContext(C_9999_51_Home.this);

                if (item.getItemId() == R.id.nav_item_sent) {
                    mFragmentManager.beginTransaction()
                            .replace(R.id.containerView, new C_9999_60_Setting_List())
                            .commit();
                }
                if (item.getItemId() == R.id.nav_item_inbox) {
                    // forget the saved menu path so the menu opens at its root
                    sp=getSharedPreferences("last_menu_path",MODE_PRIVATE);
                    SharedPreferences.Editor ed=sp.edit();
                    ed.clear();
                    ed.commit();
                    mFragmentManager.beginTransaction()
                            .replace(R.id.containerView, new C_2050_51_Menu_List())
                            .commit();
                }
                if (item.getItemId() == R.id.nav_item_help) {
                    mFragmentManager.beginTransaction()
                            .replace(R.id.containerView, new C_9999_54_Help())
                            .commit();
                }
                if (item.getItemId() == R.id.nav_item_logout) {
                    mFragmentManager.beginTransaction()
                            .replace(R.id.containerView, new C_9999_53_Logout())
                            .commit();
                }
                // Returning false means the chosen item is not shown as selected in the drawer.
                return false;
            }
        });
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Once the logout fragment is showing, closing the drawer leaves the session timer
                // alone.
                if (mFragmentManager.findFragmentById(R.id.containerView) instanceof C_9999_53_Logout) return;

                session.check();
                session.setContext(C_9999_51_Home.this);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                session.check();
                session.setContext(C_9999_51_Home.this);

            }

        };
        // The toggle is both the drawer listener, so the overrides above run, and the hamburger
        // control on the toolbar; syncState aligns its icon with the drawer's current state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

    }

    @Override
    public void onBackPressed() {
        // Only a fragment added with tag "setting" is checked. The time-out, change-password and
        // change-email screens return to the settings list; everything else only shows the
        // home-page dialog, so Back never closes this activity.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("setting");
        if(frag!=null) {
            if(frag instanceof C_9999_63_Time_Out_Interval){
                mFragmentManager.beginTransaction()
                        .replace(R.id.containerView, new C_9999_60_Setting_List())
                        .commit();
            }
            else if(frag instanceof C_9999_61_Change_Password || frag instanceof C_9999_62_Change_Email){
                mFragmentManager.beginTransaction()
                        .replace(R.id.containerView, new C_9999_60_Setting_List())
                        .commit();
            }
            else {
                customDialog.showDialogInfo(
                        iCustomDialog,
                        this,
                        null,
                        "You Are On Home Page Already",
                        null);

            }
        }
        else {
            customDialog.showDialogInfo(
                    iCustomDialog,
                    C_9999_51_Home.this,
                    null,
                    "You Are On Home Page Already",
                    null);

        }


    }

    @Override
    public void dialogResponseConfirm(String confirmResult, String key) {

    }

    @Override
    public void dialogResponseInfo(String key) {

    }

    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }
}
