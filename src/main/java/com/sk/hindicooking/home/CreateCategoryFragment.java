/*
 * Form that takes a gallery image and a title and creates a new home category from them. The image
 * button starts a gallery pick, and onActivityResult shows the result as a preview and keeps it in
 * selectedImageUri. The create button, only while online, calls CreateNewCatFirebase. That method
 * decodes the picked image, re-encodes it as JPEG at quality 25 and uploads the bytes to storage.
 * Only after the upload succeeds does it write a Category record under Home/<catId> and reset the
 * form.
 */
package com.sk.hindicooking.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.sk.hindicooking.R;
import com.sk.hindicooking.base.BaseFragment;
import com.sk.hindicooking.model.Category;
import com.sk.hindicooking.utils.FirebaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

public class CreateCategoryFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "CreateCategoryFragment";
    private EditText edtCreateCat;
    private ImageButton imgBtnCreateCat;
    /**
     * Request code that onActivityResult matches to recognize the gallery result.
     */
    private static final int RESULT_LOAD_IMAGE = 12;
    /**
     * Set by the gallery result, read both for the upload name and for the stored image path, and
     * cleared after a successful create.
     */
    private Uri selectedImageUri;

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: ");
    }

    public CreateCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_create_category, container, false);
        initializeViews(rootView);
        return rootView;
    }

    /**
     * The image button and the create button both route through this fragment's onClick.
     */
    private void initializeViews(View view) {

        edtCreateCat = view.findViewById(R.id.edt_create_cat);
        imgBtnCreateCat = view.findViewById(R.id.img_btn_create_cat);
        Button createNewCat = view.findViewById(R.id.btn_create_new);

        imgBtnCreateCat.setOnClickListener(this);
        createNewCat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_create_cat:
                getImage();
                break;
            case R.id.btn_create_new:
                if (isOnline()) {
                    CreateNewCatFirebase();
                }
                break;

        }
    }

    /**
     * ACTION_PICK over external images; the chosen image comes back to onActivityResult under
     * RESULT_LOAD_IMAGE.
     */
    private void getImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_LOAD_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results leave the earlier selection unchanged.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            selectedImageUri = data.getData();
            Log.e(TAG, "onActivityResult: img uri is " + selectedImageUri);
            // A failed preview is only logged; the URI is still kept and used for the upload.
            try {
                Glide.with(getContext()).load(selectedImageUri).into(imgBtnCreateCat);
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult: exception is " + e.getMessage());
            }

        }
    }

    private void CreateNewCatFirebase() {
        // Nothing happens unless checkEdtValue passes and an image has been picked.
        if (checkEdtValue(edtCreateCat, selectedImageUri)) {
            if (selectedImageUri != null) {
                showProgressDialog();
                // The storage object is named after the URI's last path segment, so two picks with
                // the same segment write to the same object.
                final StorageReference ref = FirebaseUtils.getImagesRef().child(Objects.requireNonNull(selectedImageUri.getLastPathSegment()));
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(Objects.requireNonNull(getActivity()).getContentResolver(), selectedImageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Upload Failed -> " + e, Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                    return;
                }

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 25 gives up image detail for a much smaller upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 25, byteArrayOutputStream);
                ref.putBytes(byteArrayOutputStream.toByteArray()).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Toast.makeText(getContext(), "Upload successful", Toast.LENGTH_LONG).show();
                        Category category = new Category();
                        // The same value serves as the record's catId and its database key, so a
                        // category can be found again from its own id.
                        String catId = FirebaseUtils.getUid();
                        String editValue = edtCreateCat.getText().toString().trim();
                        // The saved image path is "post_images/" followed by the same segment that
                        // named the upload.
                        String postImgUrl = "post_images/" + selectedImageUri.getLastPathSegment();
                        category.setCatId(catId);
                        category.setCatTitle(editValue);
                        category.setCatImgUrl(postImgUrl);
                        // setValue replaces whatever was already stored at Home/<catId>.
                        FirebaseUtils.getPostRef("Home").child(catId).setValue(category);
                        showToast("Upload Successful",Color.GREEN);
                        dismissProgressDialog();
                        // Resets the preview to the attach icon and clears the title, ready for
                        // the next entry.
                        imgBtnCreateCat.setImageURI(null);
                        imgBtnCreateCat.setImageResource(R.drawable.attach);
                        edtCreateCat.setText("");
                        // The next category needs a new pick.
                        selectedImageUri = null;
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the form and selectedImageUri are kept, so the user can press
                        // create again.
                        Toast.makeText(getContext(), "Upload Failed -> " + e, Toast.LENGTH_LONG).show();
                        dismissProgressDialog();
                    }
                });
            }

        }

    }
}
