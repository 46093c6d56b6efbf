/*
 * Collects a consignment's description, dimensions and phone number during the sell process, and
 * writes them into the consignment record inherited from SellProcessFragment. The factory methods
 * put the record, and optional customer details, into the fragment arguments. onCreateView binds
 * the views and prefills the email label and phone from those details. updateRecord parses the
 * three dimension fields to floats and converts them from inches to centimetres when the measure
 * switch is on, so the record always receives centimetres. validate reports the first missing
 * required field in a dialog, and setUserDetails works both before and after the view exists.
 */
package com.fentazo.auctions;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.ui.widget.DecimalEditText;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.Utils;

public class SellProcessDetailsFragment extends SellProcessFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static final String TAG = SellProcessDetailsFragment.class.getSimpleName();

	private static final String ARG_USER_DETAILS = TAG + ".userDetails";

	private TextView mTxtDescription;

	private TextView mTxtDimensions;

	private DecimalEditText mTxtDimensionWidth;

	private DecimalEditText mTxtDimensionHeight;

	private DecimalEditText mTxtDimensionDepth;

	private TextView mTxtPhoneNumber;

	private Switch mSwitchMeasure;

	private TextView mLblEmail;

	private CustomerDetailRecord mUserDetails;

	public static SellProcessDetailsFragment createInstance(ConsignmentRecordWrapper record) {
		SellProcessDetailsFragment fragment = new SellProcessDetailsFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_CONSIGNMENT_RECORD, record);

		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * userDetails is optional; when it is null, no key is written and onCreateView later reads
	 * null from the arguments.
	 */
	public static SellProcessDetailsFragment createInstance(ConsignmentRecordWrapper record, CustomerDetailRecord userDetails) {
		SellProcessDetailsFragment fragment = new SellProcessDetailsFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_CONSIGNMENT_RECORD, record);
		if (userDetails != null) {
			args.putParcelable(ARG_USER_DETAILS, userDetails);
		}

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "ConsignmentDetailsScreen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_sellprocess_details, container, false);

		// The null check keeps details already passed to setUserDetails before the view was
		// created from being replaced by the argument value.
		if (getArguments() != null && mUserDetails == null) {
			mUserDetails = getArguments().getParcelable(ARG_USER_DETAILS);
		}

		mTxtDescription = (TextView) root.findViewById(R.id.txtDescription);
		mTxtPhoneNumber = (TextView) root.findViewById(R.id.txtPhoneNumber);

		mLblEmail = (TextView) root.findViewById(R.id.lblEmail);

		mTxtDimensionWidth = (DecimalEditText) root.findViewById(R.id.txtDimensionWidth);
		mTxtDimensionHeight = (DecimalEditText) root.findViewById(R.id.txtDimensionHeight);
		mTxtDimensionDepth = (DecimalEditText) root.findViewById(R.id.txtDimensionDepth);
		mTxtDimensions = (TextView) root.findViewById(R.id.txtDimensions);

		//Set depth visible
		if (DefaultBuildRules.getInstance().isConsignmentDepthEnabled()) {
			root.findViewById(R.id.containerDepth).setVisibility(View.VISIBLE);
		}

		mSwitchMeasure = (Switch)root.findViewById(R.id.switchMeasure);

		// findViewById returns null when the inflated layout has no measure switch, so the
		// listener is only attached when the switch exists.
		if (mSwitchMeasure != null) {
			mSwitchMeasure.setOnCheckedChangeListener(this);
		}

		root.findViewById(R.id.btnNext).setOnClickListener(this);

		// When no details are known yet, the fields stay empty until setUserDetails supplies them.
		if (mUserDetails != null) {
			updatePrefilledFields();
		}

		return root;
	}

	@Override
	protected void updateRecord() {
		mConsignmentRecord.setDescription(mTxtDescription.getText().toString());

		String textWidth;

		if (mTxtDimensionWidth != null) {
			textWidth = mTxtDimensionWidth.getText().toString();
		} else {
			textWidth = "";
		}

		// The dimension stays null when its field is missing, empty or unparseable, so the record
		// receives null rather than zero for it.
		Float valWidth = null;
		if (textWidth.length() > 0) {
			try {
				valWidth = Float.valueOf(mTxtDimensionWidth.getText().toString());
			} catch (NumberFormatException nfe) {
				Log.w(TAG, "Error formatting width dimension: " + nfe.toString());
			}
		}

		String textHeight;
		if (mTxtDimensionHeight != null) {
			textHeight = mTxtDimensionHeight.getText().toString();
		} else {
			textHeight = "";
		}

		Float valHeight = null;
		if (textHeight.length() > 0) {
			try {
				valHeight = Float.valueOf(textHeight);
			} catch (NumberFormatException nfe) {
				Log.w(TAG, "Error formatting height dimension: " + nfe.toString());
			}
		}

		String textDepth;
		if (mTxtDimensionDepth != null) {
			textDepth = mTxtDimensionDepth.getText().toString();
		} else {
			textDepth = "";
		}

		Float valDepth = null;
		if (textDepth.length() > 0) {
			try {
				valDepth = Float.valueOf(textDepth);
			} catch (NumberFormatException nfe) {
				Log.w(TAG, "Error formatting depth dimension: " + nfe.toString());
			}
		}

		// With the switch checked, the entered values are taken as inches and converted here;
		// unparsed nulls are skipped.
		if (mSwitchMeasure != null && mSwitchMeasure.isChecked()) {
			if (valWidth != null) {
				valWidth = Utils.convertInchesToCentimetres(valWidth);
			}
			if (valHeight != null) {
				valHeight = Utils.convertInchesToCentimetres(valHeight);
			}
			if (valDepth != null) {
				valDepth = Utils.convertInchesToCentimetres(valDepth);
			}
		}

		mConsignmentRecord.setDimensions(valWidth, valHeight, valDepth);

		// When the free-text dimensions field exists and is non-empty, it is also stored through
		// the String overload, after the numeric dimensions.
		if (mTxtDimensions != null) {
			String dimensions = mTxtDimensions.getText().toString();
			if(dimensions.length() > 0) {
				mConsignmentRecord.setDimensions(dimensions);
			}
		}

		String phoneNumber = mTxtPhoneNumber.getText().toString();
		// An empty phone field is stored as null rather than as an empty string.
		if (TextUtils.isEmpty(phoneNumber)) {
			phoneNumber = null;
		}

		mConsignmentRecord.setPhoneNumber(phoneNumber);
	}

	@Override
	protected void updateUI(View root, ConsignmentRecordWrapper record) {
		// Only the description is restored from the record; the dimension and phone fields keep
		// whatever the views hold.
		if (record != null) {
			mTxtDescription.setText(mConsignmentRecord.getDescription());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnNext: {
				goToNextPage();
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		switch (compoundButton.getId()) {
			case R.id.switchMeasure: {
				if (isChecked) {
					mTxtDimensionWidth.setHint(R.string.sellprocess_dimension_units_in);
					mTxtDimensionHeight.setHint(R.string.sellprocess_dimension_units_in);
					mTxtDimensionDepth.setHint(R.string.sellprocess_dimension_units_in);
				} else {
					mTxtDimensionWidth.setHint(R.string.sellprocess_dimension_units_cm);
					mTxtDimensionHeight.setHint(R.string.sellprocess_dimension_units_cm);
					mTxtDimensionDepth.setHint(R.string.sellprocess_dimension_units_cm);
				}
				// After the hints change to the new unit, each field's text is replaced with the
				// text its widget returns for the new switch state, so existing numbers follow the
				// unit change.
				String textWidth = mTxtDimensionWidth.getConvertedDecimalValueAsFormattedText(isChecked);
				String textHeight = mTxtDimensionHeight.getConvertedDecimalValueAsFormattedText(isChecked);
				String textDepth = mTxtDimensionDepth.getConvertedDecimalValueAsFormattedText(isChecked);
				mTxtDimensionWidth.setText(textWidth);
				mTxtDimensionHeight.setText(textHeight);
				mTxtDimensionDepth.setText(textDepth);
				break;
			}
		}
	}

	/**
	 * If the view does not exist yet, the details are only kept in the field, and onCreateView
	 * applies them when it builds the view.
	 */
	public void setUserDetails(CustomerDetailRecord userDetails) {
		mUserDetails = userDetails;

		if (getView() != null) {
			updatePrefilledFields();
		}
	}

	/**
	 * Fields are checked in a fixed order: description, free-text dimensions, height, width, then
	 * depth only when depth is enabled. Fields absent from the layout are skipped, and only the
	 * first missing one is shown. Emptiness is the only test; unparseable numbers pass.
	 */
	public boolean validate() {
		String errorMessage = null;

		if (TextUtils.isEmpty(mTxtDescription.getText())) {
			errorMessage = getString(R.string.sellprocess_error_missing_description);
		} else if (mTxtDimensions != null && TextUtils.isEmpty(mTxtDimensions.getText())) {
			errorMessage = getString(R.string.sellproces_error_missing_dimensions);
		} else if (mTxtDimensionHeight != null && TextUtils.isEmpty(mTxtDimensionHeight.getText())) {
			errorMessage = getString(R.string.sellproces_error_missing_height);
		} else if (mTxtDimensionWidth != null && TextUtils.isEmpty(mTxtDimensionWidth.getText())) {
			errorMessage = getString(R.string.sellproces_error_missing_width);
		} else if(mTxtDimensionDepth != null &&
				DefaultBuildRules.getInstance().isConsignmentDepthEnabled() &&
				TextUtils.isEmpty(mTxtDimensionDepth.getText())
		) {
			errorMessage = getString(R.string.sellproces_error_missing_depth);
		}

		if (errorMessage != null) {
			new AlertDialog.Builder(getContext())
					.setTitle(R.string.error_title_unknown)
					.setMessage(errorMessage)
					.setNeutralButton(R.string.btnOK, null)
					.show();

			return false;
		}

		return true;
	}

	private void updatePrefilledFields() {
		if (mUserDetails != null) {
			String email = mUserDetails.getEmail();
			if (mLblEmail != null && email != null) {
				mLblEmail.setText(getResources().getString(R.string.sellprocess_email_hint, email));
			}

			String phoneNumber = mUserDetails.getPhoneNumber();
			// The phone number is only prefilled into an empty field, so a number the user has
			// already typed is never overwritten.
			if (mTxtPhoneNumber != null &&
					mTxtPhoneNumber.getText().length() == 0 &&
					phoneNumber != null) {

				mTxtPhoneNumber.setText(phoneNumber);
			}
		}
	}
}
