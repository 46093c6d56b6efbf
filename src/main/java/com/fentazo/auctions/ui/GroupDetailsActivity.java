package com.fentazo.auctions.ui;

import android.os.Bundle;

import com.fentazo.auctions.GroupDetailsFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;

/**
 * Shows an either/or group (ARG_GROUP) with the lot that led here (ARG_LOT). Leaving it returns
 * RESULT_OK, so the caller refreshes.
 */
public class GroupDetailsActivity extends ToolbarActivity implements GroupDetailsFragment.Callbacks {

    public static final String ARG_GROUP = "com.fentazo.auctions.ui.selectedGroupEntry";
    public static final String ARG_LOT = "com.fentazo.auctions.ui.auctionLotSummaryEntry";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupEntry group = getIntent().getParcelableExtra(ARG_GROUP);
        setTitle(group.getName());
        if (savedInstanceState == null) {
            onReplaceFragment(GroupDetailsFragment.newInstance(group, getIntent().getParcelableExtra(ARG_LOT)), false);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_group_details;
    }

    @Override
    public void onSaveChangesButtonClick(Group group) {
        close();
    }

    @Override
    public void onDeleteGroupButtonClick(Group group) {
        close();
    }

    @Override
    public void onCancelButtonClick(Group group) {
        close();
    }

    @Override
    public void onContinueShoppingClick() {
        close();
    }

    private void close() {
        setResult(RESULT_OK);
        finish();
    }
}
