/*
 * Lets a user add a post to one category by picking an image, typing a title, a description and a
 * video URL, and sending. The category comes from the "cat bundle" argument, and the views are
 * wired only if the device is online when the view is made. On send, the image is uploaded to
 * Storage first. Only after that upload succeeds is a Post written under the category's Category
 * child and the form cleared. On failure, a toast shows the error and the form is kept.
 */
package com.sk.hindicooking.home;

import android.app.Activity;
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
import com.sk.hindicooking.model.Post;
import com.sk.hindicooking.utils.FirebaseUtils;

import java.util.Objects;

public class SendDescFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SendDescFragment";
    /**
     * Request code matched in onActivityResult to recognise the image pick.
     */
    private static final int RESULT_POST_IMAGE = 12;

    EditText edtPostSendTitle, edtPostSendDesc, edtPostSendUrl;
    ImageButton imgBtnPostSend;
    Button btnPostSend;
    private Uri selectedPostImageUri;
    private Bundle args;
    /**
     * onSuccess reads this category's title and catId, so the fragment expects the argument to be
     * present.
     */
    private Category mCategory;


    public SendDescFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_send_desc, container, false);

        //checking for bundle
        args = getArguments();
        if (args != null && args.containsKey("cat bundle")) {
            mCategory = (Category) args.getSerializable("cat bundle");
        }


        // Being offline at creation leaves the buttons without listeners, so nothing can be picked
        // or sent.
        if (isOnline()) {

            //initializing the views
            initialize(view);
        }
        return view;
    }

    private void initialize(View view) {
        edtPostSendTitle = view.findViewById(R.id.edt_post_send_title);
        edtPostSendDesc = view.findViewById(R.id.edt_post_send_desc);
        edtPostSendUrl = view.findViewById(R.id.edt_post_send_url);
        imgBtnPostSend = view.findViewById(R.id.img_btn_post_send);
        btnPostSend = view.findViewById(R.id.btn_post_send);
        imgBtnPostSend.setOnClickListener(this);
        btnPostSend.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_post_send:
                selectPostImage();
                break;
            case R.id.btn_post_send:
                if (isOnline()) {
                    sendPostData();
                }
                break;
        }
    }

    //----------------------------selecting post image---------------------------------------
    private void selectPostImage() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image comes back in onActivityResult with this request code.
        startActivityForResult(intent, RESULT_POST_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request leaves any earlier selection unchanged.
        if (requestCode == RESULT_POST_IMAGE && resultCode == Activity.RESULT_OK &&
                data != null) {

            selectedPostImageUri = data.getData();
            // Shows the picked image in the button as a preview.
            Glide.with(getContext()).load(selectedPostImageUri).into(imgBtnPostSend);
        }
    }

    // Uploading the selected image and saving the post to firebase
    private void sendPostData() {
        // Nothing is uploaded when checkEdtThreeValue fails on the three fields or no image has
        // been picked.
        if (!checkEdtThreeValue(edtPostSendTitle, edtPostSendDesc, edtPostSendUrl)|| selectedPostImageUri == null) {
            return;
        }
        showProgressDialog();
        //storing image to firebase storage
        final StorageReference postImageReference = FirebaseUtils.getImagesRef().child
                (Objects.requireNonNull(selectedPostImageUri.getLastPathSegment()));

        postImageReference.putFile(selectedPostImageUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Post adminPost = new Post();

                        // The same value becomes the post's id and its key under
                        // Home/<catId>/Category.
                        String postUid = FirebaseUtils.getUid();
                        String postTitle = edtPostSendTitle.getText().toString().trim();
                        String postDesc = edtPostSendDesc.getText().toString().trim();
                        String postUrl = edtPostSendUrl.getText().toString().trim();
                        // Built from the same last path segment that named the uploaded file.
                        String postImgUrl = "post_images/" + selectedPostImageUri.getLastPathSegment();

                        adminPost.setPostId(postUid);
                        adminPost.setPosTitle(postTitle);
                        adminPost.setPostDescription(postDesc);
                        adminPost.setPostImgUrl(postImgUrl);
                        adminPost.setVideoUri(postUrl);

                        Log.e(TAG, "onSuccess: title of cat " + mCategory.getCatTitle());
                        // The write is started without waiting for or checking its result; the
                        // success toast follows at once.
                        FirebaseUtils.getPostRef("Home").child(mCategory.getCatId()).child("Category").child(postUid)
                                .setValue(adminPost);

                        showToast("upload Successful", Color.GREEN);
                        dismissProgressDialog();
                        // The form fields and the picked image are cleared, so the next post
                        // needs a new pick.
                        imgBtnPostSend.setImageURI(null);
                        imgBtnPostSend.setImageResource(R.drawable.attach);
                        edtPostSendTitle.setText("");
                        edtPostSendDesc.setText("");
                        edtPostSendUrl.setText("");
                        selectedPostImageUri = null;


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The form and the picked image stay in place, so the user can send again.
                        Toast.makeText(getContext(), "Upload Failed -> " + e, Toast.LENGTH_LONG).show();
                        dismissProgressDialog();
                    }
                });


    }

}
