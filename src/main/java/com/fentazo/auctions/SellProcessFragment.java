/*
 * onCreate reads the consignment record from the arguments, and onActivityCreated hands it to the
 * step's updateUI together with the root view. The options menu shows the record's image count. A
 * photo picked through the menu is copied into the cache dir and stored in the record's next slot,
 * and the menu is then rebuilt. goToNextPage runs validate, then updateRecord, then the host
 * callback, in that order. The host activity must implement Callbacks, and the arguments must
 * carry the record before onCreate.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the sell-an-item steps, each working on the consignment record from its arguments. The
 * menu adds a photo picked on the device to the record; Next checks the step, copies the form into
 * the record and hands the record to the host's Callbacks.
 */
public abstract class SellProcessFragment extends BaseFragment {

    private static final String TAG = SellProcessFragment.class.getSimpleName();

    protected static final String ARG_CONSIGNMENT_RECORD = "consignment_record";

    /**
     * Request code that ties the picker's result back to this fragment in onActivityResult.
     */
    private static final int REQUEST_PHOTO = 160;

    protected ConsignmentRecordWrapper mConsignmentRecord;

    private Callbacks mCallbacks;

    /**
     * Copies the step's form into mConsignmentRecord; goToNextPage calls it only after validate
     * returned true.
     */
    protected abstract void updateRecord();

    /**
     * Fills the step's views from the record; called from onActivityCreated with the fragment's
     * root view.
     */
    protected abstract void updateUI(View root, ConsignmentRecordWrapper record);

    /** False (having told the user why) when the step is not complete. */
    public abstract boolean validate();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host does not implement Callbacks, so
        // hosting this step in another activity fails at attach.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu and the photo code read this field directly, so the arguments must carry the
        // record under ARG_CONSIGNMENT_RECORD.
        mConsignmentRecord = getArguments().getParcelable(ARG_CONSIGNMENT_RECORD);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() returns the step's layout here.
        updateUI(getView(), mConsignmentRecord);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sell_process, menu);
        // The title takes the current image count; supportInvalidateOptionsMenu after a photo is
        // added makes this run again with the new count.
        menu.findItem(R.id.menu_add_photo).setTitle(getString(R.string.sellprocess_add_photo, mConsignmentRecord.numOfImages()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_photo) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The picked photo is copied into a file of the app, which goes into the next slot. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without an Intent are ignored.
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            // The slot is the current count, so with 2 images already in the record the new photo
            // goes to slot 2.
            int slot = mConsignmentRecord.numOfImages();
            // The name joins the current time in milliseconds and the slot, giving
            // consignment_<millis>_2.jpg for slot 2, in the app's cache dir.
            File file = new File(getActivity().getCacheDir(), "consignment_" + System.currentTimeMillis() + "_" + slot + ".jpg");
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // Copies in chunks of up to 8192 bytes while read returns a positive count.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                // The file enters the record only after the whole copy succeeded; on an
                // IOException the record keeps its images and the user sees a toast.
                mConsignmentRecord.putImage(slot, file);
                // Rebuilds the menu so the add-photo title shows the new count.
                getActivity().supportInvalidateOptionsMenu();
            } catch (IOException e) {
                LogUtil.LOGE(TAG, e, "Failed to copy the photo");
                showToast(R.string.sellprocess_photo_failed);
            }
        }
    }

    protected void goToNextPage() {
        // When validate fails, nothing is written to the record and nothing is sent to the host.
        if (validate()) {
            updateRecord();
            mCallbacks.onSellProcessNextClick(mConsignmentRecord);
        }
    }

    public interface Callbacks {
        void onSellProcessNextClick(ConsignmentRecordWrapper record);
    }
}
