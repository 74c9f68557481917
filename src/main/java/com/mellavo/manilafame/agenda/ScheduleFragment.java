/*
 * Hosts the schedule screen: a tabbed pager of content pages, a notification badge in the menu,
 * and registration of beacon regions with the application. When online, onStart attaches a user
 * listener and a beacons listener. The user listener always ends in fetchTabs, whose one-shot tabs
 * listener caches the tabs JSON in preferences and calls setTabs. setTabs builds the pager in
 * updateView and recomputes neededRegistration. When offline, onStart seeds the local user from
 * the auth profile and loads the cached tabs. A Realm query and a broadcast receiver keep the
 * unread count current, and per-day agenda fetches store their results in preferences before
 * refreshing the child pages via updateUI.
 */
package com.mellavo.manilafame.agenda;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aplit.dev.utilities.FormatUtility;
import com.aplit.dev.utilities.HardwareUtility;
import com.aplit.dev.wrappers.JSONArrayWrapper;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.company.ExhibitorsFragment;
import com.mellavo.manilafame.data.model.Agenda;
import com.mellavo.manilafame.data.model.Beacons;
import com.mellavo.manilafame.data.model.Notification;
import com.mellavo.manilafame.data.model.Tab;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.feedback.PollFragment;
import com.mellavo.manilafame.filter.FilterActivity;
import com.mellavo.manilafame.notification.NotificationActivity;
import com.mellavo.manilafame.notification.gcm.AppFgNotifListener;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends FirebaseFragment
		implements AppFgNotifListener.NotificationCallback {

	private ViewPager viewPager;
	private ViewGroup containerFrame;
	private TabLayout tabLayout;

	/**
	 * Set by setTabs to true when the current time lies strictly inside any tab's registration
	 * window. It is only read for logging in checkRegistrationRequirements.
	 */
	private boolean neededRegistration = false;
	/**
	 * While this is false, the agenda listeners attached in fetchAgenda stay registered after each
	 * callback. They remove themselves only once it is true.
	 */
	private boolean agendaLastUpdateDetected = false;

	/**
	 * The single content page, used when there is no pager adapter. populateFragments overwrites
	 * it for each tab, so after updateView it holds the last tab's page.
	 */
	private FirebaseFragment fragment;
	/**
	 * -1 means no page has been selected yet. Otherwise it is restored after the adapter is
	 * rebuilt or the pages are refreshed.
	 */
	private int lastTab = -1;

	/**
	 * The runnable resets currentAgendaFetch, so snapshot changes for a day already handled are
	 * processed again. For example, if day D is fetched at t=0, further changes for D are skipped
	 * until the runnable runs 10 s after the last new day was added.
	 */
	private Handler fetchHandler = new Handler();
	private Runnable fetchRunnable = new Runnable() {
		@Override
		public void run() {
			DebugLog.w(ScheduleFragment.this, "fetchRunnable clear list");
			if (currentAgendaFetch != null) {
				currentAgendaFetch.clear();
			}
			currentAgendaFetch = new ArrayList<Long>();
		}
	};
	/**
	 * Holds the start-of-day millis of days already handed to SetContentAgendaTask.
	 */
	private ArrayList<Long> currentAgendaFetch;
	private DatabaseReference tabsDatabaseReference;
	private DatabaseReference userDatabaseReference;
	private DatabaseReference beaconsDatabaseReference;
	private DatabaseReference agendaDatabaseReference;
	private MenuItem menuItem;
	private int unreadNotifCount;
	private RealmResults<Notification> unreadResults;

	private View containerBadgeCnt;
	private TextView tvBadgCnt;
	private AppFgNotifListener notifReceiver;
	private ImageView ivNotif;
	private List<Beacons> beaconsList;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
		AnalyticsUtils.sendEvent("view_schedule", "item_name",
				PreferencesWrapper.getEventCode(getActivity()));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.container_toolbar_tab_fragment, container, false);
		setupCustomActionBar(view, getActivity().getResources().getColor(R.color.primaryColor),
				false, getString(R.string.app_name));

		viewPager = view.findViewById(R.id.viewpager);
		containerFrame = view.findViewById(R.id.main_container);
		tabLayout = view.findViewById(R.id.tabs);

		// Records each selected page so that updateView and updateUI can return to it after
		// rebuilding or refreshing the pages.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				lastTab = position;
				DebugLog.w(ScheduleFragment.this, "onPageSelected lastTab:" + lastTab + "***");
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		AppUtils.applyDrawableBackground(getActivity(), tabLayout.getBackground());

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.w(this, "onActivityResult requestCode:" + requestCode + "|resultCode:" +
				resultCode + "|resultCodeOk:" + Activity.RESULT_OK + "|resultCodeCancelled:" +
				Activity.RESULT_CANCELED + "***");
		super.onActivityResult(requestCode, resultCode, data);

		// 301 is the request code used when FilterActivity is launched. Filters are reapplied only
		// when the current content page is an ExhibitorsFragment and a result intent came back.
		if (requestCode == 301 && resultCode == Activity.RESULT_OK &&
				data != null) {
			if (fragment instanceof ExhibitorsFragment) {
				((ExhibitorsFragment)fragment).checkApplyFilters();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// authUtils may be null, in which case firebaseUser is null too.
		FirebaseUser firebaseUser = authUtils != null ? authUtils.getCurrentUser() : null;

		if (HardwareUtility.isInternetAvailable(getActivity())) {
			// When online, tabs are not loaded here. The user listener's callback calls fetchTabs
			// once the user is known, or after that read fails.
			userDatabaseReference = User.addListener(firebaseUser, userValueListener);
			beaconsDatabaseReference = Beacons.query(
					MainApp.getContentDatabaseReference(), beaconsValueListener);
		} else {
			// When offline, only the display name and email from the auth profile are written to
			// the local user record.
			if (firebaseUser != null) {
				User.updateUserLocal(userRealm, firebaseUser.getDisplayName(), null,
						firebaseUser.getEmail(), null, null, null, null, null, "");
			}
		}

		// Connectivity is queried again here, and cached tabs are used only when it is still
		// reported as unavailable.
		if (!HardwareUtility.isInternetAvailable(getActivity())) {
			loadLocalTabs();
		}

		// Listens for incoming push broadcasts at priority 10 and calls onMessageReceived. It must
		// be registered here and unregistered in onStop to stay balanced.
		notifReceiver = new AppFgNotifListener();
		notifReceiver.setCallback(this);
		IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
		filter.setPriority(10);
		getActivity().registerReceiver(notifReceiver, filter);

		// The menu may not exist yet. The count is still stored and is shown once
		// onCreateOptionsMenu runs.
		checkNotifCount();
		checkRegistrationRequirements(false);
	}

	@Override
	public void onStop() {
		// Undoes onStart: the receiver, user, beacon and unread-count listeners are removed and beacon
		// notifications are turned off, so nothing fires into a stopped fragment.
		getActivity().unregisterReceiver(notifReceiver);

		if (userDatabaseReference != null) {
			userDatabaseReference.removeEventListener(userValueListener);
		}
		if (beaconsDatabaseReference != null) {
			beaconsDatabaseReference.removeEventListener(beaconsValueListener);
		}
		if (unreadResults != null) {
			unreadResults.removeAllChangeListeners();
		}
		((MainApp)getActivity().getApplication()).disableBeaconNotifications();
		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_notification, menu);

		final MenuItem filterMenuItem = menu.findItem(R.id.action_filter);
		View actionView = MenuItemCompat.getActionView(filterMenuItem);
		// Custom action views take their own clicks, so each one forwards its click to
		// onOptionsItemSelected by hand.
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOptionsItemSelected(filterMenuItem);
			}
		});

		menuItem = menu.findItem(R.id.action_notification);
		View view = MenuItemCompat.getActionView(menuItem);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(menuItem);
			}
		});
		// The badge views are cached for updateNotifBadgeCount. Calling it here shows any count
		// that was computed before the menu existed.
		ivNotif = view.findViewById(R.id.menu_badge_icon);
		containerBadgeCnt = view.findViewById(R.id.badge_container_text);
		tvBadgCnt = containerBadgeCnt.findViewById(R.id.badge_text);
		updateNotifBadgeCount();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case R.id.action_filter:
				intent = new Intent(getActivity(), FilterActivity.class);
				// The result comes back in onActivityResult under the same request code, 301.
				startActivityForResult(intent, 301);
				break;
			case R.id.action_notification:
				intent = new Intent(getActivity(), NotificationActivity.class);
				startActivity(intent);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Runs after SetContentAgendaTask stores a day's agenda. It re-runs onStart on every child
	 * page so each reloads, then returns to the last selected tab. Without an adapter, only the
	 * single content page is refreshed.
	 */
	protected void updateUI() {
		DebugLog.w(this, "updateUI lastTab:" + lastTab +
				"|viewPager:" + (viewPager != null ? "OKAY" : "NULL") +
				"|viewPagerAdapter:" + (viewPager.getAdapter() != null ? "OKAY" : "NULL") +
				"|fragment:" + (fragment != null ? "OKAY" : "NULL") +
				"***");
		if (viewPager != null && viewPager.getAdapter() != null) {
			ViewPagerAdapter adapter = (ViewPagerAdapter)viewPager.getAdapter();
			List<FirebaseFragment> fragments = adapter.getFragmentsList();
			for (FirebaseFragment firebaseFragment : fragments) {
				if (firebaseFragment != null) {
					firebaseFragment.onStart();
				}
			}
			if (lastTab >= 0) {
				viewPager.setCurrentItem(lastTab);
			}
		} else {
			if (fragment != null) {
				fragment.onStart();
			}
		}
	}

	/**
	 * A missing or invalid cached string leads to setTabs(null), which returns false and leaves
	 * the view unchanged. A JSON error is printed and nothing is shown.
	 */
	private void loadLocalTabs() {
		try {
			String json = PreferencesWrapper.getContentTabs(getActivity());
			if (JSONArrayWrapper.isValid(json)) {
				setTabs(new JSONArrayWrapper(json));
			} else {
				setTabs(null);
			}
		} catch (JSONException e) {
			PrintException.print(this, e);
		}
	}

	private void updateView(List<Tab> tabList) {
		// getChildFragmentManager needs the fragment to be attached, so updates that arrive after
		// detaching are dropped.
		if (!isAdded()) {
			return;
		}

		if (tabList == null) {
			return;
		}

		int tabSize = tabList.size();
		// The pager and tabs appear only for two or more tabs. With zero or one tab, the views are
		// left as they are.
		if (tabSize > 1) {

			if (viewPager != null) {
				DebugLog.w(this, "updateView lastTab:" + lastTab +  "***");
				tabLayout.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
				containerFrame.setVisibility(View.GONE);

				// A new adapter replaces the old pages on each call. Pages are added in tab order,
				// so page index equals tab index, which getItem and getPageTitle rely on.
				ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), tabList);

				for (int i = 0; i < tabSize; i++) {
					viewPagerAdapter.populateFragments(tabList.get(i));
				}
				viewPager.setAdapter(viewPagerAdapter);

				if (lastTab >= 0) {
					viewPager.setCurrentItem(lastTab);
				}
			}
			// setupWithViewPager takes the tab titles from the adapter's getPageTitle.
			tabLayout.setVisibility(View.VISIBLE);
			tabLayout.setupWithViewPager(viewPager);
		}
	}

	/**
	 * Called from onStart with false and from RegistrationCheckClickListener with true. It reads
	 * the Bluetooth state and logs it together with the flag, neededRegistration and isRegistered,
	 * which is fixed at true.
	 */
	final void checkRegistrationRequirements(boolean check) {
		FormatUtility.getFormattedDate(System.currentTimeMillis(),
				"yyyy-MM-dd");
		boolean isRegistered = true;
		boolean isBluetoothEnabled = HardwareUtility.isBluetoothEnabled(getActivity());
		DebugLog.w(getActivity(), "checkRegistrationRequirements orientedUser:" + check +
				"|neededRegistration:" + neededRegistration +
				"|isRegistered:" + isRegistered +
				"|isBluetoothEnabled:" + isBluetoothEnabled +
				"***");
	}

	/**
	 * A live Realm query over unread notifications. The change listener keeps unreadNotifCount
	 * current, and the size is read immediately for the first display. The previous query's
	 * listener is removed first, and onStop removes the current one.
	 */
	private void checkNotifCount() {
		if (unreadResults != null) {
			unreadResults.removeAllChangeListeners();
		}
		RealmResults<Notification> results = unreadResults =
				((FirebaseActivity)getActivity())
						.getDefaultRealm()
						.where(Notification.class)
						.equalTo("isUnRead", true)
						.findAll();
		results.addChangeListener(new RealmChangeListener<RealmResults<Notification>>() {
			@Override
			public void onChange(RealmResults<Notification> element) {
				unreadNotifCount = element.size();
				updateNotifBadgeCount();
			}
		});
		unreadNotifCount = results.size();
		updateNotifBadgeCount();
	}

	/**
	 * This does nothing until the menu is inflated. For example, a count of 3 shows the filled
	 * icon with badge "3", while a count of 0 shows the outline icon and hides the badge.
	 */
	public void updateNotifBadgeCount() {
		if (menuItem != null) {
			if (unreadNotifCount > 0) {
				ivNotif.setImageResource(R.drawable.ic_notifications);
				tvBadgCnt.setText(String.valueOf(unreadNotifCount));
				containerBadgeCnt.setVisibility(View.VISIBLE);
			} else {
				ivNotif.setImageResource(R.drawable.ic_notifications_none);
				containerBadgeCnt.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onMessageReceived() {
		// Re-queries the unread count, then invalidates the menu so the badge views are rebuilt.
		checkNotifCount();
		getActivity().invalidateOptionsMenu();
	}


	/**
	 * Serves pages from the fragments list that populateFragments fills before setAdapter.
	 * getCount uses tabList.size(), so it matches the page count only because updateView adds one
	 * page per tab.
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		private List<Tab> tabList;
		private List<String> tabTitles;
		private List<FirebaseFragment> fragments;
		/**
		 * numberOfDays and tabTitles are used only when tabList is null. The constructor takes
		 * tabList as given.
		 */
		private int numberOfDays = 0;

		private ViewPagerAdapter(FragmentManager fm, List<Tab> tabList) {
			super(fm);
			this.tabList = tabList;
			this.fragments = new ArrayList<>();
			this.tabTitles = new ArrayList<>();
		}

		/**
		 * Also overwrites the outer fragment field, so after updateView it holds the last tab's
		 * fragment. billing 1 gives an exhibitors page and any other value a poll page. Returns
		 * the tab date parsed as "yyyy-MM-dd", in millis, or -1 when it is missing or malformed.
		 */
		private long populateFragments(Tab tab) {
			Date tabDate = FormatUtility.getFormattedDate(
					getActivity(), null, tab.date, "yyyy-MM-dd");
			long dayInMillis = tabDate != null ? tabDate.getTime() : -1;

			if (tab.billing == 1) {
				fragment = new ExhibitorsFragment();
			} else {
				fragment = PollFragment.getNewInstance();
			}

			fragments.add(fragment);
			return dayInMillis;
		}

		public List<FirebaseFragment> getFragmentsList() {
			return fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return tabList != null ? tabList.size() : numberOfDays;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabList != null ? tabList.get(position).title : tabTitles.get(position);
		}
	}

	/**
	 * Each child snapshot is parsed into Beacons and registered with the application as a region.
	 * Entries that parse to null are still added to beaconsList but not registered. If the
	 * snapshot does not exist, beaconsList keeps its previous value.
	 */
	private ValueEventListener beaconsValueListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			DebugLog.w(ScheduleFragment.this, "onDataChange beacons dataSnapshot:" +
					(dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
			if (dataSnapshot.exists()) {
				beaconsList = new ArrayList<>();
				Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
				MainApp application = (MainApp)getActivity().getApplication();
				while (iterator.hasNext()) {
					DataSnapshot ds = iterator.next();

					Beacons beacons = Beacons.parse(ds);
					beaconsList.add(beacons);
					DebugLog.w(ScheduleFragment.this, "onDataChange beacon - " + (beacons != null ? beacons.print() : "NULL"));

					if (beacons != null) {
						// UUID.fromString throws on a malformed uuid string. major and minor are
						// narrowed to int by cast.
						application.addBeaconRegion(
								new BeaconRegion(beacons.identifier,
										UUID.fromString(beacons.uuid),
										(int)beacons.major,
										(int)beacons.minor));
					}
				}
			}
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {
			DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" +
					(databaseError != null ? databaseError.getDetails() : "NULL") + "***");
		}
	};

	/**
	 * Updates the local user from the remote profile, or seeds it from the auth profile when there
	 * is none. On data, on a change and on cancellation, it then calls fetchTabs, so the tabs are
	 * reloaded each time.
	 */
	private ValueEventListener userValueListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			DebugLog.w(ScheduleFragment.this, "onDataChange user dataSnapshot:" +
					(dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

			if (dataSnapshot.exists()) {
				AppUtils.updateProfile((FirebaseActivity)getActivity(),
						userRealm, dataSnapshot);
			} else {
				FirebaseUser firebaseUser = authUtils.getCurrentUser();
				User.updateUserLocal(userRealm, firebaseUser.getDisplayName(), null,
						firebaseUser.getEmail(), null, null, null, null, null, "");
			}
			fetchTabs();
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {
			DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" +
					(databaseError != null ? databaseError.getDetails() : "NULL") + "***");
			fetchTabs();
		}
	};

	/**
	 * A one-shot listener that removes itself after its first callback. It falls back to the
	 * cached tabs when the snapshot is missing or the read is cancelled.
	 */
	private ValueEventListener tabsValueListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			DebugLog.w(ScheduleFragment.this, "onDataChange Tabs:" +
					(dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

			JSONObject jsonObject;
			try {
				if (dataSnapshot.exists()) {
					JSONArray array = new JSONArray();
					// Each child becomes one JSON object in snapshot order, so the tab order
					// matches the database.
					if (dataSnapshot.hasChildren()) {
						Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
						while (iterator.hasNext()) {
							jsonObject = EESYJsonParser.toJsonObject(iterator.next());
							array.put(jsonObject);
						}
					}

					String existing = PreferencesWrapper.getContentTabs(getActivity());
					JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper(array);

					// When the fetched array serializes to the same string as the cache, the tabs
					// are rebuilt from the cache. Otherwise the cache is overwritten first, so the
					// next offline start shows the new tabs.
					if (FormatUtility.isValidTrim(existing) &&
							existing.contentEquals(jsonArrayWrapper.toString())) {
						loadLocalTabs();
					} else {
						PreferencesWrapper.setContentTabs(
								getActivity(), jsonArrayWrapper.toString());
						setTabs(jsonArrayWrapper);
					}
				} else {
					loadLocalTabs();
				}
			} catch (JSONException e) {
				PrintException.print(getActivity(), e);
			}

			// Removing the listener here is what makes it one-shot. Later database changes do not
			// rebuild the tabs until fetchTabs runs again.
			if (tabsDatabaseReference != null) {
				tabsDatabaseReference.removeEventListener(tabsValueListener);
			}
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {
			DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" +
					(databaseError != null ? databaseError.getDetails() : "NULL") + "***");

			if (tabsDatabaseReference != null) {
				tabsDatabaseReference.removeEventListener(tabsValueListener);
			}
			loadLocalTabs();
		}
	};

	private void fetchTabs() {
		DebugLog.w(this, "fetchTabs");

		// Each call attaches a new query and replaces the stored reference, which the listener
		// uses to detach itself.
		tabsDatabaseReference = Tab.query(MainApp.getContentDatabaseReference(), tabsValueListener);
	}

	/**
	 * Returns true whenever the array is non-null, even when it is empty. In that case neither the
	 * view nor neededRegistration changes.
	 */
	private boolean setTabs(JSONArrayWrapper jsonArrayWrapper) {
		DebugLog.w(this, "setTabs jsonArrayWrapper:" +
				(jsonArrayWrapper != null ? jsonArrayWrapper.toString() : "NULL") + "***");

		boolean viewUpdated = jsonArrayWrapper != null;
		if (viewUpdated && jsonArrayWrapper.length() > 0) {
			List<Tab> tabList = new ArrayList<>();
			Tab tab;
			for (int i = 0; i < jsonArrayWrapper.length(); i++) {
				tab = Tab.parse(jsonArrayWrapper.getJSONObjectWrapper(i));
				tabList.add(tab);
				DebugLog.w(this, "onDataChange tab - " + tab.print());
			}
			updateView(tabList);

			// The flag is reset, then OR-ed over the tabs, and the loop stops at the first tab
			// whose window contains now. Tabs with blank or unparseable times, in the format
			// "M/d/yyyy HH:mm", are skipped.
			neededRegistration = false;
			for (Tab tab2 : tabList) {
				if (FormatUtility.isValidTrim(tab2.registrationStartTime) &&
						FormatUtility.isValidTrim(tab2.registrationEndTime)) {
					Date startDate = FormatUtility.getFormattedDate(getActivity(),
							null,
							tab2.registrationStartTime,
							"M/d/yyyy HH:mm");
					Date endDate = FormatUtility.getFormattedDate(getActivity(),
							null,
							tab2.registrationEndTime,
							"M/d/yyyy HH:mm");
					long registrationStartTime;
					long registrationEndTime;

					if (startDate != null && endDate != null) {
						registrationStartTime = startDate.getTime();
						registrationEndTime = endDate.getTime();
						long currentTime = System.currentTimeMillis();
						// Both bounds are exclusive. For example, with start 1000 and end 5000,
						// now=3000 gives true, while now=5000 or now=1000 gives false.
						neededRegistration |= registrationStartTime < currentTime &&
								currentTime < registrationEndTime;
						DebugLog.w(this, "onDataChange tab neededRegistration:" +
								neededRegistration +
								"|currentTime:" +
								currentTime +
								"|registrationStartTime:" +
								registrationStartTime +
								"=" +
								FormatUtility.getFormattedDate(registrationStartTime,
										"yyyy.MM.dd HH:mm") +
								"|registrationEndTime:" +
								registrationEndTime +
								"=" +
								FormatUtility.getFormattedDate(registrationEndTime,
										"yyyy.MM.dd HH:mm")
								+ "***");
					}

					if (neededRegistration) {
						break;
					}
				}
			}
		}

		return viewUpdated;
	}

	/**
	 * Queries the agenda between the start and end of the given day, but only when online. With no
	 * connection it does nothing.
	 */
	private void fetchAgenda(long dayInMillis) {
		final long startOfDay = TimeUtils.getStartOfDay(dayInMillis);
		final long endOfDay = TimeUtils.getEndOfDay(dayInMillis);

		DebugLog.w(this, "fetchAgenda startOfDay:" + startOfDay + "|endOfDay:" + endOfDay + "***");
		if (currentAgendaFetch == null) {
			currentAgendaFetch = new ArrayList<>();
		}

		if (HardwareUtility.isInternetAvailable(getActivity())) {
			agendaDatabaseReference = Agenda.query(contentDatabaseReference, startOfDay, endOfDay, new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					DebugLog.w(ScheduleFragment.this, "onDataChange startOfDay:" + startOfDay +
							"|endOfDay:" + endOfDay +
							"|Agenda:" +
							(dataSnapshot != null ? dataSnapshot.toString() : "NULL") +
							"|dataSnapshotExists:" +
							(dataSnapshot != null ? dataSnapshot.exists() : "NULL") +
							"***");

					// A day is handed to the task at most once until fetchRunnable clears the
					// list. Each new day restarts the 10 s countdown.
					boolean hasNotBeenSet = !currentAgendaFetch.contains(startOfDay);
					if (hasNotBeenSet) {
						currentAgendaFetch.add(startOfDay);
						fetchHandler.removeCallbacks(fetchRunnable);
						fetchHandler.postDelayed(fetchRunnable, 10000);
						// Using the thread pool executor lets several days' snapshots be processed
						// in parallel rather than one after another on the default serial
						// executor.
						new SetContentAgendaTask(startOfDay, endOfDay)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, dataSnapshot);
					}

					if (agendaLastUpdateDetected) {
						if (agendaDatabaseReference != null) {
							agendaDatabaseReference.removeEventListener(this);
						}
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" +
							(databaseError != null ? databaseError.getDetails() : "NULL") +
							"***");

					if (agendaLastUpdateDetected) {
						if (agendaDatabaseReference != null) {
							agendaDatabaseReference.removeEventListener(this);
						}
					}
				}
			});
		}
	}

	/**
	 * Parses each agenda child in the background and stores the day's JSON in preferences under
	 * its bounds. The result is what that store returns, or false when the snapshot is empty.
	 */
	private class SetContentAgendaTask extends AsyncTask<DataSnapshot, Void, Boolean> {
		private long startOfDay, endOfDay;

		public SetContentAgendaTask(long startOfDay, long endOfDay) {
			this.startOfDay = startOfDay;
			this.endOfDay = endOfDay;
		}

		@Override
		protected Boolean doInBackground(DataSnapshot... dataSnapshots) {
			if (dataSnapshots[0].exists()) {
				JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper();

				Iterator<DataSnapshot> iterator = dataSnapshots[0].getChildren().iterator();
				Agenda agenda;
				while (iterator.hasNext()) {
					agenda = Agenda.parse(iterator.next());
					jsonArrayWrapper.put(agenda.getJSONObject());
					DebugLog.w(ScheduleFragment.this, "SetContentAgendaTask agenda id:" +
							agenda.id +
							"|title:" +
							(agenda.program != null ? agenda.program : "NULL") +
							"***");
				}

				return PreferencesWrapper.setContentAgenda(
						getActivity(), startOfDay, endOfDay, jsonArrayWrapper.toString());
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread and refreshes the pages only when the store reported
			// success.
			if (result) {
				updateUI();
			}
		}
	}
}
