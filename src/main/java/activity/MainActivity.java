package activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;
import controlvariable.MyPref;

import fragment.AbsTabFragment;
import fragment.NewsFragment;
import fragment.PhotosFragment;
import fragment.ShoutboxFragment;
import fragment.VideosFragment;

import others.DropboxClientFactory;
import others.MyFunc;
import others.UploadFileTask;

import service.AlarmReceiver;

/**
 * Main screen: a toolbar, one tab per tabName in the order of tabOrder, and a drawer of
 * categories. SchedulingService builds it with new to call restore_static, so no field
 * initialiser here may need a Context.
 */
public class MainActivity extends ParentActivity {
    private static final int MENU_FEEDBACK = 1;
    private AbsTabFragment[] tabs;
    private DrawerLayout drawer;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (MyGlobal.currentCate == null || MyGlobal.currentCate.equals("")) {
            MyGlobal.currentCate = MyGlobal.mainCate;
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(MyGlobal.currentCate);

        // each kind is named by tabName at its index; tabOrder gives the kind shown at each position
        AbsTabFragment[] kinds = {new NewsFragment(), new PhotosFragment(), new VideosFragment(), new ShoutboxFragment()};
        tabs = new AbsTabFragment[MyGlobal.tabOrder.length];
        final String[] titles = new String[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            int kind = Integer.parseInt(MyGlobal.tabOrder[i].trim());
            tabs[i] = kinds[kind];
            titles[i] = MyGlobal.tabName[kind];
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(tabs.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        View header = navigationView.inflateHeaderView(R.layout.nav_header);
        ((TextView) header.findViewById(R.id.tvAppName)).setText(MyGlobal.appName);
        ((TextView) header.findViewById(R.id.tvMenuSubtitle)).setText(MyGlobal.menuSubtitle);
        // item id i + 1 is cate_title[i]; id 0 is the main category
        Menu menu = navigationView.getMenu();
        menu.add(0, 0, 0, MyGlobal.mainCate).setIcon(preferences.getInt(MyPref.pref_icon, R.drawable.icon144));
        for (int i = 0; i < MyGlobal.cate_title.length; i++) {
            menu.add(0, i + 1, i + 1, MyGlobal.cate_title[i]).setIcon(MyGlobal.cate_icon[i]);
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                String cate = item.getItemId() == 0 ? MyGlobal.mainCate : MyGlobal.cate_title[item.getItemId() - 1];
                getSupportActionBar().setTitle(cate);
                MyGlobal.currentCate = cate;
                for (AbsTabFragment tab : tabs) {
                    tab.update(cate);
                }
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        DropboxClientFactory.init(MyGlobal.accessToken);
        new UploadFileTask(context, DropboxClientFactory.getClient(), null, 0, null, null).execute();
        AlarmReceiver.setAlarm(context);
    }

    /**
     * Called by NewsFragment when new articles are listed, so the photos tab looks for their images.
     */
    public void updatePhotoFragment() {
        for (AbsTabFragment tab : tabs) {
            if (tab instanceof PhotosFragment) {
                ((PhotosFragment) tab).startPhoto();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_FEEDBACK, 0, "Feedback");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_FEEDBACK) {
            startActivity(new Intent(this, FeedbackActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new MyFunc(context).showDialogExitApp();
        }
    }
}
