/*
 * Lets the user toggle any combination of four bottle sizes, inflated from the view_bottle_size
 * layout. Each click moves one size in or out of mSelectedBottles, swaps that size's image between
 * its default and selected drawable, and sets its layout's selected state to match. BottleType
 * converts each size to a string key and back, and clear resets both the images and the list.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentazo.auctions.R;

import java.util.ArrayList;
import java.util.List;

public class BottleSizeView extends LinearLayout implements View.OnClickListener {
	/**
	 * Every key returned by toString is accepted by getValue, so a round trip gives back the same
	 * constant.
	 */
	public static enum BottleType {
		SMALL, NORMAL, MAGNUM, BIGGEST;
		
		@Override
		public String toString() {
			switch (this){
			case BIGGEST:
				return "magnum_plus";
			case MAGNUM:
				return "magnum";
			case NORMAL:
				return "bottle";
			case SMALL:
				return "less_than_bottle";
			}
			return null;
		}
		
		/**
		 * Maps a key back to a size; null or any unrecognized string falls back to SMALL instead
		 * of failing.
		 */
		public static BottleType getValue(String value) {
			if("less_than_bottle".equals(value))
				return BottleType.SMALL;
			else if("bottle".equals(value))
				return BottleType.NORMAL;
			else if("magnum".equals(value))
				return BottleType.MAGNUM;
			else if("magnum_plus".equals(value))
				return BottleType.BIGGEST;
			
			return BottleType.SMALL;
		}
	};

	/** layout of small bottle */
	private View mLayoutSmall;
	/** layout of normal bottle */
	private View mLayoutNormal;
	/** layout of magnum bottle */
	private View mLayoutMagnum;
	/** layout of biggest bottle */
	private View mLayoutBiggest;

	/** image of small bottle */
	private ImageView mBottleSmallImageView;
	/** image of normal bottle */
	private ImageView mBottleNormalImageView;
	/** image of magnum bottle */
	private ImageView mBottleMagnumImageView;
	/** image of biggest bottle */
	private ImageView mBottleBiggestImageView;
	
	/** list of selected bottles */
	private List<BottleType> mSelectedBottles = new ArrayList<BottleType>();

	// ===========================================================
	// Constructors
	// ===========================================================

	public BottleSizeView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public BottleSizeView(final Context context) {
		this(context, null);
	}

	public BottleSizeView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	
	/**
	 * The clicked layout id picks the size to toggle. Ids other than the four layouts leave
	 * isSelected false and change nothing.
	 */
	@Override
	public void onClick(final View v) {
		boolean isSelected = false;
		switch (v.getId()) {
		case R.id.layoutSmall:
			isSelected = selectBottle(BottleType.SMALL);
			break;

		case R.id.layoutNormal:
			isSelected = selectBottle(BottleType.NORMAL);
			break;

		case R.id.layoutMagnum:
			isSelected = selectBottle(BottleType.MAGNUM);
			break;

		case R.id.layoutBiggest:
			isSelected = selectBottle(BottleType.BIGGEST);
			break;
		}
		
		// When the size was just added, the id-based overload applies the selected image and state
		// to the clicked layout. A removal has already been shown by selectBottle(BottleType).
		if(isSelected)
			selectBottle(v.getId());
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/**
	 * get list of selected bottles
	 * 
	 * @return list of selected bottles
	 */
	public List<BottleType> getSelectedBottles() {
		// Returns the live list, so any changes made by the caller skip the image updates.
		return mSelectedBottles;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * clear selected bottles in case some has been highlighted before
	 */
	public void clear() {
		// The images, the selected flags and the list of selected types are reset.
		clearBottles();
		mSelectedBottles.clear();
	}

	/**
	 * initialize the view
	 */
	private void initView() {
		// Inflates straight into this layout. Every id looked up below must exist in that layout,
		// or the setOnClickListener calls fail on null.
		inflate(getContext(), R.layout.view_bottle_size, this);

		mBottleSmallImageView = (ImageView) findViewById(R.id.imgSmall);
		mBottleNormalImageView = (ImageView) findViewById(R.id.imgNormal);
		mBottleMagnumImageView = (ImageView) findViewById(R.id.imgMagnum);
		mBottleBiggestImageView = (ImageView) findViewById(R.id.imgBiggest);

		mLayoutSmall = findViewById(R.id.layoutSmall);
		mLayoutSmall.setOnClickListener(this);

		mLayoutNormal = findViewById(R.id.layoutNormal);
		mLayoutNormal.setOnClickListener(this);

		mLayoutMagnum = findViewById(R.id.layoutMagnum);
		mLayoutMagnum.setOnClickListener(this);

		mLayoutBiggest = findViewById(R.id.layoutBiggest);
		mLayoutBiggest.setOnClickListener(this);
	}

	/**
	 * set the bottles to its default state
	 */
	private void clearBottles() {
		// Resets all four cells at once, whereas unselectBottleByType resets only one.
		Resources res = getResources();
		mBottleSmallImageView.setImageDrawable(res
				.getDrawable(R.drawable.ic_bottle_small_default));
		mBottleNormalImageView.setImageDrawable(res
				.getDrawable(R.drawable.ic_bottle_medium_default));
		mBottleMagnumImageView.setImageDrawable(res
				.getDrawable(R.drawable.ic_bottle_large_default));
		mBottleBiggestImageView.setImageDrawable(res
				.getDrawable(R.drawable.ic_bottle_magnum_default));

		mLayoutSmall.setSelected(false);
		mLayoutNormal.setSelected(false);
		mLayoutMagnum.setSelected(false);
		mLayoutBiggest.setSelected(false);
	}
	
	/**
	 * Toggles one size: a size already in the list is removed and shown as default, otherwise it
	 * is added and shown as selected. It returns true only when the size was added. Example: SMALL
	 * on an empty list returns true, and a second SMALL returns false and leaves the list empty.
	 * Because every call toggles, the list never holds the same size twice.
	 */
	public boolean selectBottle(BottleType bottle) {
		boolean isSelected = false;
		boolean isContaining = false;
		for (BottleType type : mSelectedBottles) {
			if(type == bottle)
				isContaining = true;
		}
		
		if(isContaining) {
			mSelectedBottles.remove(bottle);
			unselectBottleByType(bottle);
		} else {
			mSelectedBottles.add(bottle);
			selectBottleByType(bottle);
			isSelected = true;
		}
		
		return isSelected;
	}
	
	/**
	 * select the bottle belonging to the given view
	 * 
	 * @param id
	 *            id of the bottle layout which should be selected
	 */
	private void selectBottle(int id) {
		// Applies the same drawables and states as selectBottleByType, keyed by layout id instead
		// of type; any other id does nothing.
		Resources res = getResources();
		switch (id) {
		case R.id.layoutSmall:
			mBottleSmallImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_small_selected));
			mLayoutSmall.setSelected(true);
			break;

		case R.id.layoutNormal:
			mBottleNormalImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_medium_selected));
			mLayoutNormal.setSelected(true);
			break;

		case R.id.layoutMagnum:
			mBottleMagnumImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_large_selected));
			mLayoutMagnum.setSelected(true);
			break;

		case R.id.layoutBiggest:
			mBottleBiggestImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_magnum_selected));
			mLayoutBiggest.setSelected(true);
			break;
		}
	}
	
	/**
	 * Sets the selected drawable for the given size and marks its layout as selected.
	 */
	private void selectBottleByType(BottleType bottle) {
		Resources res = getResources();
		switch (bottle) {
		case SMALL:
			mBottleSmallImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_small_selected));
			mLayoutSmall.setSelected(true);
			break;

		case NORMAL:
			mBottleNormalImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_medium_selected));
			mLayoutNormal.setSelected(true);
			break;

		case MAGNUM:
			mBottleMagnumImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_large_selected));
			mLayoutMagnum.setSelected(true);
			break;

		case BIGGEST:
			mBottleBiggestImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_magnum_selected));
			mLayoutBiggest.setSelected(true);
			break;
		}
	}
	
	/**
	 * Reverses selectBottleByType for one size, restoring its default drawable and unselected
	 * state.
	 */
	private void unselectBottleByType(BottleType bottle) {
		Resources res = getResources();
		switch (bottle) {
		case SMALL:
			mBottleSmallImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_small_default));
			mLayoutSmall.setSelected(false);
			break;

		case NORMAL:
			mBottleNormalImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_medium_default));
			mLayoutNormal.setSelected(false);
			break;

		case MAGNUM:
			mBottleMagnumImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_large_default));
			mLayoutMagnum.setSelected(false);
			break;

		case BIGGEST:
			mBottleBiggestImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_magnum_default));
			mLayoutBiggest.setSelected(false);
			break;
		}
	}
}
