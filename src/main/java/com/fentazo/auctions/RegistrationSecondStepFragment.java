package com.fentazo.auctions;

import android.view.View;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.util.BaseFragment;

/**
 * Base of the second registration step (name and shipping address). The host implements
 * UserRegistrationCallback.
 */
public abstract class RegistrationSecondStepFragment extends BaseFragment implements View.OnClickListener {

    public static RegistrationSecondStepFragment createInstance(AddressEntry entry) {
        return RegistrationSecondStepFragmentDefaultImpl.newInstance(entry);
    }
}
