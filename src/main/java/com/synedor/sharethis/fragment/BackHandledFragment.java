package com.synedor.sharethis.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BackHandledFragment extends Fragment {

    public interface BackHandlerInterface {
        void setSelectedBackHandler(BackHandledFragment selectedFragment);
    }

    public abstract boolean handlesBackPress();

    protected BackHandlerInterface backHandlerHost;

    @Override
    public void E0(Bundle savedInstanceState) {
        super.E0(savedInstanceState);
        // Throws ClassCastException unless x() implements BackHandlerInterface, so backHandlerHost
        // is non-null once E0 returns.
        if (!(x() instanceof BackHandlerInterface)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            this.backHandlerHost = (BackHandlerInterface) x();
        }
    }

    @Override
    public void b1() {
        super.b1();
        // Relies on E0 having already set backHandlerHost.
        this.backHandlerHost.setSelectedBackHandler(this);
    }

}
