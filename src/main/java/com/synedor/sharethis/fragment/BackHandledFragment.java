/*
 * Base for fragments that register with their hosting activity for back-press handling. onCreate
 * requires the activity to implement BackHandlerInterface and keeps it, and every onStart passes
 * this fragment to that host as its selected back handler.
 */
package com.synedor.sharethis.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BackHandledFragment extends Fragment {

    public interface BackHandlerInterface {
        void setSelectedBackHandler(BackHandledFragment selectedFragment);
    }

    /**
     * Subclasses say here whether they act on a back press; FileExplorerFragment always answers
     * false.
     */
    public abstract boolean handlesBackPress();

    protected BackHandlerInterface backHandlerHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless getActivity() implements BackHandlerInterface, so backHandlerHost
        // is non-null once onCreate returns.
        if (!(getActivity() instanceof BackHandlerInterface)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            this.backHandlerHost = (BackHandlerInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on onCreate having already set backHandlerHost.
        this.backHandlerHost.setSelectedBackHandler(this);
    }

}
