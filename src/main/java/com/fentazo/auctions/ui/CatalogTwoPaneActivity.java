package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.view.Menu;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.ui.widget.headerlistview.HeaderFragmentManager;

/**
 * Catalog of one auction's lots from ARG_LOTS_URL, titled ARG_TITLE. ARG_LOTS_MODE is the list
 * mode; MODE_HEADER also puts the auction (ARG_AUCTION) as a header over the list.
 */
public class CatalogTwoPaneActivity extends CatalogBaseActivity {

    public static final String ARG_TITLE = "title";
    public static final String ARG_LOTS_MODE = "lotsMode";
    public static final String ARG_LOTS_TYPE = "lotsType";
    public static final String ARG_LOTS_URL = "lotsUrl";
    public static final String ARG_AUCTION = "auction";
    private static final int MODE_HEADER = 200;

    public enum LotsType {
        PAST;

        public int getValue() {
            return ordinal();
        }
    }

    private HeaderFragmentManager mHeaderFragmentManager;

    @Override
    protected int getContentView() {
        return R.layout.activity_catalog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        mAuction = extras.getParcelable(ARG_AUCTION);
        setTitle(extras.getString(ARG_TITLE));
        setMenuDrawerEnabled(false);
        if (savedInstanceState == null) {
            int mode = extras.getInt(ARG_LOTS_MODE);
            boolean isUpcoming = extras.getInt(ARG_LOTS_TYPE) != LotsType.PAST.getValue();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentLotQuery,
                    LotQueryFragment.createInstance(extras.getString(ARG_LOTS_URL), mode, isUpcoming)).commit();
            if (mode == MODE_HEADER) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_header,
                        ClassicAuctionInfoFragment.createInstance(mAuction)).commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mHeaderFragmentManager == null && getIntent().getIntExtra(ARG_LOTS_MODE, 0) == MODE_HEADER) {
            getSupportFragmentManager().executePendingTransactions();
            mHeaderFragmentManager = new HeaderFragmentManager();
            mHeaderFragmentManager.init(this, getSupportFragmentManager().findFragmentById(R.id.fragment_header),
                    getLotQueryFragment(), R.id.fragment_header);
        }
    }

    @Override
    protected boolean createCatalogOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.auction_lots_menu, menu);
        return true;
    }
}
