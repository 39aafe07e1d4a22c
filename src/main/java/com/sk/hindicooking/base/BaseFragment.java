package com.sk.hindicooking.base;

import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Base for the app's forms and lists. The helpers act for the hosting activity, which must be a
 * BaseActivity, and the field checks tell the user what is missing so that nothing is written.
 */
public class BaseFragment extends Fragment {

    private BaseActivity host() {
        return (BaseActivity) requireActivity();
    }

    public boolean isOnline() {
        return host().isOnline();
    }

    public void showToast(String message, int color) {
        host().showToast(message, color);
    }

    public void showProgressDialog() {
        host().showProgressDialog();
    }

    public void dismissProgressDialog() {
        host().dismissProgressDialog();
    }

    /**
     * Returns true when the field has text and an image was picked. Otherwise the empty field
     * shows an error, a missing image gets a toast, and it returns false.
     */
    public boolean checkEdtValue(EditText edt, Uri imageUri) {
        boolean filled = checkFilled(edt);
        if (imageUri == null) {
            showToast("Please select an image", Color.RED);
            return false;
        }
        return filled;
    }

    public boolean checkEdtThreeValue(EditText first, EditText second, EditText third) {
        return checkFilled(first, second, third);
    }

    public boolean checkEdtFourValue(EditText first, EditText second, EditText third, EditText fourth) {
        return checkFilled(first, second, third, fourth);
    }

    /**
     * Marks every empty field (spaces alone count as empty) with an error, and returns true only
     * when none is empty.
     */
    private boolean checkFilled(EditText... fields) {
        boolean filled = true;
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError("Required");
                filled = false;
            }
        }
        return filled;
    }
}
