package com.obrodor.dsx.widget.filter;

/**
 * filter tab的状态
 */

public enum FoldState {

  /**
   * DsxFilterTabView.applyState maps each state to a colour, an arrow and a weight.
   */
  FOLD_SELECTED, // 收起，已选择

  FOLD_UNSELECTED, // 收起，未选择

  UNFOLD // 展开
}
