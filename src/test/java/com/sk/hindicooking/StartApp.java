package com.sk.hindicooking;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.hindicooking.home.HomeActivity;
import com.sk.hindicooking.model.Category;
import com.sk.hindicooking.utils.FirebaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (README: mvn -B -q test -Dtest=StartApp): the database stand-in starts empty in each
 * process, so two categories are stored first, as the admin would have, then HomeActivity is launched and what
 * its screen shows is printed. Not one of the tests: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        for (String title : new String[] {"Dal Tadka", "Paneer Butter Masala"}) {
            Category category = new Category();
            category.setCatId(FirebaseUtils.getUid());
            category.setCatTitle(title);
            FirebaseUtils.getPostRef("Home").child(category.getCatId()).setValue(category);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toolbar: " + home.getSupportActionBar().getTitle());
        Menu menu = home.navigationMenu;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) System.out.println("Drawer item: " + menu.getItem(i).getTitle());
        }
        RecyclerView grid = home.findViewById(R.id.home_recyc);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Grid row: " + ((TextView) grid.getChildAt(i).findViewById(R.id.home_list_txt)).getText());
        }
    }
}
