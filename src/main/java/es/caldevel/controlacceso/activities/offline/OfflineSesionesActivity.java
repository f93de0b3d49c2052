/*
 * Runs the offline sessions screen. On creation it stores mode value 2 in the app state, saves it,
 * binds the toolbar, and fills a pager with past, today and upcoming session fragments, opening on
 * the middle tab. The options menu either starts MainActivity with a "qrSession" flag or runs
 * SessionsUpdate. SessionsUpdate copies every stored offline session's link and UUID, retries
 * adding each one in the background, then recreates the screen. Navigating up sets the mode back
 * to 0 before leaving, and a static reference to the latest created instance lets other code reach
 * the activity.
 */
package es.caldevel.controlacceso.activities.offline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.BaseActivity;
import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.activities.fragments.FragmentPast;
import es.caldevel.controlacceso.activities.fragments.FragmentToday;
import es.caldevel.controlacceso.activities.fragments.FragmentUpcoming;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.DatabaseManager;
import es.caldevel.controlacceso.dao.InternalConfDAO;
import es.caldevel.controlacceso.dao.SessionDAO;
import es.caldevel.controlacceso.data.InternalConf;
import es.caldevel.controlacceso.data.SessionData;
import es.caldevel.controlacceso.util.CameraUtil;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.CameraUtils;

/**
 * Class for a Offline Session Activity
 *
 * The purpose of this class is control the OfflineSessionsActivity lifecycle
 *
 * @see BaseActivity
 */
public class OfflineSesionesActivity extends BaseActivity {
    private Camera camera;
    private ViewPager viewPager;
    private TabLayout tabs;
    private InternalConfDAO internalConfDAO;
    private InternalConf internalConf;

    /**
     * Overwritten in every onCreate, so it points to the most recently created activity, including
     * the new one built by recreate().
     */
    private static OfflineSesionesActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_sesiones);

        internalConfDAO = InternalConfDAO.getInstance(getApplicationContext());
        internalConf = internalConfDAO.getInternalConf();
        // Value 2 stays stored while this screen is in use; onSupportNavigateUp writes 0 back and
        // saves again.
        internalConf.setIsOnline(2);
        internalConfDAO.saveAppState();

        instance = this;
        // Must run before the toolbar check and setupViewPager, because it assigns toolbarBase,
        // viewPager and tabs, which are otherwise null here.
        initViews();
        // Opens the default camera and applies the resolution chosen by CameraUtil, which then
        // releases it; the field keeps only the released handle.
        camera = CameraUtils.getCameraInstance(CameraUtils.getDefaultCameraId());
        CameraUtil.setCameraResolution(camera);

        if (toolbarBase != null) {
            setSupportActionBar(toolbarBase);
            if(getSupportActionBar() != null){
                TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
                title.setVisibility(View.VISIBLE);
                title.setText(R.string.sessions);
                // The title is shown through the custom TextView, so the action bar's own title is
                // turned off to avoid showing it twice.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        setupViewPager(viewPager);
        // The adapter is set first so the tabs take their labels from getPageTitle.
        tabs.setupWithViewPager(viewPager);
        // Index 1 is FragmentToday, because setupViewPager adds past, today and upcoming in that
        // order.
        viewPager.setCurrentItem(1);
    }

    /**
     * Initialize the views
     */
    public void initViews() {
        tabs = (TabLayout) findViewById(R.id.tabs_offline_sessions);
        toolbarBase = (Toolbar) findViewById(R.id.toolbarBase);
        viewPager = findViewById(R.id.viewpager_sessions);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onKeyDown consumes every key, so the toolbar up arrow is the exit path that resets the
        // stored mode before going back.
        internalConf.setIsOnline(0);
        internalConfDAO.saveAppState();
        onBackPressed();
        return true;
    }

    /**
     * Keeps fragments and their titles in two parallel lists; getCount is taken from the fragment
     * list only.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        private void addFragment(Fragment fragment, String title) {
            // Both lists grow together, so getPageTitle(position) labels the same page that
            // getItem(position) returns.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_offline_sesiones, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_session:
                Intent i = new Intent(this, MainActivity.class);
                // MainActivity receives the "qrSession" extra set to true, for adding a new
                // session.
                i.putExtra("qrSession", true);
                startActivity(i);
                return true;
            case R.id.action_update_session:
                // The task is built here on the UI thread, so its constructor's database read runs
                // before the progress dialog appears.
                new SessionsUpdate(OfflineSesionesActivity.this).execute();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Snapshots the offline sessions in its constructor, shows a blocking dialog, reprocesses each
     * session in the background, then rebuilds or warns on the UI thread.
     */
    private class SessionsUpdate extends AsyncTask<Void , Void, Void> {
        private Context context;
        private ProgressDialog progressDialog;
        private String[] link;
        private String[] uuid;
        private SessionDAO sessionDAO;
        private BarcodeDAO barcodeDAO;

        SessionsUpdate(Context c) {
            this.context = c;
            sessionDAO = SessionDAO.getInstance(c);
            barcodeDAO = BarcodeDAO.getInstance(c);
            // Copies each session into index-aligned arrays. With 3 sessions, both arrays have
            // length 3, and link[1] and uuid[1] come from the second session.
            ArrayList<SessionData> sessionData = sessionDAO.getAllSessionsOffline(DatabaseManager.getInstance().getWritableDatabase());
            // On a null or empty result the arrays stay null, and doInBackground skips the loop
            // entirely.
            if (sessionData != null && !sessionData.isEmpty()) {
                this.link = new String[sessionData.size()];
                this.uuid = new String[sessionData.size()];
                for (int i = 0; i < sessionData.size(); i++) {
                    this.link[i] = sessionData.get(i).getLink();
                    this.uuid[i] = sessionData.get(i).getSessionUUID();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(OfflineSesionesActivity.this, "", getString(R.string.loading), true);
            // Non-cancellable, so the user cannot interact until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (this.link != null && this.link.length > 0) {
                for (int i = 0; i < this.link.length; i++) {
                    // When addSessionOffline returns false, updateBarcodesOffline is called for
                    // the same link and UUID instead.
                    if (!sessionDAO.addSessionOffline(this.link[i], this.uuid[i])) {
                        barcodeDAO.updateBarcodesOffline(this.link[i], this.uuid[i], context);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // If any offline session is stored, recreate() reruns onCreate, which builds fresh
            // fragments and reassigns instance. Otherwise only a toast is shown.
            if (sessionDAO.isSessionOfflineNotEmpty()){
                recreate();
            } else {
                application.makeToast(getString(R.string.no_sessions), Toast.LENGTH_SHORT);
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of these calls fixes tab positions 0, 1 and 2, which the setCurrentItem(1)
        // call in onCreate relies on.
        adapter.addFragment(new FragmentPast(), getString(R.string.past));
        adapter.addFragment(new FragmentToday(), getString(R.string.today));
        adapter.addFragment(new FragmentUpcoming(), getString(R.string.upcoming));
        viewPager.setAdapter(adapter);
    }

    /**
     * Consumes every key event, which also disables the back button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Used to get one instance of the activity
     * @return instance of the activity
     */
    public static OfflineSesionesActivity getInstance(){
        // Returns null until onCreate has run at least once.
        return instance;
    }

}
