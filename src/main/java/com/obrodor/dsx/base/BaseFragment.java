/*
 * Gives fragments typed access to their host, returning null when detached or when the host is not
 * a BaseActivity.
 */
package com.obrodor.dsx.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }
}
