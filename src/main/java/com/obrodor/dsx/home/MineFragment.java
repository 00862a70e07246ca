/*
 * Shows one of two child screens in R.id.fragment_mine_layout, picked on every resume by whether
 * UserManager reports a logged-in user. loginState remembers which screen is shown, so a replace
 * happens only when the login status has changed since the last resume. Each child is looked up by
 * its fragment tag first, so an existing instance is reused, and commitNow applies the swap before
 * onResume returns.
 */
package com.obrodor.dsx.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.modules.mine.UnloginMineFragment;
import com.obrodor.dsx.session.UserManager;

public class MineFragment extends BaseHomeFragment {

  /**
   * Null until the first resume, so that resume always installs a child.
   */
  private FragmentState loginState = null;

  @Override
  public void refresh() {
    trackMineTab();
  }

  public void trackMineTab() {
    if (UserManager.getInstance().isLoggedIn()) {
      AnalyticsManager.logEvent("2-3");
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_mine, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (UserManager.getInstance().isLoggedIn()) {
      if (loginState == FragmentState.FRAGMENT_STATE_LOGIN) {
        return;
      }
      Fragment fragment = null;
      loginState = FragmentState.FRAGMENT_STATE_LOGIN;
      fragment = getChildFragmentManager().findFragmentByTag("LOGIN_TAG");
      if (fragment == null) {
        // Fully qualified because it shares its simple name with this class.
        fragment = new com.obrodor.dsx.modules.mine.MineFragment();
      }
      getChildFragmentManager().beginTransaction()
          .replace(R.id.fragment_mine_layout, fragment, "LOGIN_TAG").commitNow();
    } else {
      if (loginState == FragmentState.FRAGMENT_STATE_UNLOGIN) {
        return;
      }
      Fragment fragment = null;
      loginState = FragmentState.FRAGMENT_STATE_UNLOGIN;
      fragment = getChildFragmentManager().findFragmentByTag("UNLOGIN_TAG");
      if (fragment == null) {
        fragment = new UnloginMineFragment();
      }
      getChildFragmentManager().beginTransaction()
          .replace(R.id.fragment_mine_layout, fragment, "UNLOGIN_TAG").commitNow();
    }
  }

  private enum FragmentState {
    FRAGMENT_STATE_UNLOGIN,
    FRAGMENT_STATE_LOGIN
  }
}
