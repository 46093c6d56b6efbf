/*
 * Detail form of a lot record that adds descriptive fields such as images, provenance, categories,
 * location and tasting notes to the summary, each exposed through a plain getter. It refuses the
 * truncated description, which only summary records carry. Its detail text is built from the
 * inherited full description.
 */
package com.fentazo.auctions.svc.node;

import android.text.TextUtils;

import java.util.ArrayList;

public class AuctionLotDetailEntry extends AuctionLotSummaryEntry{
	protected LotImageRecord[] images;
	protected String printer;
	protected String condition;
	protected String medium;
	protected String signature;
	protected String provenance;
	protected String exhibited;
	protected String literature;
	protected ArrayList<CategorySummaryEntry> categories;
	protected String lot_location;
	protected String tasting_notes;
	protected String changelog;

	@Override
	public String getTruncatedDescription() {
		// Always throws, so code holding a detail record must use getDetails or getDescription
		// instead.
		throw new UnsupportedOperationException("Detail record doesn't hold the truncated description");
	}

    public String getDetails() {
        // Yields the description, or an empty string when it is null or empty, so callers never
        // receive null.
        StringBuilder detailBuilder = new StringBuilder();
        if(!TextUtils.isEmpty(description))
           detailBuilder.append(description);
        return detailBuilder.toString();
    }

public LotImageRecord[] getImages() {
		return images;
	}
	public String getPrinter() {
		return printer;
	}
	public String getCondition() {
		return condition;
	}
	public String getMedium() {
		return medium;
	}
	public String getSignature() {
		return signature;
	}
	public String getProvenance() {
		return provenance;
	}
	public String getExhibited() {
		return exhibited;
	}
	public String getLiterature() {
		return literature;
	}
	public ArrayList<CategorySummaryEntry> getCategories() {
		return categories;
	}
	
	public String getWatchUrl() {
		return watch_url;
	}

	public String getDesignation() {
		return designation;
	}

	public String getLotLocation() {
		return lot_location;
	}

	public String getTastingNotes() {
		return tasting_notes;
	}

	public String getChangelog() {
		return changelog;
	}

}
