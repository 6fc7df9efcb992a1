/*
 * Hosts one child fragment that shows a category as either a grid or a list, chosen from the
 * dm_default_viewmode preference. onCreate reads the category and position arguments and computes
 * isGridView; onViewCreated builds the child; a later change of that preference recomputes the
 * mode and replaces the child. The listener is registered in onCreate, registered again with each
 * new view, and removed when the view is destroyed.
 */
package com.brivanix.zapya.fragment.resource;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.DmCategory;
import com.brivanix.zapya.ui.drag.DragController;

public class ResourceExplorerFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preference values: "0" follows the category's own choice, "1" forces list, "2" forces grid.
     */
    public static final String VIEW_MODE_DEFAULT = "0";
    public static final String VIEW_MODE_GRID = "2";
    public static final String VIEW_MODE_LIST = "1";
    private static final String TAG = ResourceExplorerFragment.class.getSimpleName();
    private View btn;
    private DmCategory mCategory;
    private DragController mDragController;
    private ResourceBaseFragment mFragment;
    private SharedPreferences mPreferences;
    private int position;
    /**
     * Last mode string seen; starts null, so the first call always counts as a change.
     */
    private String lastViewMode = null;
    /**
     * Grid unless the mode says otherwise.
     */
    private boolean isGridView = true;

    public void setDragController(DragController dragController) {
        this.mDragController = dragController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.mCategory = (DmCategory) arguments.get("category");
            this.position = arguments.getInt("position");
        }
        this.mPreferences = PrefsManager.getInstance().getPreferences();
        this.mPreferences.registerOnSharedPreferenceChangeListener(this);
        // Runs before any view exists, so the first updateFragment already knows the layout;
        // default mode reads mCategory, so the arguments must carry a category.
        changeViewMode(this.mPreferences.getString("dm_default_viewmode", VIEW_MODE_DEFAULT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listresource_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered again so a view re-created after onDestroyView still hears preference
        // changes.
        this.mPreferences.registerOnSharedPreferenceChangeListener(this);
        updateFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Forwards to the current child; updateFragment must have run first, or mFragment is null.
     */
    public void onPageSelected() {
        this.mFragment.onPageSelected();
    }

    /**
     * Returns false only when mode equals the last mode seen, and null always counts as a change.
     * The default mode takes the layout the category prefers: list or grid.
     * Unknown values leave the mode as it was.
     */
    private boolean changeViewMode(String mode) {
        if (mode == null || !mode.equals(this.lastViewMode)) {
            this.lastViewMode = mode;
            if (VIEW_MODE_DEFAULT.equals(mode)) {
                // Example: a category whose isListPreferred returns true gets a list in default
                // mode.
                this.isGridView = !this.mCategory.isListPreferred();
                return true;
            } else if (VIEW_MODE_LIST.equals(mode)) {
                this.isGridView = false;
                return true;
            } else if (VIEW_MODE_GRID.equals(mode)) {
                this.isGridView = true;
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Swaps the child in one transaction: removes the old one, then adds a new grid or list
     * fragment under tag f1 in container_id, passing the drag controller and the category.
     * commitAllowingStateLoss lets this run after state is saved without throwing.
     */
    private void updateFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (this.mFragment != null) {
            transaction.remove(this.mFragment);
        }
        if (this.isGridView) {
            this.mFragment = new ResourceGridFragment();
        } else {
            this.mFragment = new ResourceListFragment();
        }
        this.mFragment.setDragController(this.mDragController);
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", this.mCategory);
        this.mFragment.setArguments(bundle);
        transaction.add(R.id.container_id, this.mFragment, "f1");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("dm_default_viewmode".equals(key)) {
            // The child is rebuilt every time this key changes, even when the computed mode stays
            // the same.
            changeViewMode(sharedPreferences.getString("dm_default_viewmode", VIEW_MODE_DEFAULT));
            updateFragment();
        }
    }
}
