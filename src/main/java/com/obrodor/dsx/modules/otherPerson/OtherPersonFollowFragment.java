/*
 * Switches between the viewed user's followed-topic and followed-tag lists, shown as child
 * fragments in one container. showTab hides whichever of the two is visible, then shows the
 * requested one by its tag or creates it on first use, passing this fragment's uuid on. The topic
 * tab opens when the view is created, and the child lists call showTab to swap.
 */
package com.obrodor.dsx.modules.otherPerson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;

public class OtherPersonFollowFragment extends BaseFragment {

	private Fragment currentFragment;
	private String uuid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments carrying "uuid" must be set before creation; the value is forwarded to each
		// tab.
		uuid = getArguments().getString("uuid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_other_person_follow, container, false);
		showTab("topic");
		return rootView;
	}

	public void showTab(String tabName) {
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

		// Hide current tab content fragment
		Fragment tagFragment = getChildFragmentManager().findFragmentByTag("tag");
		if (tagFragment != null && tagFragment.isVisible()) {
			fragmentTransaction.hide(tagFragment);
		}
		Fragment topicFragment = getChildFragmentManager().findFragmentByTag("topic");
		if (topicFragment != null && topicFragment.isVisible()) {
			fragmentTransaction.hide(topicFragment);
		}

		// Show or create tab content fragment
		Fragment fragment = getChildFragmentManager().findFragmentByTag(tabName);
		// The tab name doubles as the fragment tag, so later calls find and reuse the same
		// instance with its loaded rows.
		if (fragment == null) {
			fragment = createTabFragment(tabName);
			fragmentTransaction.add(R.id.person_follow_content, fragment, tabName);
		} else {
			fragmentTransaction.show(fragment);
		}
		currentFragment = fragment;

		fragmentTransaction.commit();
	}

	private Fragment createTabFragment(String tabName) {
		Fragment fragment = null;

		// Only "topic" and "tag" produce a fragment.
		if (tabName.equals("topic")) {
			fragment = new OtherPersonFollowTopicFragment();
		} else if (tabName.equals("tag")) {
			fragment = new OtherPersonFollowTagFragment();
		}

		if (fragment != null) {
			Bundle arg = new Bundle();
			arg.putString("uuid", uuid);
			fragment.setArguments(arg);
		}
		return fragment;
	}

}
