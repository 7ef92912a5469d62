package com.daldanex.view;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
