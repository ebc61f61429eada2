/*
 * Runs a route search screen. The user picks a place in the action bar search box and can set
 * optional distance, elevation and sport type filters. The activity then requests routes inside a
 * bounding box around that place and hands the result to a list fragment and, where available, a
 * map fragment. All query state lives in one RouteSearchOptions object that callers read through
 * the RouteSearchProvider methods, and registered RouteSearchChangedListener objects are told when
 * options, area or results change. Typing is debounced by a Handler that starts a place lookup and
 * a new search, and requestRunning makes the debounced search and device location updates wait for
 * or skip a running request.
 */
package com.dradatro.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.geolocation.GeolocationSearchResponse;
import at.dradatro.server.comm.resources.data.geolocation.GeolocationSearchResponseEntry;
import at.dradatro.server.comm.resources.data.routes.RouteSearchRequest;
import at.dradatro.server.comm.resources.data.routes.RouteSearchResponse;
import at.dradatro.server.comm.resources.data.routes.RouteSearchResponseRoutesEntry;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.adapter.AutoCompleteAdapter;
import com.dradatro.android.common.data.SportType;
import com.dradatro.android.common.view.DradatroSearchView;
import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.data.RouteSearchHistoryItem;
import com.dradatro.android.data.DradatroGeoPoint;
import com.dradatro.android.fragments.RouteSearchListFragment;
import com.dradatro.android.fragments.maps.googlev2.GoogleV2RouteSearchMapFragment;
import com.dradatro.android.layout.RangeSeekBar;
import com.dradatro.android.net.DradatroWebserviceDataWrapper;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.routes.RouteSearchChangedListener;
import com.dradatro.android.routes.RouteSearchOptions;
import com.dradatro.android.routes.RouteSearchProvider;
import com.dradatro.android.util.GeoUtils;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.WebserviceHelper;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own DradatroSearchView and as the RouteSearchProvider whose
 * getters, listener registry and search methods expose the search state.
 */
public class RouteSearchActivity extends DradatroFragmentActivity implements DradatroSearchView.SearchViewListener, RouteSearchProvider {

	static final int[] distanceKmValues = { -1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 30, 40, 50, 75, 100, 150, 200, 300, 400, -1 };
	static final int[] durationValues = { -1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 30, 40, 50, 75, 100, 150, 200, 300, -1 };
	static final int[] elevationValues = { -1, 50, 100, 150, 200, 250, 300, 400, 500, 600, 700, 800, 900, 1000, 1500, 2000, 2500, -1 };

	static final int[] distanceMetersValues = { -1, 100, 250, 500, 1000, 1500, 2000, 2500, 3000, 4000, 5000, 7500, 10000, 12500, 15000, -1 };

	/**
	 * Device position, kept apart from the search center so the "my location" suggestion can still
	 * be offered after the search has moved elsewhere.
	 */
	private float myLatitude;
	private float myLongitude;
	/**
	 * Center of the current search area. It is set when a suggestion is picked, or when a device
	 * position arrives while no request is running.
	 */
	private float latitude;
	private float longitude;
	/**
	 * Tag of the checked sport button. It starts at 0, so the first programmatic click on the
	 * "any" button (tag -1) counts as a change.
	 */
	int selectedSportTypeId;
	/**
	 * View id of the option row whose panel was last opened. It stays 0 until the first tap, and
	 * the range listener uses it to decide which bounds a seek bar move belongs to.
	 */
	int selectedOptionId;
	private RouteViewModel selectedRoute;
	/**
	 * Latest search result. It is replaced whole on each successful response and is never appended
	 * to in this class.
	 */
	List<RouteViewModel> routes;
	
	DradatroSearchView<GeolocationSearchResponseEntry> searchView;
	View progressView;
	ViewGroup optionsContainer;
	ViewGroup optionsViewContainer;
	TextView currentSelectionView;
	TextView distanceSummary;
	TextView elevationSummary;
	TextView sportSummary;
	private LinearLayout sportTypeContainer;
	View sportTypeScrollView;
	RangeSeekBar<Integer> rangeSeekBar;

	LinearLayout noRoutesView;
	TextView noRoutesText;
	
	RouteSearchOptions searchOptions;
	/**
	 * True while the map fragment is the visible one. It is read from settings in onCreate and
	 * written back in onStop.
	 */
	boolean useMap = true;
	final List<RouteSearchChangedListener> changeListeners = new ArrayList<RouteSearchChangedListener>();
	boolean autoCompleteSelected = false;
	private boolean hasMyLocation = false;
	/**
	 * Set while the debounced search waits for a running request; updateNoRoutesView does nothing
	 * meanwhile.
	 */
	boolean searchPending = false;
	/**
	 * Set just before a route request is sent, and cleared by both callbacks of networkListener.
	 */
	private boolean requestRunning = false;

	private View.OnClickListener sportTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag holds the sport type id. Tapping the button that is already checked does
			// nothing, so listeners are not told twice.
			if ((Integer) view.getTag() != selectedSportTypeId) {
				selectedSportTypeId = (Integer) view.getTag();
				
				if (view instanceof CheckedTextView) {
					// Checks only the child whose tag equals the tapped one.
					for (int i = 0; i < sportTypeContainer.getChildCount(); i++) {
						((CheckedTextView)sportTypeContainer.getChildAt(i)).setChecked(sportTypeContainer.getChildAt(i).getTag().equals(view.getTag()));
					}
					
					int childCount = sportTypeContainer.getChildCount();
					if (childCount >= 1) {
						((CheckedTextView)sportTypeContainer.getChildAt(0)).setChecked(false);
						if (childCount == 2) {
							((CheckedTextView)sportTypeContainer.getChildAt(1)).setChecked(false);
						}
					}
					
					((CheckedTextView)view).setChecked(true);
					sportSummary.setText(((CheckedTextView)view).getText());
				}

				// Tag -1, "any", sends no sport type.
				searchOptions.sportType = selectedSportTypeId == -1 ? null : selectedSportTypeId;
				// Listeners are told after searchOptions is updated, so they read the new sport
				// type.
				for (RouteSearchChangedListener listener : changeListeners) {
					listener.onSearchOptionsChanged();
				}
			}
		}
	};

	/**
	 * Debounces typing: onSearchTextChanged posts message 0 with a 300 ms delay, and the lookup
	 * and route search only run when that message arrives.
	 */
	private final Handler searchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!requestRunning) {
				searchPending = false;
				searchView.setTextNoTextWatcher(searchView.getText().toString() + " ");
				searchView.setTextNoTextWatcher(searchView.getText().toString().trim());
				// The text is looked up as a place. The places found are offered after the local
				// suggestions; picking one moves the search area there.
				Webservice.searchGeolocation(DradatroWebserviceDataWrapper.getGeolocationSearchHelper(searchView.getText()), new NetworkListener() {
					@Override
					public void onSuccess(int status, final Object response) {
						// The suggestion list is built inside runOnUiThread because the callback
						// may arrive off the UI thread and the result replaces the data of
						// searchView.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final ArrayList<AutoCompleteAdapter.AutoCompleteElement> data = new ArrayList<AutoCompleteAdapter.AutoCompleteElement>();
								// Local entries go first and lookup results after them, so the
								// order is my location, history, then places found.
								fillAutoCompleteList(data);
								for (GeolocationSearchResponseEntry entry : ((GeolocationSearchResponse) response).getEntries()) {
									data.add(createAutoCompleteElement(entry, false));
								}
								searchView.setAutoCompleteData(data, RouteSearchActivity.this);
							}
						});
					}

					@Override
					public void onError(int code, Exception exception, String body) {
						// Without an answer only the local suggestions are offered.
					}
				});
				// The route search uses the current area; the area itself only moves once a
				// suggestion is chosen.
				startRouteSearch(true);
			} else {
				// A request is still in flight, so the message is posted again every 300 ms until
				// it ends. The pending flag keeps updateNoRoutesView from judging the old list.
				this.sendEmptyMessageDelayed(0, 300);
				searchPending = true;
			}
		};
	};

	/**
	 * Receives route search results for startRouteSearch. Both outcomes clear requestRunning, so
	 * the handler and setMyLocation can search again.
	 */
	final NetworkListener networkListener = new NetworkListener() {

		@Override
		public void onSuccess(int status, Object response) {
			// A fresh list is built and assigned at the end, so the old list stays intact until
			// the new one is complete.
			List<RouteViewModel> newRouteList = new ArrayList<RouteViewModel>();
			for (RouteSearchResponseRoutesEntry r : ((RouteSearchResponse) response).getRoutes()) {
				newRouteList.add(new RouteViewModel(r));
			}

			routes = newRouteList;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs before the listeners, so the empty-result notice already matches the
					// new list when they redraw.
					updateNoRoutesView();
					for (RouteSearchChangedListener listener : changeListeners) {
						listener.onSearchResultChanged();
					}
				}
			});

			hideProgress();
			requestRunning = false;
		};

		@Override
		public void onError(int code, Exception exception, String body) {
			// The dialog is skipped once the activity is finishing, because a dialog cannot be
			// shown on a window that is going away.
			if (!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RouteSearchActivity.this);
				builder.setMessage(R.string.cant_connect_to_server);
				builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						builder.show();
					}
				});
			}
			requestRunning = false;
			hideProgress();
		};
	}; 
	
	/**
	 * Handles taps on the three option rows (distance, elevation and sport), which all share one
	 * sliding panel, optionsContainer. Taps are ignored while the tapped row is animating.
	 */
	private View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// Dont accept any click during animation
			if (view.getAnimation() == null || view.getAnimation().hasEnded()) {
				// Make the selected TextView show "selected"
				if (selectedOptionId > 0 && findViewById(selectedOptionId) != null) {
					// The previously open row gets its normal background back; the null check
					// guards against an id with no view.
					findViewById(selectedOptionId).setBackgroundResource(com.facebook.android.R.drawable.abc_spinner_ab_holo_dark);
				}
				view.setBackgroundResource(com.facebook.android.R.drawable.abc_spinner_ab_pressed_holo_dark);
				
				final int id = view.getId();
	
				// The open row was tapped again, so the panel slides up and the row loses its
				// pressed background.
				if (optionsContainer.getVisibility() == View.VISIBLE && selectedOptionId == view.getId()) {
					Animation slideOutUp = createSlideAnimation(250, null, null);					
					optionsContainer.setVisibility(View.GONE);
					optionsContainer.setAnimation(slideOutUp);
					optionsContainer.startAnimation(slideOutUp);
					
					view.setBackgroundResource(com.facebook.android.R.drawable.abc_spinner_ab_holo_dark);
				} else if (optionsContainer.getVisibility() == View.GONE) {
					selectOption(id);
					
					optionsContainer.setVisibility(View.VISIBLE);
			
					Animation slideInDown = createSlideInAnimation(250, null, null);
					
					optionsContainer.setAnimation(slideInDown);
					optionsContainer.startAnimation(slideInDown);
				} else {
					// A different row was tapped while the panel is open. The panel slides up and
					// then slides down again with the new row's content.
					Animation slideInDown = createSlideInAnimation(250, null, null);
					
					// The slide-out starts the slide-in when it ends, through
					// setAnimationListenerIfNeeded.
					Animation slideOutUp = createSlideAnimation(250, optionsContainer, slideInDown);
					
					slideInDown.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// The content switches at the start of the slide-in, while the panel
							// is still fully out of view.
							selectOption(id);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {}
					});
	
					optionsContainer.setAnimation(slideOutUp);
					optionsContainer.startAnimation(slideOutUp);
				}
			}
		}
	};
	
	/**
	 * Selected bounds are kept per option, so the shared seek bar can switch between distance and
	 * elevation. The values 0 and 100 are the bar's own limits and mean no requirement.
	 */
	int minDistance = 0;
	int maxDistance = 100;
	int minElevation = 0;
	int maxElevation = 100;

	RangeSeekBar.OnRangeSeekBarChangeListener<Integer> rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, boolean affectViews) {
			// These must be computed before the fields are overwritten; listeners hear about
			// changes only when a bound of the open option actually changed.
			boolean elevation = selectedOptionId == R.id.activity_route_search_option_elevation;
			// Example: the distance panel is open at 0-100 and the bar moves to 10-100. Then
			// affectMinDistance is true and affectMaxDistance is false.
			boolean affectMaxDistance = (elevation ? maxElevation : maxDistance) != maxValue;
			boolean affectMinDistance = (elevation ? minElevation : minDistance) != minValue;
			
			if (elevation) {
				minElevation = minValue;
				maxElevation = maxValue;
			} else {
				minDistance = minValue;
				maxDistance = maxValue;
			}

			boolean hasToUpdateDistance = false;
			boolean hasToUpdateElevation = false;
			
			// When affectViews is false, neither flag below is set, so every bound in
			// searchOptions ends up null.
			if (affectViews) {
				// Both blocks run for any move. The "between" text is only written for the open
				// option, but each flag comes from that option's stored fields.
				if (maxDistance == 100 && minDistance == 0) {
					distanceSummary.setText(R.string.no_requirement);
				} else {
					if (selectedOptionId == R.id.activity_route_search_option_distance) {
						// Continuing the example, the summary shows the "between" string followed
						// by 10-100 km.
						distanceSummary.setText(getString(R.string.between) + " " + minValue + "-" + maxValue + " km");
					}
					
					hasToUpdateDistance = true;
				}
			}
			
			if (affectViews) {
				if (maxElevation == 100 && minElevation == 0) {
					elevationSummary.setText(R.string.no_requirement);
				} else {
					if (selectedOptionId == R.id.activity_route_search_option_elevation) {
						elevationSummary.setText(getString(R.string.between) + " " + minValue + "-" + maxValue + " m");
					}
					
					hasToUpdateElevation = true;
				}
			}
			
			// Clearing all four bounds first means a range left at 0-100 sends no bound at all.
			searchOptions.minDistance = null;
			searchOptions.maxDistance = null;
			searchOptions.minElevation = null;
			searchOptions.maxElevation = null;

			if (hasToUpdateDistance) {
				searchOptions.minDistance = minDistance;
				searchOptions.maxDistance = maxDistance;
			}

			if (hasToUpdateElevation) {
				searchOptions.minElevation = minElevation;
				searchOptions.maxElevation = maxElevation;
			}

			// After selectOption loads the stored values, nothing differs when the bar reports
			// them back, so no options change is announced.
			if (affectMinDistance || affectMaxDistance) {
				for (RouteSearchChangedListener listener : changeListeners) {
					listener.onSearchOptionsChanged();
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_route_search, savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		
		progressView = findViewById(R.id.activity_route_search_progress);
		optionsContainer = (ViewGroup) findViewById(R.id.activity_route_search_options_container);
		optionsViewContainer = (ViewGroup) findViewById(R.id.activity_route_search_options_view_container);
		currentSelectionView = (TextView) findViewById(R.id.activity_route_search_options_current_selection);
		distanceSummary = (TextView) findViewById(R.id.activity_route_search_option_distance_summary);
		elevationSummary = (TextView) findViewById(R.id.activity_route_search_option_elevation_summary);
		sportSummary = (TextView) findViewById(R.id.activity_route_search_option_sport_summary);
		sportTypeContainer = (LinearLayout) findViewById(R.id.activity_route_search_options_sport_type);
		sportTypeScrollView = findViewById(R.id.activity_route_search_options_scrollview_sport_type);
		
		// Created before populateSportTypes, whose programmatic click writes
		// searchOptions.sportType.
		searchOptions = new RouteSearchOptions();
		routes = new ArrayList<RouteViewModel>();
		
		findViewById(R.id.activity_route_search_option_distance).setOnClickListener(optionClickListener);
		findViewById(R.id.activity_route_search_option_elevation).setOnClickListener(optionClickListener);
		findViewById(R.id.activity_route_search_option_sport).setOnClickListener(optionClickListener);

		// One seek bar from 0 to 100 serves both distance and elevation; selectOption loads the
		// bounds of whichever panel is open.
		rangeSeekBar = new RangeSeekBar<Integer>(0, 100, this);
		rangeSeekBar.setNotifyWhileDragging(true);
		optionsViewContainer.addView(rangeSeekBar);
		
		noRoutesView = (LinearLayout) findViewById(R.id.activity_route_search_no_routes);
		noRoutesText = (TextView) findViewById(R.id.activity_route_search_no_routes_text);

		// Set listener
		rangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);
		
		// Hide options container per default
		optionsContainer.setVisibility(View.GONE);
		
		// Must run after sportTypeContainer, sportSummary and searchOptions are set, because it
		// selects the "any" button at once.
		populateSportTypes();
		
		useMap = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().routeSearchUseMap.get();
		
		TextView toggleView = (TextView) findViewById(R.id.activity_route_search_toggle_view);

		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// On first start both fragments are created. After recreation the FragmentManager brings
		// them back with their hidden state, so only the toggle label needs setting.
		if (savedInstanceState == null) {
			Fragment mapFragment = null;
			// The map fragment is created only when Play Services are reported available. Without
			// it the toggle is hidden and the list is the only view.
			if (DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playServicesAvailable.get()) {
				mapFragment = GoogleV2RouteSearchMapFragment.newInstance();
			}
			RouteSearchListFragment listFragment = RouteSearchListFragment.newInstance();
	
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.activity_route_search_fragment_container, listFragment, "list");

			if (mapFragment != null) {
				ft.add(R.id.activity_route_search_fragment_container, mapFragment, "map");
				// Both fragments share one container, and the one not chosen by useMap is hidden.
				ft.hide(useMap ? listFragment : mapFragment);
				toggleView.setText(useMap ? R.string.route_search_list : R.string.route_search_map);
			} else {
				toggleView.setVisibility(View.GONE);
			}

			ft.commit();
		} else {
			GoogleV2RouteSearchMapFragment mapFragment = (GoogleV2RouteSearchMapFragment) fragmentManager.findFragmentByTag("map");
			fragmentManager.findFragmentByTag("list");

			if (mapFragment != null) {
				toggleView.setText(useMap ? R.string.route_search_list : R.string.route_search_map);
			} else {
				toggleView.setVisibility(View.GONE);
			}
		}

		noRoutesText.setText(useMap ? R.string.no_routes_found_map : R.string.no_routes_found_list);
		ContentProviderManager.getInstance(this).cleanUpRouteSearchHistory();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saved here so the chosen view comes back on the next start.
		DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().routeSearchUseMap.set(useMap);
	}

	private void setLocation(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	@Override
	public final float getLatitude() {
		return latitude;
	}
	
	@Override
	public final float getLongitude() {
		return longitude;
	}
	
	/**
	 * Called with each device position. It stores the position for the "my location" suggestion
	 * and, unless a request is running, centers the area there and searches. A position that
	 * arrives during a request only refreshes the suggestions.
	 */
	@Override
	public final void setMyLocation(float latitude, float longitude) {
		myLatitude = latitude;
		myLongitude = longitude;
		hasMyLocation = true;
		
		// searchView exists only after onCreateOptionsMenu has run.
		if (searchView != null) {
			final ArrayList<AutoCompleteAdapter.AutoCompleteElement> data = new ArrayList<AutoCompleteAdapter.AutoCompleteElement>();
			fillAutoCompleteList(data);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					searchView.setAutoCompleteData(data, false, RouteSearchActivity.this);
				}
			});
		}
		
		if (!requestRunning) {
			setLocation(latitude, longitude);
			searchAt(latitude, longitude);
			startRouteSearch(true);
		}
	}
	
	/**
	 * Fills the sport row: an "any" button with tag -1 comes first, then one button for each
	 * configured sport type id, tagged with that id.
	 */
	private void populateSportTypes() {
		LayoutInflater inflater = LayoutInflater.from(RouteSearchActivity.this);
		
		CheckedTextView item = (CheckedTextView) inflater.inflate(R.layout.activity_route_search_sport_type_item, null);
		item.setText(R.string.any);
		item.setTag(Integer.valueOf(-1));
		item.setOnClickListener(sportTypeClickListener);
		sportTypeContainer.addView(item);
		
		// Selects "any" through the click listener, so the check state, the summary and
		// searchOptions.sportType are set exactly as on a user tap.
		sportTypeClickListener.onClick(item);
		
		for (int sportTypeId : ((DradatroConfiguration)ApplicationStatus.getInstance().getConfiguration()).getAllSportTypes()) {
			item = (CheckedTextView) inflater.inflate(R.layout.activity_route_search_sport_type_item, null);
			item.setText(SportType.getSportTypeName(RouteSearchActivity.this, sportTypeId));
			item.setTag(Integer.valueOf(sportTypeId));
			item.setOnClickListener(sportTypeClickListener);
			sportTypeContainer.addView(item);
		}
	}
	
	/**
	 * Appends local suggestions to data. The device position comes first, but only when the box is
	 * empty. History entries follow when their name starts with the typed text, ignoring case, so
	 * an empty box offers every history entry.
	 */
	private void fillAutoCompleteList(List<AutoCompleteAdapter.AutoCompleteElement> data) {
		if (searchView != null) {
			if (hasMyLocation && searchView.getText().length() == 0) {
				GeolocationSearchResponseEntry item = new GeolocationSearchResponseEntry();
				item.setName(getString(R.string.my_location));
				item.setDescription("");
				item.setLatitude(myLatitude);
				item.setLongitude(myLongitude);
				
				data.add(new AutoCompleteAdapter.AutoCompleteElement(item, R.drawable.ic_action_location_2, item.getName(), item.getDescription()));
			}
			
			List<RouteSearchHistoryItem> routeSearchHistoryItems = ContentProviderManager.getInstance(this).getRouteSearchHistory();
			for (RouteSearchHistoryItem routeSearchHistoryItem : routeSearchHistoryItems) {
				if (routeSearchHistoryItem.name.toLowerCase().startsWith(searchView.getText().toLowerCase())) {
					GeolocationSearchResponseEntry item = new GeolocationSearchResponseEntry();
					item.setName(routeSearchHistoryItem.name);
					item.setDescription(routeSearchHistoryItem.description);
					item.setLatitude(routeSearchHistoryItem.latitude);
					item.setLongitude(routeSearchHistoryItem.longitude);
	
					data.add(createAutoCompleteElement(item, true));
				}
			}
		}
	}

	/**
	 * History entries get the clock icon; lookup results pass 0 instead of an icon resource.
	 */
	private static AutoCompleteAdapter.AutoCompleteElement createAutoCompleteElement(GeolocationSearchResponseEntry item, boolean history) {
		return new AutoCompleteAdapter.AutoCompleteElement(item, history ? R.drawable.ic_action_time : 0, item.getName(), item.getDescription());
	}
	
	@Override
	public final void onSearchTextChanged(Editable s) {
		// Two or more characters start the debounced search. Removing the queued message restarts
		// the 300 ms wait, so typing "Wie" and then "Wien" within 300 ms gives one search for
		// "Wien". Shorter text only shows local suggestions.
		if (s.length() > 1) {
			searchHandler.removeMessages(0);
			searchHandler.sendEmptyMessageDelayed(0, 300);
		} else {
			final ArrayList<AutoCompleteAdapter.AutoCompleteElement> data = new ArrayList<AutoCompleteAdapter.AutoCompleteElement>();
			fillAutoCompleteList(data);
			searchView.setAutoCompleteData(data, RouteSearchActivity.this);
		}
	}

	/**
	 * Moves the search to the chosen place. The "my location" entry is recognised by its name; it
	 * clears the box and is not stored. Any other place is written into the box and added to the
	 * search history.
	 */
	@Override
	public final void onAutoCompleteItemSelected(Object selected) {
		autoCompleteSelected = true;
		GeolocationSearchResponseEntry entry = (GeolocationSearchResponseEntry) selected;
		
		if (!entry.getName().equals(getString(R.string.my_location))) {
			if (entry.getDescription().equals("")) {
				searchView.setText(entry.getName());
			} else {
				searchView.setText(entry.getName() + ", " + entry.getDescription());
			}
			searchView.clearFocus();
			searchView.jumpToFirstPosition();
			
			RouteSearchHistoryItem item = new RouteSearchHistoryItem(entry.getName(), entry.getDescription(), entry.getLatitude(), entry.getLongitude());
			ContentProviderManager.getInstance(this).addItemToRouteSearchHistory(item);
		} else {
			searchView.setText("");
			searchView.clearFocus();
		}
		
		// Center and area are set before the search, because startRouteSearch sends nothing while
		// the corners are null.
		setLocation(entry.getLatitude().floatValue(), entry.getLongitude().floatValue());
		searchAt(entry.getLatitude().floatValue(), entry.getLongitude().floatValue());
		startRouteSearch(true);
	}
	
	/**
	 * The area is one base side length around the point (n = 1).
	 */
	private void searchAt(float latitude, float longitude) {
		setSearchArea(latitude, longitude, 1);
	}
	
	/**
	 * Builds the request's bounding box around a point, using a base side length from the sport
	 * type multiplied by n. Example: sport type 9 with n = 2 gives 30 * 2 = 60. With no sport type
	 * the switch uses 1, which keeps the default of 10.
	 */
	@Override
	public final void setSearchArea(float latitude, float longitude, int n) {
		int boundingBoxSideLength = 10;
		
		// Bounding box size depends on the selected sport type
		switch (searchOptions.sportType != null ? searchOptions.sportType : 1) {
			case 3 :
			case 4 :
			case 8 :
			case 22 :
				boundingBoxSideLength = 20;
				break;
			case 9 :
			case 10 :
			case 13 :
			case 18 :
			case 29 :
			case 53 :
				boundingBoxSideLength = 30;
				break;
		}
		
		GeoUtils.BoundingBox boundingBox = GeoUtils.getBoundingBox(latitude, longitude, boundingBoxSideLength * n);

		// Corners are stored as integer millionths of a degree, truncated by the cast, so latitude
		// 48.5 becomes 48500000. The top left corner takes the largest latitude and the smallest
		// longitude.
		searchOptions.topLeft = new DradatroGeoPoint((int) (boundingBox.getMaxLatitude() * 1E06), (int) (boundingBox.getMinLongitude() * 1E06));
		searchOptions.bottomRight = new DradatroGeoPoint((int) (boundingBox.getMinLatitude() * 1E06), (int) (boundingBox.getMaxLongitude() * 1E06));

		for (RouteSearchChangedListener listener : changeListeners) {
			listener.onSearchAreaChanged();
		}
	}

	/*
	 * Action bar menu items
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search box is created here, which is why other methods check searchView for null.
		searchView = new DradatroSearchView<GeolocationSearchResponseEntry>(getActionBar().getThemedContext());
		searchView.setHint(R.string.route_search_actionbar_hint);
		searchView.setSearchViewListener(this);

		final ArrayList<AutoCompleteAdapter.AutoCompleteElement> data = new ArrayList<AutoCompleteAdapter.AutoCompleteElement>();
		fillAutoCompleteList(data);
		searchView.setAutoCompleteData(data, false, RouteSearchActivity.this);
		
		menu.add ("Search").setIcon(R.drawable.ic_action_ab_search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	/**
	 * Switches between the list and map fragments by their tags and does nothing when there is no
	 * map fragment. The label always names the view that is not shown.
	 */
	public void toggleListMap(View view) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.findFragmentByTag("map") != null) {
			useMap = !useMap;

			fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(useMap ? "list" : "map")).show(fragmentManager.findFragmentByTag(useMap ? "map" : "list")).commit();
			
			((TextView)view).setText(useMap ? R.string.route_search_list : R.string.route_search_map);
			noRoutesText.setText(useMap ? R.string.no_routes_found_map : R.string.no_routes_found_list);
		}
	}

	@Override
	public final List<RouteViewModel> getRoutes() {
		return routes;
	}

	@Override
	public final int getSelectedSportTypeId() {
		return selectedSportTypeId;
	}

	@Override
	public final RouteSearchOptions getSearchOptions() {
		return searchOptions;
	}

	/**
	 * Sends one route request for the current options. With clearOldResult, the page is reset to 1
	 * and the progress view is shown. With false, the page already in searchOptions is kept, so a
	 * caller can ask for a later page.
	 */
	@Override
	public final void startRouteSearch(boolean clearOldResult) {
		if (clearOldResult) {
			searchOptions.page = 1;
			showProgress();
		}
		
		RouteSearchOptions options = searchOptions;
		WebserviceHelper<RouteSearchRequest, RouteSearchResponse> webserviceHelper = null;
		// No request is made until setSearchArea has set both corners.
		if (options.topLeft != null && options.bottomRight != null) {
			webserviceHelper = DradatroWebserviceDataWrapper.getRouteSearchHelper(options.sportType, options.topLeft, options.bottomRight, options.minDistance, options.maxDistance, options.minElevation, options.maxElevation, options.page, options.pageSize, options.sortBy, options.sortOrder, options.minDuration, options.maxDuration);
		}
		if (webserviceHelper != null) {
			// The flag is set before sending, so a debounced search waiting in the handler keeps
			// retrying until networkListener clears it.
			requestRunning = true;
			Webservice.searchRoutes(webserviceHelper, networkListener);
		}
	}
	
	@Override
	public final void showProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressView.setVisibility(View.VISIBLE);
				updateNoRoutesView();
			}
		});
	}
	
	@Override
	public final void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressView.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public final void addRouteSearchChangedListener(RouteSearchChangedListener listener) {
		changeListeners.add(listener);
	}
	
	@Override
	public final void removeRouteSearchChangedListener(RouteSearchChangedListener listener) {
		changeListeners.remove(listener);
	}
	
	/**
	 * Opens the details for a route. When the local store reports the route as not deleted,
	 * details open at once. When it reports the route deleted or has no record (null), the trace
	 * is fetched first and details open once it arrives, with an error dialog if the fetch fails.
	 */
	@Override
	public final void onRouteSelected(final RouteViewModel route) {
		if (route != null) {
			for (RouteSearchChangedListener listener : changeListeners) {
			}
			
			Boolean routeDeleted = ContentProviderManager.getInstance(this).isRouteDeleted(route.serverRouteId.get());
			if (routeDeleted != null && !routeDeleted) {
				openRouteDetail(route.serverRouteId.get());
			} else {
				showProgress();
				
				NetworkListener traceListener = new NetworkListener() {
					@Override
					public void onError(int code, Exception exception, String body) {
						RouteSearchActivity.this.hideProgress();
						if (!isFinishing()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(RouteSearchActivity.this);
							builder.setMessage(R.string.cant_connect_to_server);
							builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									builder.show();
								}
							});
						}
					}
					
					@Override
					public void onSuccess(int status, Object result) {
						RouteSearchActivity.this.hideProgress();
						openRouteDetail(route.serverRouteId.get());
					}
				};
				
				Webservice.getRouteTrace(DradatroWebserviceDataWrapper.getRouteTraceHelper(), route.serverRouteId.get(), traceListener);
			}
		}
	}

	@Override
	public final RouteViewModel getSelectedRoute() {
		return selectedRoute;
	}
	
	/**
	 * The detail screen is given the route's server id under this extra key.
	 */
	private void openRouteDetail(String id) {
		Intent intent = new Intent(RouteSearchActivity.this, RouteDetailActivity.class);
		intent.putExtra("RouteDetailActivity:routeServerId", id);
		startActivity(intent);
	}

	/**
	 * Loads the panel for a row. For distance or elevation, the stored bounds go into the shared
	 * bar and the range listener runs with affectViews true to refresh the summary and
	 * searchOptions. Any other id, meaning the sport row, shows the sport list instead.
	 */
	private void selectOption(int id) {
		// Show the appropriate SeekBar view
		selectedOptionId = id;
		
		boolean showRangeView = false;
		if (selectedOptionId == R.id.activity_route_search_option_distance) {
			rangeSeekBar.setSelectedMinValue(minDistance);
			rangeSeekBar.setSelectedMaxValue(maxDistance);
			showRangeView = true;
		} else if (selectedOptionId == R.id.activity_route_search_option_elevation) {
			rangeSeekBar.setSelectedMinValue(minElevation);
			rangeSeekBar.setSelectedMaxValue(maxElevation);
			showRangeView = true;
		} 
		
		if (showRangeView) {
			rangeChangeListener.onRangeSeekBarValuesChanged(rangeSeekBar, rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue(), true);
			optionsViewContainer.setVisibility(View.VISIBLE);
			sportTypeScrollView.setVisibility(View.GONE);
		} else {
			optionsViewContainer.setVisibility(View.GONE);
			sportTypeScrollView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Slide-out moves the view up by its own height. When given a view and a follow animation, it
	 * starts that animation on the view when it ends.
	 */
	private Animation createSlideAnimation(long duration, View animationView, Animation followAnimation) {
		TranslateAnimation slideOutUp = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
		slideOutUp.setDuration(duration);
		slideOutUp.setInterpolator(new AccelerateDecelerateInterpolator());
		setAnimationListenerIfNeeded(slideOutUp, animationView, followAnimation);
		return slideOutUp;
	}

	/**
	 * Slide-in starts one own height above the view's place and ends in place.
	 */
	private Animation createSlideInAnimation(long duration, View animationView, Animation followAnimation) {
		TranslateAnimation slideInDown = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideInDown.setDuration(duration);
		slideInDown.setInterpolator(new AccelerateDecelerateInterpolator());
		setAnimationListenerIfNeeded(slideInDown, animationView, followAnimation);
		return slideInDown;
	}

	private void setAnimationListenerIfNeeded(Animation mainAnimation, final View animationView, final Animation followAnimation) {
		if (animationView != null && followAnimation != null) {
			mainAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Setting the same layout params again requests a new layout. Resetting the
					// follow animation lets it run from the start even if it has run before.
					animationView.setLayoutParams(animationView.getLayoutParams());
					followAnimation.reset();
					animationView.startAnimation(followAnimation);
				}
			});
		}
	}
	
	@Override
	public final void updateNoRoutesView() {
		// Skipped while a debounced search waits, because routes then still holds the previous
		// query's result.
		if (!searchPending) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (routes.isEmpty()) {
						noRoutesView.setVisibility(View.VISIBLE);
					} else {
						noRoutesView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	public final void hideOptions() {
		if (optionsContainer.getVisibility() == View.VISIBLE) {
			Animation slideOutUp = createSlideAnimation(250, null, null);
			optionsContainer.setVisibility(View.GONE);
			optionsContainer.setAnimation(slideOutUp);
			optionsContainer.startAnimation(slideOutUp);
			
			findViewById(selectedOptionId).setBackgroundResource(com.facebook.android.R.drawable.abc_spinner_ab_holo_dark);
		}
	}
	
}
