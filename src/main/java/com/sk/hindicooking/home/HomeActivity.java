/*
 * Runs the app's main screen: onCreate wires the toolbar toggle and the drawer, sets which drawer
 * items show for the current user, and fills the container with the category grid. Drawer taps
 * either swap the fragment in the container or start Google sign-in. The sign-in answer comes back
 * through onActivityResult, which hands the account to FirebaseAuth. mFirebaseUser, shared with
 * BaseActivity, is the state that updateDrawerItems reads, so both sign-in and sign-out set it,
 * call updateDrawerItems and then rebuild the grid.
 */
package com.sk.hindicooking.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.sk.hindicooking.R;
import com.sk.hindicooking.base.BaseActivity;
import com.sk.hindicooking.utils.Constants;

/**
 * The launcher: a toolbar, a navigation drawer and a container that shows HomeListFragment at
 * start. The drawer's admin items (Create category at index 4, which HomeListFragment reads, and
 * Manage ads) show only while Constants.ADMIN_EMAIL is signed in.
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "HomeActivity";
    /**
     * Request code that tags the sign-in intent so onActivityResult can tell its answer from any
     * other result.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Public so callers outside the class can check item visibility and fire items by id with
     * performIdentifierAction.
     */
    public Menu navigationMenu;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setToolbar(getString(R.string.app_name));

        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        // The toggle links the toolbar's navigation button to the drawer; syncState sets its icon
        // to match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationMenu = navigationView.getMenu();
        // Runs only after navigationMenu is set, because updateDrawerItems looks its items up
        // there; the first drawer shown thus already fits whoever is signed in at start.
        updateDrawerItems();

        // On recreation the fragment manager restores the fragment that was showing, so the grid
        // is put in only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(new HomeListFragment());
        }
    }

    /**
     * Sign in shows while nobody is signed in and Sign out while somebody is; the admin's items
     * show only for the admin.
     */
    private void updateDrawerItems() {
        boolean signedIn = mFirebaseUser != null;
        // signedIn is checked first so getEmail is never called on a null user; calling equals on
        // the constant gives false, not an exception, when the account has no email.
        boolean admin = signedIn && Constants.ADMIN_EMAIL.equals(mFirebaseUser.getEmail());
        navigationMenu.findItem(R.id.nav_sign_in).setVisible(!signedIn);
        navigationMenu.findItem(R.id.nav_sign_out).setVisible(signedIn);
        navigationMenu.findItem(R.id.nav_create_category).setVisible(admin);
        navigationMenu.findItem(R.id.nav_manage_ads).setVisible(admin);
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever the container held; commit is asynchronous and takes effect once
        // the main thread runs the queued transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Ids not listed here change nothing but still close the drawer.
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(new HomeListFragment());
                break;
            case R.id.nav_privacy:
                showFragment(new PrivacyFragment());
                break;
            case R.id.nav_sign_in:
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
                break;
            case R.id.nav_sign_out:
                signOut();
                // Cleared here so that the updateDrawerItems call below sees nobody signed in.
                mFirebaseUser = null;
                updateDrawerItems();
                // The grid is built again so that its delete icons follow the drawer.
                showFragment(new HomeListFragment());
                break;
            case R.id.nav_create_category:
                showFragment(new CreateCategoryFragment());
                break;
            case R.id.nav_manage_ads:
                showFragment(new AdsManageFragment());
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A cancelled or failed pick gives isSuccess false, so both end in the failure toast.
            if (result.isSuccess()) {
                firebaseAuthWithGoogle(result.getSignInAccount());
            } else {
                showToast("Google sign in failed", Color.RED);
            }
        }
    }

    /**
     * Signs the chosen Google account in to FirebaseAuth and keeps it in the preferences that
     * signOut() clears.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        showProgressDialog();
        // Only the Google ID token is passed; the access token is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Passing the activity scopes the listener to it, so the library removes it when the
        // activity stops.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            dismissProgressDialog();
            if (task.isSuccessful()) {
                mFirebaseUser = mAuth.getCurrentUser();
                editor.putString("Email", mFirebaseUser.getEmail());
                editor.putBoolean("Registered", true);
                editor.putString("Username", mFirebaseUser.getDisplayName());
                // commit writes synchronously, so the three keys are stored before the drawer and
                // grid change.
                editor.commit();
                updateDrawerItems();
                // A new grid picks up the admin state, such as the delete icon on each row.
                showFragment(new HomeListFragment());
                showToast("Signed in as " + mFirebaseUser.getEmail(), Color.GREEN);
            } else {
                Log.e(TAG, "firebaseAuthWithGoogle: ", task.getException());
                showToast("Authentication failed", Color.RED);
            }
        });
    }
}
