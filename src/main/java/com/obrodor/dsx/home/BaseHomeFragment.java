package com.obrodor.dsx.home;

import com.obrodor.dsx.base.BaseFragment;

/**
 * A tab of HomeActivity.
 */
public abstract class BaseHomeFragment extends BaseFragment {

    /**
     * Called by HomeActivity each time the user switches to this tab.
     */
    public abstract void refresh();
}
