/*
 * Lets an admin edit ad settings held in the Firebase Realtime Database: an "admob" node and a
 * "facebook" node, each with app id, interstitial id, banner id and interstitial timing, plus a
 * custom ad made of a click URL and an image uploaded to Firebase Storage. The network fields are
 * prefilled from values the hosting BaseActivity already holds, while the custom ad fields come
 * from a single read of the custom ads node when the view is built. One shared onClick handler
 * dispatches every button and checkbox and keeps at most one network enabled by writing its
 * boolean true and the other false. Views and listeners are bound only if isOnline() is true when
 * the view is created.
 */
package com.sk.hindicooking.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.sk.hindicooking.R;
import com.sk.hindicooking.base.BaseActivity;
import com.sk.hindicooking.base.BaseFragment;
import com.sk.hindicooking.utils.FirebaseUtils;

import java.util.Objects;

public class AdsManageFragment extends BaseFragment implements View.OnClickListener {

    private CheckBox checkBoxAdmob, checkBoxFacebook;
    private EditText edtAdmobInt, edtAdmobBan, edtFacebookInt, edtFacebookBan, edtAdmobAppId, edtFacebookAppId;
    private EditText edtAdmobTiming, edtFaceBookTiming;
    private Button btnAdsUpdate, btnCustomAdsUpdate;
    private static final String TAG = "AdsManageFragment";
    private BaseActivity baseActivity;
    /**
     * Request code for the image picker; onActivityResult accepts a result only when it carries
     * this code.
     */
    private static final int ADS_LOAD_IMAGE = 219;
    private EditText edtCustomAdsUrl;
    private ImageButton imgBtnCustomAds;
    private CheckBox checkBoxCustomAds;
    /**
     * Set only by a successful pick in onActivityResult and null until then, so the custom ad
     * update branches use it to tell whether a new image must be uploaded.
     */
    private Uri customAdsImgUri;
    /**
     * These three hold the stored custom ad values from the single read and stay null until it
     * returns, or for good if a child is absent; onClick uses their nullness to tell first
     * creation from an update.
     */
    private String customImgUrl;
    private String customAdsUrl;
    private Boolean customAdsBoolean;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity or this cast throws ClassCastException; initializeViews
        // later reads the prefilled ad values from it.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ads_manage, container, false);

        // When offline, no view is bound and no listener is set, so every view field stays null
        // and no click reaches onClick.
        if (isOnline()) {
            initializeCustomAdsViews(view);
            initializeViews(view);
        }

        return view;
    }

    private void initializeViews(View view) {
        checkBoxAdmob = view.findViewById(R.id.checkbox_admob);
        checkBoxFacebook = view.findViewById(R.id.checkbox_facebook);
        edtAdmobInt = view.findViewById(R.id.edt_admob_int);
        edtAdmobBan = view.findViewById(R.id.edt_admob_ban);
        edtFacebookInt = view.findViewById(R.id.edt_facebook_int);
        edtFacebookBan = view.findViewById(R.id.edt_facebook_ban);
        edtAdmobAppId = view.findViewById(R.id.edt_admob_app_id);
        edtFacebookAppId = view.findViewById(R.id.edt_facebook_app_id);
        edtAdmobTiming = view.findViewById(R.id.edt_admob_time);
        edtFaceBookTiming = view.findViewById(R.id.edt_facebook_time);
        btnAdsUpdate = view.findViewById(R.id.btn_ads_update);

        checkBoxAdmob.setOnClickListener(this);
        checkBoxFacebook.setOnClickListener(this);
        btnAdsUpdate.setOnClickListener(this);

        //set value in edit text which is coming from live database
        edtFacebookAppId.setText(baseActivity.facebookAppId);
        edtFacebookInt.setText(baseActivity.facebookInterstitialID);
        edtFacebookBan.setText(baseActivity.facebookBannerId);
        edtFaceBookTiming.setText(baseActivity.facebookIntTiming);

        edtAdmobAppId.setText(baseActivity.admobAppId);
        edtAdmobInt.setText(baseActivity.admobInterstitialID);
        edtAdmobBan.setText(baseActivity.admobBannerId);
        edtAdmobTiming.setText(baseActivity.admobIntTiming);

        // A box is checked only when both flags are non-null and exactly one is true. For example,
        // admob true and facebook false checks the admob box, while both true, or either null,
        // leaves both unchecked.
        if (baseActivity.admobBoolean != null && baseActivity.facebookBoolean != null
                && baseActivity.admobBoolean && !baseActivity.facebookBoolean) {
            checkBoxAdmob.setChecked(true);
        } else if (baseActivity.admobBoolean != null && baseActivity.facebookBoolean != null
                && baseActivity.facebookBoolean && !baseActivity.admobBoolean) {
            checkBoxFacebook.setChecked(true);
        } else {
            checkBoxAdmob.setChecked(false);
            checkBoxFacebook.setChecked(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_ads_update:
                if (isOnline()) {
                    // With both boxes unchecked, both flags go false, and neither branch below can
                    // run because each needs its box checked.
                    if (!checkBoxAdmob.isChecked()&&!checkBoxFacebook.isChecked()){
                        FirebaseUtils.getAdsRef("facebook").child("facebook_boolean").setValue(false);
                        FirebaseUtils.getAdsRef("admob").child("admob_boolean").setValue(false);
                        showToast("removed ads",Color.RED);
                    }
                    // The admob branch is tried first, and the facebook branch only when it fails.
                    // If the matching checkEdtFourValue call rejects the fields, nothing is
                    // written and no toast appears.
                    if (checkBoxAdmob.isChecked() && checkEdtFourValue(edtAdmobAppId, edtAdmobInt, edtAdmobBan, edtAdmobTiming)) {
                        FirebaseUtils.getAdsRef("admob").child("interstitial").setValue(edtAdmobInt.getText().toString().trim());
                        FirebaseUtils.getAdsRef("admob").child("banner").setValue(edtAdmobBan.getText().toString().trim());
                        FirebaseUtils.getAdsRef("admob").child("admob_int_timing").setValue(edtAdmobTiming.getText().toString().trim());
                        FirebaseUtils.getAdsRef("admob").child("admob_app_id").setValue(edtAdmobAppId.getText().toString().trim());
                        // Each setValue is a separate write, so the ids land one by one before the
                        // flag turns on, rather than in one atomic update.
                        FirebaseUtils.getAdsRef("admob").child("admob_boolean").setValue(true);
                        //when admob is added then set facebook boolean is false
                        FirebaseUtils.getAdsRef("facebook").child("facebook_boolean").setValue(false);
                        showToast("Admob ads are added", Color.GREEN);
                    } else if (checkBoxFacebook.isChecked() && checkEdtFourValue(edtFacebookAppId, edtFacebookInt, edtFacebookBan, edtFaceBookTiming)) {
                        //if user click fabcebook checkbox
                        FirebaseUtils.getAdsRef("facebook").child("interstitial").setValue(edtFacebookInt.getText().toString().trim());
                        FirebaseUtils.getAdsRef("facebook").child("banner").setValue(edtFacebookBan.getText().toString().trim());
                        FirebaseUtils.getAdsRef("facebook").child("facebook_int_timing").setValue(edtFaceBookTiming.getText().toString().trim());
                        FirebaseUtils.getAdsRef("facebook").child("facebook_app_id").setValue(edtFacebookAppId.getText().toString().trim());
                        FirebaseUtils.getAdsRef("facebook").child("facebook_boolean").setValue(true);
                        //if faceboook add then admob boolean vale is false
                        FirebaseUtils.getAdsRef("admob").child("admob_boolean").setValue(false);
                        showToast("Facebook ads are added", Color.GREEN);
                    }
                }
                break;
            case R.id.checkbox_admob:
                // The checkbox has already toggled when onClick runs, so this box is now checked.
                // If the other box was checked, the new tick is undone, keeping at most one
                // network selected.
                if (checkBoxFacebook.isChecked()) {
                    checkBoxAdmob.setChecked(false);
                    showToast("You can add only one type ads", Color.RED);
                }
                break;
            case R.id.checkbox_facebook:
                if (checkBoxAdmob.isChecked()) {
                    checkBoxFacebook.setChecked(false);
                    showToast("You can add only one type ads", Color.RED);
                }
                break;
            case R.id.img_btn_custom_ads:
                selectCustomAdsImage();
                break;
            case R.id.btn_custom_ads_update:
                // First creation: the box is ticked, checkEdtValue accepts the URL field and the
                // picked image, and no URL or image is stored yet. The upload then writes all
                // three children.
                if (checkBoxCustomAds.isChecked() && isOnline() && checkEdtValue(edtCustomAdsUrl, customAdsImgUri)
                        && customAdsUrl == null && customImgUrl == null) {
                    updateCustomAdsWithUri();
                } else if (isOnline() && !checkBoxCustomAds.isChecked() && customAdsBoolean != null) {
                    FirebaseUtils.getCustomAdsRef().child("custom_ads_boolean").setValue(false);
                    showToast("Ads removed", Color.RED);
                } else if (isOnline() && checkBoxCustomAds.isChecked() && customAdsBoolean != null && customAdsUrl != null && customImgUrl != null) {
                    FirebaseUtils.getCustomAdsRef().child("adsUrl").setValue(edtCustomAdsUrl.getText().toString().trim());
                    FirebaseUtils.getCustomAdsRef().child("custom_ads_boolean").setValue(true);
                    Toast.makeText(getContext(), "Updated", Toast.LENGTH_SHORT).show();

                    if (customAdsImgUri != null) {
                        showProgressDialog();
                        // requireNonNull throws if the picked URI has no last path segment. That
                        // segment also names the stored object, so two picks with the same last
                        // segment go to the same object.
                        FirebaseUtils.getImagesRef().child(Objects.requireNonNull(customAdsImgUri.getLastPathSegment())).putFile(customAdsImgUri).addOnSuccessListener(taskSnapshot -> {
                            // The value saved is a storage path, not a download URL, which
                            // getReference resolves in onDataChange on the next read.
                            String uri = "post_images/" + customAdsImgUri.getLastPathSegment();
                            FirebaseUtils.getCustomAdsRef().child("imgUrl").setValue(uri);
                            FirebaseUtils.getCustomAdsRef().child("custom_ads_boolean").setValue(true);
                            showToast("Custom ads updated", Color.GREEN);
                            dismissProgressDialog();
                        }).addOnFailureListener(e -> {
                            showToast("Upload Failed -> " + e, Color.RED);
                            dismissProgressDialog();
                        });
                    }
                }
                break;
        }
    }

    private void initializeCustomAdsViews(View view) {
        edtCustomAdsUrl = view.findViewById(R.id.edt_custom_adsUrl);
        imgBtnCustomAds = view.findViewById(R.id.img_btn_custom_ads);
        btnCustomAdsUpdate = view.findViewById(R.id.btn_custom_ads_update);
        checkBoxCustomAds = view.findViewById(R.id.checkbox_customAds);
        imgBtnCustomAds.setOnClickListener(this);
        btnCustomAdsUpdate.setOnClickListener(this);
        checkBoxCustomAds.setOnClickListener(this);

        // A one-time read, so later changes to the node don't refresh this form. onCancelled does
        // nothing, so on failure the three values stay null and the form stays empty.
        FirebaseUtils.getCustomAdsRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the node doesn't exist, nothing is filled in and all three values stay null,
                // so the update button can only reach the first-creation branch.
                if (snapshot.exists()) {
                    customAdsUrl = (String) snapshot.child("adsUrl").getValue();
                    customImgUrl = (String) snapshot.child("imgUrl").getValue();
                    customAdsBoolean = (Boolean) snapshot.child("custom_ads_boolean").getValue();

                    if (customAdsUrl != null) {
                        edtCustomAdsUrl.setText(customAdsUrl);
                    }

                    // A reply that arrives after the fragment is detached loads no image.
                    if (customImgUrl != null && getContext() != null) {
                        StorageReference imageRef = FirebaseStorage.getInstance().getReference(customImgUrl);
                        Log.w(TAG, "onDataChange: custom ads image url " + imageRef);
                        // FirebaseImageLoader lets Glide fetch the image straight from the
                        // StorageReference for the preview button.
                        Glide.with(getContext())
                                .using(new FirebaseImageLoader())
                                .load(imageRef)
                                .into(imgBtnCustomAds);
                    }

                    // A null flag is treated like false: the box stays unchecked.
                    if (customAdsBoolean != null && customAdsBoolean) {
                        checkBoxCustomAds.setChecked(true);
                    } else if (customAdsBoolean != null && !customAdsBoolean) {
                        checkBoxCustomAds.setChecked(false);
                    } else {
                        checkBoxCustomAds.setChecked(false);
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    private void selectCustomAdsImage() {
        // ACTION_PICK over external image content returns the chosen image's content URI to
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ADS_LOAD_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a null intent or another request code leaves customAdsImgUri as it
        // was.
        if (requestCode == ADS_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            customAdsImgUri = data.getData();
            Log.e(TAG, "onActivityResult: img uri is " + customAdsImgUri);
            try {
                // This only shows a preview, and nothing is uploaded until the update button is
                // pressed. Any exception Glide throws here is logged instead of crashing the
                // screen.
                Glide.with(getContext()).load(customAdsImgUri).into(imgBtnCustomAds);
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult: exception is " + e.getMessage());
            }
        }
    }

    /**
     * Runs only from the first-creation branch of onClick. All three database children are written
     * only inside the success callback, so a failed upload leaves the stored ad unchanged. The
     * progress dialog is dismissed whether the upload succeeds or fails.
     */
    private void updateCustomAdsWithUri() {
        showProgressDialog();
        FirebaseUtils.getImagesRef().child(Objects.requireNonNull(customAdsImgUri.getLastPathSegment())).putFile(customAdsImgUri).addOnSuccessListener(taskSnapshot -> {
            String uri = "post_images/" + customAdsImgUri.getLastPathSegment();
            FirebaseUtils.getCustomAdsRef().child("adsUrl").setValue(edtCustomAdsUrl.getText().toString().trim());
            FirebaseUtils.getCustomAdsRef().child("imgUrl").setValue(uri);
            FirebaseUtils.getCustomAdsRef().child("custom_ads_boolean").setValue(true);
            showToast("Custom ads updated", Color.GREEN);
            dismissProgressDialog();
        }).addOnFailureListener(e -> {
            showToast("Upload Failed -> " + e, Color.RED);
            dismissProgressDialog();
        });
    }
}
