/*
 * Shows one recipe post in a description fragment, with a navigation drawer listing the other
 * posts of the same category. onCreate reads the Post and Category from the intent extras and puts
 * a DescritionFragment for the post into content_frame. Only when online, it also builds a
 * Firebase-backed adapter for the drawer list. Tapping a drawer row swaps in a new
 * DescritionFragment for that row's post, sometimes after an interstitial from the inherited ad
 * helpers. The adapter listens to the database only between onStart and onStop, and the drawer
 * toggle in use is the last one setupDrawerToggle creates.
 */
package com.sk.hindicooking.home;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mikepenz.itemanimators.SlideRightAlphaAnimator;
import com.sk.hindicooking.R;
import com.sk.hindicooking.base.BaseActivity;
import com.sk.hindicooking.model.Category;
import com.sk.hindicooking.model.Post;
import com.sk.hindicooking.utils.FirebaseUtils;

import java.util.Objects;

public class DescriptionActivity extends BaseActivity {
    private static final String TAG = "DescriptionActivity";


    /**
     * Post and Category taken from the intent extras; both stay null when the intent carries no
     * extras.
     */
    private Post mPostBundle;
    private Bundle extras;
    private Category catBundle;

    Toolbar toolbar;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mNavigationDrawerItemTitles;

    /**
     * Null unless showNavigationListData ran, which happens only if isOnline() was true during
     * onCreate; onStart, onStop and the refresh in onCreate check for null before using it.
     */
    private FirebaseRecyclerAdapter<Post, CategoryActivity.ListHolder> descRecycAdapter;
    RecyclerView descRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);

        // With no extras, mPostBundle stays null and the fragment below receives a null post under
        // its key.
        extras = getIntent().getExtras();
        if (extras != null) {
            mPostBundle = (Post) extras.getSerializable("post_bundle");
            catBundle = (Category) extras.getSerializable("Category");

        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        DescritionFragment descritionFragment = new DescritionFragment();
        // DescritionFragment reads the post back under this same key, so the two strings must
        // match.
        bundle.putSerializable("desc_post_bundle", mPostBundle);
        descritionFragment.setArguments(bundle);
        // replace removes any fragment already in content_frame, so only one description is shown
        // at a time.
        fragmentTransaction.replace(R.id.content_frame, descritionFragment).commit();


        ///for navigation drawer

        if (isOnline()) {
            // The adapter is built before the RecyclerView is configured, so setAdapter below
            // receives it; offline, the drawer list gets a null adapter and stays empty.
            showNavigationListData();
        }

        descRecyclerView = findViewById(R.id.left_drawer);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DescriptionActivity.this);
        // With reverse layout the item order is flipped, placing the last adapter position at the
        // top of the drawer list.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        descRecyclerView.setHasFixedSize(true);
        descRecyclerView.setLayoutManager(linearLayoutManager);
        descRecyclerView.setItemAnimator(new SlideRightAlphaAnimator());
        // the adapter only exists when the list was loaded while online
        if (descRecycAdapter != null) {
            descRecycAdapter.notifyDataSetChanged();
        }
        descRecyclerView.setAdapter(descRecycAdapter);


        // Both titles start as the activity's current title; setTitle later updates only mTitle.
        mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // setupToolbar must run first: getSupportActionBar() is null until the toolbar is
        // installed, and requireNonNull would throw.
        setupToolbar();
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);


        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,/* host Activity */
                mDrawerLayout,/* DrawerLayout object */
                toolbar,/* custom Toolbar object */
                R.string.navigation_drawer_open,/* "open drawer" description for accessibility */
                R.string.navigation_drawer_close/* "close drawer" description for accessibility */
        );

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Registers this first toggle as the drawer listener; setupDrawerToggle replaces both the
        // field and the listener.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // This replaces mDrawerToggle with a second toggle that uses app_name for both
        // accessibility strings. onOptionsItemSelected and onPostCreate act on this later
        // instance, which also takes over as the drawer listener.
        setupDrawerToggle();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toggle consumes the home/navigation item and opens or closes the drawer, returning
        // true; other items go to the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);

    }



    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        // Stores the title and applies it to the toolbar-backed action bar; requireNonNull throws
        // if no action bar has been set yet.
        Objects.requireNonNull(getSupportActionBar()).setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after state restore makes the toolbar indicator match whether the drawer was
        // left open or closed.
        mDrawerToggle.syncState();
    }

    void setupToolbar() {
        toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
    }

    /**
     * creates the drawer toggle, lets it follow the drawer and syncs its state
     */
    void setupDrawerToggle() {
        // Uses the toolbar installed by setupToolbar, so that method must have run first.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name,
                R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerToggle.syncState();
    }


    @Override
    public void onBackPressed() {


        // Back first closes an open start-side drawer; only when it is closed does the activity
        // handle back normally.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    private void showNavigationListData() {

        // Queries the child of getPostRef("Home") at the category id, then its "Category" child;
        // each Post row is inflated from category_list_row and bound through
        // CategoryActivity.ListHolder. catBundle must be non-null here.
        descRecycAdapter = new FirebaseRecyclerAdapter<Post, CategoryActivity.ListHolder>(Post.class, R.layout.category_list_row, CategoryActivity.ListHolder.class, FirebaseUtils.getPostRef("Home").child(catBundle.getCatId()).child("Category")) {
            @Override
            protected void populateViewHolder(CategoryActivity.ListHolder viewHolder, final Post model, int position) {
                if (model.getPosTitle() != null) {
                    viewHolder.postTitle.setText(model.getPosTitle());
                }
                if (model.getPostImgUrl() != null) {
                    StorageReference reference = FirebaseStorage.getInstance().getReference(model.getPostImgUrl());
                    Glide.with(getApplicationContext()).using(new FirebaseImageLoader()).load(reference).into(viewHolder.postImg);

                }
                // The second call wins: GONE hides the delete control and also frees its space in
                // the row.
                viewHolder.postDel.setVisibility(View.INVISIBLE);
                viewHolder.postDel.setVisibility(View.GONE);

                // Each row builds its own fragment around that row's model, so a tap always shows
                // the post that was tapped.
                viewHolder.itemView.setOnClickListener(v -> {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    Bundle bundle = new Bundle();
                    DescritionFragment descritionFragment = new DescritionFragment();
                    bundle.putSerializable("desc_post_bundle", model);
                    descritionFragment.setArguments(bundle);
                    // Offline taps do nothing: the fragment is built but never committed.
                    if (isOnline()) {
                        if (admobBoolean!=null && admobBoolean) {
                            // When checkTimeLimit(admobIntTime) is true, only showInterstitial()
                            // runs; the fragment is not swapped and the drawer stays open.
                            if (checkTimeLimit(admobIntTime)) {
                                showInterstitial();
                            } else {
                                fragmentTransaction.replace(R.id.content_frame, descritionFragment).commit();
                                mDrawerLayout.closeDrawer(descRecyclerView);
                            }

                        } else if (facebookBoolean !=null && facebookBoolean) {
                            if (checkTimeLimit(facebookIntTime)) {
                                // Here the swap happens only when showFacebookInterstitial()
                                // returns true; on false the drawer stays as it is.
                                if (showFacebookInterstitial()) {
                                    fragmentTransaction.replace(R.id.content_frame, descritionFragment).commit();
                                    mDrawerLayout.closeDrawer(descRecyclerView);
                                }

                            } else {
                                fragmentTransaction.replace(R.id.content_frame, descritionFragment).commit();
                                mDrawerLayout.closeDrawer(descRecyclerView);
                            }

                        } else {
                            // With neither ad flag set to true, the tapped post is shown at once
                            // and the drawer closes.
                            fragmentTransaction.replace(R.id.content_frame, descritionFragment).commit();
                            mDrawerLayout.closeDrawer(descRecyclerView);
                        }
                    }


                });

            }
        };

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (descRecycAdapter != null) {
            // Starts database updates for the drawer list only while the activity is visible;
            // paired with stopListening in onStop.
            descRecycAdapter.startListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (descRecycAdapter != null) {
            descRecycAdapter.stopListening();
        }
    }
}
