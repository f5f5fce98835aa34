/*
 * Each welcome page is built from its index and shows that entry of the welcome_steps array. The
 * index is kept in the fragment's arguments so it survives recreation.
 */
package com.dravenix.app.dravenix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of the welcome pager. Only the last page holds the continue button.
 */
public class WelcomeStepFragment extends Fragment {

    public static WelcomeStepFragment newInstance(int pos) {
        WelcomeStepFragment fragment = new WelcomeStepFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pos = getArguments().getInt("pos");
        String[] steps = getResources().getStringArray(R.array.welcome_steps);
        // With three steps, pos 2 gets the last-page layout and 0 and 1 get the plain one. A pos
        // outside the array throws.
        View view = inflater.inflate(pos == steps.length - 1 ? R.layout.fragment_welcome_last : R.layout.fragment_welcome_step, container, false);
        ((TextView) view.findViewById(R.id.welcome_text)).setText(steps[pos]);
        return view;
    }
}
