package com.fentazo.auctions.util;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.LiveSalesActivity;

/** The live room on a tablet (landscape, the timeline has the watched lots button): lot lists start as a grid. */
public class LiveSalesTabletPresenter extends LiveSalesPhonePresenter {

    public LiveSalesTabletPresenter(LiveSalesActivity liveSalesActivity, AuctionSummaryEntry auction) {
        super(liveSalesActivity, auction);
    }

    @Override
    public void init() {
        mMode = R.id.menu_grid_mode;
        super.init();
    }
}
