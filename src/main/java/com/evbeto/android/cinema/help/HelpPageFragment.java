/*
 * Fragment showing one help page, inflated from a layout resource id given to newInstance, with
 * the app typeface applied to the inflated views.
 */
package com.evbeto.android.cinema.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbeto.android.cinema.CinemaUtils;

public final class HelpPageFragment extends Fragment {
    private int resourceId;

    public static HelpPageFragment newInstance(int resourceId) {
        HelpPageFragment fragment = new HelpPageFragment();
        // The id lives in a plain field, so onSaveInstanceState stores it under "resource" and
        // onCreate reads it back when the system recreates the fragment.
        fragment.resourceId = resourceId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore state
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("resource")) {
                resourceId = savedInstanceState.getInt("resource");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from XML are not applied.
        View view = inflater.inflate(resourceId, null);
        CinemaUtils.applyTypeface(getActivity(), view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("resource", resourceId);
    }
}
