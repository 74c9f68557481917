/*
 * Hosts the profile screen and builds its tabs from a feature configuration read from the content
 * database. onStart queries the profile settings through Feature.queryProfSettings, and onStop
 * removes that listener again. Each snapshot is converted to JSON and handed to applyUI, and the
 * JSON is cached in preferences when applyUI accepts it. applyUI collects the myInfo, mySched,
 * registration and materials entries. With none present it falls back to NavigationUtils' profile
 * navigation, and with more than one enabled it fills the ViewPager through ViewPagerAdapter.
 * Otherwise it shows a single QrProfileFragment2 in a plain container. The options menu opens
 * SettingsActivity.
 */
package com.mellavo.manilafame.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.aplit.dev.utilities.FormatUtility;
import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Feature;
import com.mellavo.manilafame.info.SettingsActivity;
import com.mellavo.manilafame.material.MaterialFragment;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.NavigationUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends FirebaseFragment
{

    /**
     * Held from onStart so onStop can remove featuresValueListener from the reference it was added
     * to.
     */
    private DatabaseReference featuresDatabaseReference;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Frame shown in place of the tabs when fewer than two features are enabled.
     */
    private ViewGroup containerFrame;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.container_toolbar_tab_fragment, container, false);
        setupCustomActionBar(view, getActivity().getResources().getColor(R.color.primaryColor),
                false, getString(R.string.navigation_myprofile));

        // get tab layouts and viewpager
        viewPager = view.findViewById(R.id.viewpager);
        containerFrame = view.findViewById(R.id.main_container);
        tabLayout = view.findViewById(R.id.tabs);

        AppUtils.applyDrawableBackground(getActivity(), tabLayout.getBackground());

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // contentDatabaseReference comes from FirebaseFragment. The listener fires with the
        // current settings and again on each change, and every firing rebuilds the tabs.
        featuresDatabaseReference = Feature.queryProfSettings(contentDatabaseReference, featuresValueListener);
    }

    @Override
    public void onStop()
    {
        // Removed before super.onStop, so no settings update rebuilds the tabs after the fragment
        // has stopped.
        if(featuresDatabaseReference != null) featuresDatabaseReference.removeEventListener(featuresValueListener);

        super.onStop();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_setting    :
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            default                     :
                DebugLog.w(this, "Action unknown");
                // Returning the superclass result leaves unhandled items to other handlers.
                return super.onOptionsItemSelected(item);
        }
    }

    private ValueEventListener featuresValueListener = new ValueEventListener()
    {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            DebugLog.w(ProfileFragment.this, "onDataChange features dataSnapshot:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"|dataSnapshotExists:"+(dataSnapshot != null ? dataSnapshot.exists() : "NULL")+"***");

            try
            {
                // A missing node changes nothing: the current tabs stay and the cache is not
                // touched.
                if (dataSnapshot.exists())
                {
                    JSONObject updateJsonObject = EESYJsonParser.toJsonObject(dataSnapshot);
                    JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(updateJsonObject);

                    // applyUI returns true for any non-null wrapper, so the cached string is
                    // written whenever a snapshot exists, even if it holds none of the known
                    // feature keys.
                    if (applyUI(jsonObjectWrapper))
                    {
                        PreferencesWrapper.setContentProfFeatures(getActivity(), jsonObjectWrapper.toString());
                    }
                }
            }
            catch (JSONException e)
            {
                // A snapshot that cannot be turned into JSON is only logged.
                PrintException.print(ProfileFragment.this, e);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError)
        {
            DebugLog.w(ProfileFragment.this, "onCancelled databaseError:"+(databaseError != null ? databaseError.getDetails() : "NULL")+"***");

        }
    };

    private boolean applyUI(final JSONObjectWrapper jsonObjectWrapper)
    {
        DebugLog.w(this, "applyUI jsonObjectWrapper:"+(jsonObjectWrapper != null ? jsonObjectWrapper.toString() : "NULL")+"***");

        // Records only that a wrapper was given, and also guards every key lookup below.
        boolean updated = jsonObjectWrapper != null;

        ArrayList<Feature> features = new ArrayList<>();

        // Keys are checked in a fixed order, so tabs appear as myInfo, mySched, registration,
        // materials whatever order the database stores them in.
        if(updated && jsonObjectWrapper.has("myInfo"))
        {
            Feature myInfoOriginal = Feature.parseFeature(getActivity(), jsonObjectWrapper.get("myInfo", new JSONObjectWrapper()));
            // myInfo is forced enabled whatever its stored status, so it is always counted as an
            // enabled tab whenever present.
            myInfoOriginal.status = true;
            features.add(myInfoOriginal);
        }
        if(updated && jsonObjectWrapper.has("mySched"))
        {
            features.add(Feature.parseFeature(getActivity(), jsonObjectWrapper.get("mySched", new JSONObjectWrapper())));
        }
        if(updated && jsonObjectWrapper.has("registration"))
        {
            features.add(Feature.parseFeature(getActivity(), jsonObjectWrapper.get("registration", new JSONObjectWrapper())));
        }
        if(updated && jsonObjectWrapper.has("materials"))
        {
            features.add(Feature.parseFeature(getActivity(), jsonObjectWrapper.get("materials", new JSONObjectWrapper())));
        }

        // Taken for a null wrapper, or for one holding none of the four keys.
        if(!updated || features.size() <= 0)
        {
            // no synced features, fall back to the profile navigation
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            containerFrame.setVisibility(View.GONE);

            // set adapter
            final NavigationUtils.PROFILE_NAV[] profileNavs = NavigationUtils.getProfileNavigation(getActivity());

            // fill the view pager when present
            if (viewPager != null)
            {
                // The tab count equals profileNavs.length, matching the entries added in the loop.
                ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), profileNavs.length);
                for (NavigationUtils.PROFILE_NAV nav : profileNavs)
                {
                    adapter.addData(nav.getFragment(), nav.getLabel(), nav.getTitleString());
                }
                viewPager.setAdapter(adapter);
            }
            // connect the view pager with the tabLayout.
            tabLayout.setupWithViewPager(viewPager);
        }
        else
        {
            if(viewPager != null)
            {
                int enabledCount = 0;
                for(Feature feature : features)
                {
                    if(feature.status) enabledCount++;
                }
                // Worked example: myInfo plus an enabled mySched gives 2 and shows two tabs.
                // myInfo alone, or myInfo with only disabled features, gives 1 and goes to the
                // single-fragment branch.
                if(enabledCount > 1)
                {
                    // set adapter && visibility
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    containerFrame.setVisibility(View.GONE);

                    // enabledCount equals the number of addData calls below, because both count
                    // the same feature.status check.
                    ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), enabledCount);
                    for(Feature feature : features)
                    {
                        if(feature.status)
                        {
                            FirebaseFragment fragment = null;
                            int label = 0;
                            // feature.id picks the tab's fragment and its fallback label. A
                            // non-blank feature.title overrides that label in addData.
                            switch (feature.id)
                            {
                                case "myInfo"       :
                                    fragment = new QrProfileFragment2();
                                    label = R.string.navigation_myinfo;
                                    break;
                                case "mySched"      :
                                    fragment = new MySchedFragment();
                                    label = R.string.navigation_myschedule;
                                    break;
                                case "registration" :
                                    fragment = new PreregFragment();
                                    label = R.string.navigation_visitor_type;
                                    break;
                                case "materials"    :
                                    fragment = new MaterialFragment();
                                    label = R.string.navigation_material;
                                    break;
                            }
                            adapter.addData(fragment, label, feature.title);
                        }
                    }
                    viewPager.setAdapter(adapter);

                    // connect the view pager with the tabLayout.
                    tabLayout.setupWithViewPager(viewPager);
                }
                else
                {
                    // set visibility && fragment
                    tabLayout.setVisibility(View.GONE);
                    // With fewer than two enabled features the tabs are hidden, and only the
                    // profile info fragment is shown, whichever feature was enabled.
                    viewPager.setVisibility(View.GONE);
                    containerFrame.setVisibility(View.VISIBLE);

                    QrProfileFragment2 fragment = new QrProfileFragment2();
                    // commitAllowingStateLoss lets the replace run even when this listener fires
                    // after the activity has saved its state.
                    getChildFragmentManager().beginTransaction().replace(R.id.main_container, fragment, "my Info").commitAllowingStateLoss();
                }
            }
        }

        // The caller uses this result to decide whether to cache the configuration.
        return updated;
    }

    /**
     * Fragments and labels are kept in parallel lists at the same index, and the page count is
     * fixed at construction rather than read from the lists.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Must equal the number of addData calls, because getItem and getPageTitle index the lists
         * up to this count.
         */
        private final int maxTabCount;
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> labels = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm, int maxTabCount)
        {
            super(fm);
            this.maxTabCount = maxTabCount;
        }

        public void addData(Fragment fragment, int label, String title)
        {
            fragments.add(fragment);
            // A non-blank title wins. Otherwise the string resource is used, for example
            // navigation_myschedule for mySched.
            if(FormatUtility.isValidTrim(title)) labels.add(title);
            // the tab fragment is not attached yet, so resolve the label through this fragment
            else                                 labels.add(ProfileFragment.this.getResources().getString(label));
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the prebuilt instance for that position instead of creating a new one.
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return maxTabCount;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return labels.get(position);
        }
    }
}
