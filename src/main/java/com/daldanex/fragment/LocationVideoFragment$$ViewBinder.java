/*
 * Binds the fragment's rvDataList field to the required rv_data_list view, cast to its field type.
 * ButterKnife.bind in the fragment's onCreateView runs bind, and ButterKnife.unbind in
 * onDestroyView runs unbind, which clears that field again.
 */
package com.daldanex.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.belrelin.rxdrone.R;

public class LocationVideoFragment$$ViewBinder<T extends com.daldanex.fragment.LocationVideoFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rv_data_list, "field 'rvDataList'");
        target.rvDataList = finder.castView(view, R.id.rv_data_list, "field 'rvDataList'");
    }

    @Override
    public void unbind(T target) {
        target.rvDataList = null;
    }
}
