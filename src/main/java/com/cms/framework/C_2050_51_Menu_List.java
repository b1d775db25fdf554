/*
 * Shows a menu tree held in the service manager's MENU_LIST, a JSON object mapping a menu id to
 * the array of entries beneath it, with "M000" as the root. Two parallel stacks record the parent
 * ids and titles passed through, so the Back key can climb one level at a time. Tapping an entry
 * whose "endn" is "N" loads its children; any other entry is a leaf, so the stack is saved to the
 * "last_menu_path" preferences and the container is replaced by the fragment class found for the
 * entry's "url". On the next creation the saved path is restored, so the user returns to the level
 * the leaf was opened from. Every tap, scroll and Back resets the session timer.
 */
package com.cms.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.R;
import com.cms.service.C_9999_60_Service_Manager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C_2050_51_Menu_List extends Fragment implements C_9999_58_Custom_Dialog.ICustomDialog{





       ListView listView;
        SharedPreferences sp;
        int positionvalue;
        String menuId;
        Context context;
        String parentId;
        String endN;
        String parentName;
        C_9999_59_Service_Classes serviceClasses;
        C_9999_57_Common_Utils commonUtils;
        C_9999_52_Session session;
        C_9999_60_Service_Manager serviceManager;
        /**
         * Reference to the service manager's menu map; each key names a level and its array holds
         * that level's entries.
         */
        JSONObject MenuList;
        MenuAdapter menuAdapter;
        FragmentTransaction mFragmentTransaction;
        FragmentManager mFragmentManager;
        /**
         * Entries of the level on screen, one map per entry with the keys "name", "parent_id",
         * "menu_id", "endn" and "url"; it is replaced, not edited, whenever the level changes.
         */
        ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
        /**
         * Stack of parent ids, one pushed per tap and one popped per Back; its top is the level to
         * return to, and parentNameList holds the matching toolbar titles at the same indexes.
         */
        ArrayList<String> parentIdList;
        ArrayList<String> parentNameList;
        C_9999_58_Custom_Dialog customDialog;
        C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view= inflater.inflate(R.layout.primary_layout, container, false);
            context=getActivity();
            mFragmentManager = getActivity().getSupportFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            commonUtils=new C_9999_57_Common_Utils();
            parentIdList=new ArrayList<String>();
            parentNameList=new ArrayList<String>();
            customDialog=new C_9999_58_Custom_Dialog();
            iCustomDialog=this;
            serviceClasses=new C_9999_59_Service_Classes();
            session=C_9999_52_Session.getInstance();
            session.check();
            session.setContext(getActivity());
            serviceManager = C_9999_60_Service_Manager.getInstance();
            listView= (ListView) view.findViewById(R.id.list);
            MenuList=serviceManager.MENU_LIST;

            // restore the menu path saved when a leaf service was last opened
            sp = context.getSharedPreferences("last_menu_path",Context.MODE_PRIVATE);
            // Keys are "size" plus "parent_menus_i" and "parent_name_i" for i from 0 to size-1, as
            // written by the leaf branch of the click handler.
            if(sp.contains("size")){
                for (int i=0;i<sp.getInt("size",0);i++){
                    parentIdList.add(sp.getString("parent_menus_"+i,""));
                    parentNameList.add(sp.getString("parent_name_"+i,""));
                }
            }

            // With a saved path, the last saved level is shown and then popped, since it is now on
            // screen and Back should go to the level below it. Example: a saved path of M000 then
            // M100 shows M100 and leaves only M000 on the stack.
            if(parentIdList.size()>0) {
                parentId=parentIdList.get(parentIdList.size()-1);
                parentName=parentNameList.get(parentNameList.size()-1);
                try {
                    JSONArray MenuDetails = MenuList.getJSONArray(parentId);
                    oslist = commonUtils.convertJSONArrayToArrayList(MenuDetails);
                    parentIdList.remove(parentIdList.size()-1);
                    parentNameList.remove(parentNameList.size()-1);}
                catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            else
            {
                // No saved path: start at the root, titled from the string resource.
                parentName=getResources().getString(R.string.cm);
                try {
                    JSONArray MenuDetails = MenuList.getJSONArray("M000");
                    oslist = commonUtils.convertJSONArrayToArrayList(MenuDetails);}
                catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            ((C_9999_51_Home) getActivity()).toolbar_title.setText(parentName);
            // A new adapter is built each time the level changes, because the adapter holds the
            // list reference it was given and oslist is reassigned rather than refilled.
            menuAdapter = new MenuAdapter(context, oslist);
            listView.setAdapter(menuAdapter);

            listView.setFastScrollEnabled(true);
            Log.e("Menu List", oslist.toString());

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((C_9999_51_Home) getActivity()).toolbar_title.setText(oslist.get(position).get("name"));
                    // Each tap counts as activity and resets the session timer before the level
                    // changes.
                    positionvalue=position;
                    session.check();
                    session.setContext(getActivity());
                    // The entry's "parent_id" and the current title are pushed before parentName
                    // takes the tapped entry's name. Example: tapping "A" (parent_id M000, menu_id
                    // M100) at the root pushes M000 and the root title, then shows the children of
                    // M100 under the title "A".
                    parentId=oslist.get(position).get("parent_id");
                    parentIdList.add(parentId);
                    parentNameList.add(parentName);
                    menuId=oslist.get(position).get("menu_id");
                    endN=oslist.get(position).get("endn");
                    parentName=oslist.get(position).get("name");
                    // "N" marks an entry with children, which are listed under its own "menu_id";
                    // any other value, normally "Y", is a leaf.
                    if(endN.contentEquals("N"))
                    {
                        try {
                            JSONArray MenuDetails=MenuList.getJSONArray(menuId);
                            oslist=commonUtils.convertJSONArrayToArrayList(MenuDetails);
                            menuAdapter = new MenuAdapter(context, oslist);
                            listView.setAdapter(menuAdapter);
                            Log.e("Menu List", oslist.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        Class serviceClass;
                        String serviceId;

                        // For a leaf, the "url" value is the key used to look up the fragment
                        // class to open.
                        serviceId=oslist.get(position).get("url");
                        SharedPreferences.Editor ed=sp.edit();

                        // Clearing first removes keys from a longer earlier path, so no stale
                        // "parent_menus_i" entries are left beyond the new size.
                        ed.clear();
                        ed.putInt("size",parentIdList.size());
                        for(int i=0;i<parentIdList.size();i++){
                            ed.putString("parent_menus_"+i,parentIdList.get(i));
                            ed.putString("parent_name_"+i,parentNameList.get(i));
                        }
                        // commit() writes synchronously, so the path is stored before the fragment
                        // is swapped and this view is torn down.
                        ed.commit();

                        // The in-memory stacks are emptied once saved; the next instance rebuilds
                        // them from preferences.
                        parentIdList.clear();
                        parentNameList.clear();


                        serviceClass=serviceClasses.getServiceClass(serviceId);
                        // A null class means the url has no mapped fragment, and the menu stays on
                        // screen. newInstance() needs a public no-argument constructor, and the
                        // two exceptions it can throw are only printed.
                        if(serviceClass!=null) {
                            FragmentTransaction transaction = mFragmentManager.beginTransaction();
                            try {
                                transaction.replace(R.id.containerView, (Fragment) serviceClass.newInstance()).commit();
                            } catch (java.lang.InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                // Index of the first visible row at the last callback, starting at 0; it detects
                // that the list actually moved and in which direction.
                private int mLastFirstVisibleItem;

                @Override
                public void onScroll(AbsListView arg0, int firstVisibleItem,
                                     int arg2, int arg3) {
                    // Scrolling either way resets the session timer; callbacks where the first
                    // visible row is unchanged do not.
                    if (mLastFirstVisibleItem < firstVisibleItem) {

                        session.check();
                        session.setContext(getActivity());
                    }
                    if (mLastFirstVisibleItem > firstVisibleItem) {
                        session.check();
                        session.setContext(getActivity());
                        Log.i("SCROLLING UP", "TRUE");
                    }
                    mLastFirstVisibleItem = firstVisibleItem;
                }
            });


            // The root view must be focusable in touch mode and hold focus to receive the Back key
            // through its key listener.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Back is handled here; other keys and the key-up return
                    // false and pass on.
                    if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        session.check();
                        session.setContext(getActivity());

                        // A non-empty stack means a level to return to: its id and title are read,
                        // the list is reloaded, and only then are both stacks popped.
                        if(parentIdList.size()>0){

                            parentId=parentIdList.get(parentIdList.size()-1);
                            parentName=parentNameList.get(parentNameList.size()-1);
                            ((C_9999_51_Home) getActivity()).toolbar_title.setText(parentName);
                            Log.e("Back",parentId);
                            try {
                                JSONArray MenuDetails=MenuList.getJSONArray(parentId);
                                oslist=commonUtils.convertJSONArrayToArrayList(MenuDetails);
                                // Popping after a successful load keeps the stack unchanged if the
                                // id has no array in the menu map.
                                parentIdList.remove(parentIdList.size()-1);
                                parentNameList.remove(parentNameList.size()-1);
                                menuAdapter = new MenuAdapter(context, oslist);
                                listView.setAdapter(menuAdapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else {

                            // With an empty stack the root level is already showing, so a notice
                            // is shown instead of leaving.
                            customDialog.showDialogInfo(
                                    iCustomDialog,
                                    context,
                                    null,
                                    "You Are On Home Page Already",
                                    null);

                        }

                        // Returning true marks the key-down as handled.
                        return true;
                    }

                    return false;
                }
            });


            return view;
        }

        @Override
        public void dialogResponseConfirm(String confirmResult, String key) {

        }

        @Override
        public void dialogResponseInfo(String key) {

        }


        /**
         * Feeds one level of entries to the list, returning the position as the item id.
         */
        private class MenuAdapter extends BaseAdapter {

            ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

            LayoutInflater inflater;

            public MenuAdapter(Context context, ArrayList<HashMap<String, String>> oslist) {
                inflater = LayoutInflater.from(context);
                // Stores the list reference passed in; later changes to the fragment's oslist need
                // a new adapter.
                this.oslist = oslist;
            }


            @Override
            public int getCount() {
                return oslist.size();
            }

            @Override
            public HashMap<String, String> getItem(int position) {
                return oslist.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MyViewHolder holder;

                // Rows are recycled: the holder found through the view's tag saves the view
                // lookups on reuse.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_v, parent,
                            false);
                    holder = new MyViewHolder(convertView);
                    convertView.setTag(holder);

                } else {
                    holder = (MyViewHolder) convertView.getTag();
                }


                holder.category.setText(getItem(position).get("name"));
                String endN=getItem(position).get("endn");
                // Leaf entries ("Y") hide both arrow images. Both branches set visibility, because
                // a recycled row keeps the visibility from the entry it showed before.
                if(endN.contentEquals("Y")){
                    Log.e(holder.category.getText().toString(),endN);
                    holder.imgView1.setVisibility(View.INVISIBLE);
                    holder.imgView2.setVisibility(View.INVISIBLE);}
                else
                {
                    holder.imgView1.setVisibility(View.VISIBLE);
                    holder.imgView2.setVisibility(View.VISIBLE);
                }


                return convertView;
            }

            private class MyViewHolder {
                TextView category;
                ImageView imgView1,imgView2;

                public MyViewHolder(View item) {
                    category = (TextView) item.findViewById(R.id.vers);
                    imgView1 = (ImageView) item.findViewById(R.id.imageView);
                    imgView2 = (ImageView) item.findViewById(R.id.imageView2);

                }
            }
        }
    }
