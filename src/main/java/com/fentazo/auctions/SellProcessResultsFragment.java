/*
 * Shows the summary of a submitted consignment: its dimensions, its description and a grid of its
 * images, plus a Finish button that returns to HomeActivity. The record comes from the arguments
 * set by newInstance and is read in onCreate. The views are bound in onActivityCreated. The grid
 * is configured only after its first layout pass, because the column width is derived from the
 * grid's measured width.
 */
package com.fentazo.auctions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.TextView;

import com.fentazo.auctions.adapter.SellProcessResultImagesAdapter;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SellProcessResultsFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = SellProcessResultsFragment.class.getSimpleName();

	public static final String ARG_CONSIGNMENT_INFO = "consignment_info";

	private ConsignmentRecordWrapper mConsignmentRecord;

	public static SellProcessResultsFragment newInstance(ConsignmentRecordWrapper consignmentRecord) {
		SellProcessResultsFragment resultsFragment = new SellProcessResultsFragment();

		Bundle arg = new Bundle();
		arg.putParcelable(ARG_CONSIGNMENT_INFO, consignmentRecord);

		resultsFragment.setArguments(arg);

		return resultsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This assumes the fragment was built through newInstance; without arguments,
		// getArguments() returns null here.
		if (mConsignmentRecord == null) {
			mConsignmentRecord = getArguments().getParcelable(ARG_CONSIGNMENT_INFO);
		}
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "ConsignmentResultsScreen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sellprocess_results, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		findViewById(R.id.btnFinish).setOnClickListener(this);

		TextView txtDimension = (TextView) findViewById(R.id.txtDimension);
		// Width and height give a formatted text first, but a non-null free-text dimensions value
		// is set afterwards and replaces it.
		if (mConsignmentRecord.getDimensionWidth() != null & mConsignmentRecord.getDimensionHeight() != null) {
			txtDimension.setText(getDimension());
		}
		if (mConsignmentRecord.getDimensions() != null) {
			txtDimension.setText(getDimensions());
		}

		TextView txtDescription = (TextView) findViewById(R.id.txtDescription);

		txtDescription.setText(mConsignmentRecord.getDescription());

		prepareGridView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnFinish: {
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing HomeActivity
				// in the task instead of stacking a new copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
		}
	}

	private void prepareGridView() {
		final GridView gridView = (GridView) findViewById(R.id.gridImages);

		// The grid has no width until it is laid out, so the setup waits for the first layout and
		// then removes its own listener so that it runs only once.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				removeOnGlobalLayoutListener(gridView, this);
				int columnCount = getResources().getInteger(R.integer.sellprocess_images_column_count);
				int gridColumnWidth = calculateGalleryColumnWidth(gridView.getWidth(), columnCount);
				gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
				gridView.setNumColumns(columnCount);
				gridView.setColumnWidth(gridColumnWidth);
				gridView.setAdapter(createImageGalleryAdapter(gridColumnWidth));
			}
		});
	}

	private SellProcessResultImagesAdapter createImageGalleryAdapter(int columnSize) {
		// The image files are the keys of the record's image map; the grid order follows that
		// map's key iteration order.
		List<File> pictures = new ArrayList<>(mConsignmentRecord.getImages().keySet());
		return new SellProcessResultImagesAdapter(getActivity(), pictures, columnSize);
	}

	/**
	 * The gaps between columns are subtracted before dividing. For example, a width of 1000 px
	 * with 3 columns and 16 px spacing gives (1000 - 32) / 3 = 322 px, with the integer division
	 * dropping the remainder.
	 */
	private int calculateGalleryColumnWidth(int galleryWidth, int columnCount) {
		int spacing = (columnCount - 1) * getResources().getDimensionPixelSize(R.dimen.element_spacing_normal);
		return (galleryWidth - spacing) / columnCount;
	}

	/**
	 * Width 10 and height 20 give "10 cm x 20 cm". A non-empty depth of 5 extends this to "10 cm x
	 * 20 cm x 5 cm".
	 */
	private String getDimension() {
		String dimension = String.format("%s cm x %s cm",
				mConsignmentRecord.getDimensionWidth(),
				mConsignmentRecord.getDimensionHeight());

		if(!TextUtils.isEmpty(mConsignmentRecord.getDimensionDepth())) {
			dimension = String.format("%s x %s cm", dimension, mConsignmentRecord.getDimensionDepth());
		}

		return dimension;
	}

	private String getDimensions() {
		return mConsignmentRecord.getDimensions();
	}

	private void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
		ViewTreeObserver obs = v.getViewTreeObserver();
		// removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older releases only offer
		// the older removeGlobalOnLayoutListener name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			obs.removeOnGlobalLayoutListener(listener);
		} else {
			obs.removeGlobalOnLayoutListener(listener);
		}
	}
}
