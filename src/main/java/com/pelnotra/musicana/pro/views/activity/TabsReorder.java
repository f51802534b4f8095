/*
 * Lets the user reorder and tick the main screen's tabs in a RecyclerView whose rows are dragged
 * through an ItemTouchHelper. initViews loads the saved tab settings, or six default entries when
 * none are stored, and gives them to TabsReorderAdapter. The adapter calls onStartDrag to begin a
 * drag. Leaving through back saves the results only when the adapter's static isChanged flag is
 * set, then broadcasts ACTION_UPDATE_TABS so the main screen can rebuild its tabs.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.WindowManager;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.EditItemTouchHelperCallbackTabReorder;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.TabsReorderModel;
import com.pelnotra.musicana.pro.presenters.OnStartDragListenerTabReorder;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.TabsReorderAdapter;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TabsReorder extends AppCompatActivity implements OnStartDragListenerTabReorder {

    private StorageUtil storageUtil;

    private ArrayList<TabsReorderModel> tabsList = new ArrayList<>();
    /**
     * Checked tabs in their current adapter order; the contains check in finishActivity keeps
     * duplicates out.
     */
    private ArrayList<TabsReorderModel> filteredTabsOrderList = new ArrayList<>();
    private TabsReorderAdapter adapter;
    private RecyclerView tabListRV;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Saves the full list with its settings, then the checked tabs in their current order, then
     * the home tab's index, and tells the main screen to rebuild its tabs.
     */
    private void finishActivity() {
        // A static flag shared through the adapter class; when it is false nothing is stored and
        // the screen simply closes.
        if(TabsReorderAdapter.isChanged)
        {
            // Stores every entry with its flags, so the unchecked tabs and their order are kept
            // for the next visit.
            storageUtil.storeTabsSettings(adapter.getTabList());

            for (int i = 0 ; i < adapter.getTabList().size() ; i++)
            {

                if(adapter.getTabList().get(i).getChecked() && !filteredTabsOrderList.contains(adapter.getTabList().get(i)))
                {
                    filteredTabsOrderList.add(adapter.getTabList().get(i));
                }

                // Stores the index in the full list, checked or not. If several entries report
                // home, the last one wins.
                if(adapter.getTabList().get(i).getHome())
                {
                    storageUtil.setHomeTab(adapter.getTabList().indexOf(adapter.getTabList().get(i)));
                }

            }

            // Stored after the loop so the list is complete; the broadcast follows so the receiver
            // reads the new order.
            storageUtil.storeTabs(filteredTabsOrderList);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_TABS"));

        }

        // Runs whether or not anything changed.
        finish();
    }

    @Override
    public void onBackPressed() {

        finishActivity();

    }

    private void initViews(){

        tabListRV = findViewById(R.id.tab_list_rv);
        tabListRV.setLayoutManager(new LinearLayoutManager(this));

        // With no stored settings, six entries are built from string resources; only the Songs
        // entry has its second flag set.
        if(storageUtil.loadTabsSettings() == null || storageUtil.loadTabsSettings().isEmpty()) {
            tabsList.add(new TabsReorderModel(getString(R.string.songs), true, true));
            tabsList.add(new TabsReorderModel(getString(R.string.artist), false, true));
            tabsList.add(new TabsReorderModel(getString(R.string.albums), false, true));
            tabsList.add(new TabsReorderModel(getString(R.string.genre), false, true));
            tabsList.add(new TabsReorderModel(getString(R.string.playlist), false, true));
            tabsList.add(new TabsReorderModel(getString(R.string.folder), false, true));
        }
        else
        {
            tabsList.addAll(storageUtil.loadTabsSettings());
        }

        // The activity is passed as the drag listener, so a row's handle reaches onStartDrag.
        adapter = new TabsReorderAdapter(tabsList, this, this);
        EditItemTouchHelperCallbackTabReorder callback = new EditItemTouchHelperCallbackTabReorder(adapter, this);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(tabListRV);
        tabListRV.setAdapter(adapter);

    }

    public void backFromtab(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_reorder);

        storageUtil = new StorageUtil(this);

        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }


        initViews();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(base, ContextWrapper.getLang(base))));
    }

    /**
     * Starts the drag for the given row; the model argument is not used.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder, TabsReorderModel model) {

        mItemTouchHelper.startDrag(viewHolder);

    }

}
