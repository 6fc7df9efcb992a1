/*
 * Shows the storage base folder as a browsable list. It wraps the base path from StorageManager2
 * in a DmCategory, passes it as fragment arguments, and adds a ResourceListFragment to the content
 * container.
 */
package com.brivanix.zapya.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseFragmentActivity;
import com.brivanix.zapya.fragment.resource.ResourceListFragment;
import com.brivanix.zapya.object.DmCategory;

public class DownloadFolderActivity extends DmBaseFragmentActivity {

    @Override
    protected boolean initView() {
        // Sets the layout directly here, and that layout must hold the R.id.content container used
        // in initVariables.
        setContentView(R.layout.download_folder_fragment_layout);
        return true;
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.download_folder_title);
    }

    @Override
    protected void initData() {
        initVariables();
    }

    private void initVariables() {

        // The base path is both the category path and its label; the category goes under the
        // "category" key with "position" 0.
        DmCategory category = new DmCategory("folder", R.string.dm_tab_title_zapya, StorageManager2.getInstance()
                .getBasePath(), 128);
        category.setLabel(StorageManager2.getInstance().getBasePath());

        Bundle args = new Bundle();
        args.putParcelable("category", category);
        args.putInt("position", 0);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ResourceListFragment currentFragment = new ResourceListFragment();
        currentFragment.setArguments(args);
        ft.add(R.id.content, currentFragment, "content");
        ft.show(currentFragment);
        ft.commitAllowingStateLoss();


    }


}
