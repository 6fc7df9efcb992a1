/*
 * Hosts two switchable tabs in R.id.content through the child fragment manager: a SquareFragment
 * tagged "square" and a VideoSiteFragment tagged "video". Each tab is created on its first
 * selection and is only shown or hidden afterwards, so both keep their state while the other is
 * showing. onViewCreated wires the buttons and marks the left one selected, but it adds no child
 * fragment; content appears only once switchTab runs. refresh forwards to the square tab only when
 * it is visible. The add-friend button opens either the login screen or the invite screen,
 * depending on GlobalState.isReady.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.InviteFriendsNewActivity;
import com.brivanix.zapya.activity.LoginWithVisitorModeActivity;

public class SquarePageFragment extends Fragment implements View.OnClickListener {

    /**
     * This is the child manager, so the tab fragments follow this fragment's lifecycle rather than
     * the activity's.
     */
    FragmentManager fm;
    private View leftButton;
    private View rightButton;
    private View addButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.square_page_fragment_layout, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fm = getChildFragmentManager();
        addButton = view.findViewById(R.id.addFriend);
        addButton.setOnClickListener(this);
        leftButton = view.findViewById(R.id.square);
        leftButton.setOnClickListener(this);
        rightButton = view.findViewById(R.id.shuoshu);
        rightButton.setOnClickListener(this);
        // The left button starts selected, matching tab index 0 in switchTab.
        leftButton.setSelected(true);
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
            }
        });
    }

    /**
     * Index 0 selects the square tab, and any other value selects the video tab, with the button
     * selection updated to match.
     */
    final void switchTab(int index) {
        FragmentTransaction ft = fm.beginTransaction();
        if (index == 0) {
            leftButton.setSelected(true);
            rightButton.setSelected(false);

            // Looking the tab up by tag reuses an existing instance instead of adding a second one
            // on repeated clicks.
            Fragment fragment = fm.findFragmentByTag("square");
            if (fragment == null) {
                SquareFragment sf = new SquareFragment();
                Bundle args = new Bundle();
                // The feed type goes in the arguments under "type", and arguments survive fragment
                // recreation.
                args.putInt("type", FeedBaseFrament.TYPE_SQUARE);
                sf.setArguments(args);
                ft.add(R.id.content, sf, "square");
            } else {
                ft.show(fragment);
            }
            // The other tab is hidden only if it was ever created.
            fragment = fm.findFragmentByTag("video");
            if (fragment != null) {
                ft.hide(fragment);
            }
        } else {
            leftButton.setSelected(false);
            rightButton.setSelected(true);

            Fragment fragment = fm.findFragmentByTag("video");
            if (fragment == null) {
                ft.add(R.id.content, new VideoSiteFragment(), "video");
            } else {
                ft.show(fragment);
            }
            fragment = fm.findFragmentByTag("square");
            if (fragment != null) {
                ft.hide(fragment);
            }
        }
        // Allowing state loss lets the switch run after the activity saved its state without
        // throwing, but such a change may not be restored.
        ft.commitAllowingStateLoss();
    }

    public void refresh(){
        // Without this guard, the child fragment manager would be used while the fragment is not
        // attached.
        if(!isAdded() || isDetached()){
            return;
        }
        SquareFragment sf = (SquareFragment) fm.findFragmentByTag("square"); 
        // A hidden or not-yet-created square tab is not refreshed.
        if(sf != null && sf.isVisible()){
            sf.outRefresh(true);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.square:
            switchTab(0);
            break;
        case R.id.shuoshu:
            switchTab(1);
            break;
        case R.id.addFriend:
            // check if it is visitor mode
            if (GlobalState.isReady()) {
                // jump to Login view
                LoginWithVisitorModeActivity.show(getActivity());
            } else {
                startActivity(new Intent(getActivity(), InviteFriendsNewActivity.class));
            }

            break;
        default:
            break;
        }
    }
    
}
