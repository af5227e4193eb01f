/*
 * Shows the trivia facts for one date and trivia type in a sticky-header grid, or shows an
 * add-birthday prompt when the date argument is -1. onCreate reads the arguments that newInstance
 * stored, onCreateView picks the layout, and onActivityCreated builds the adapter. Each onStart
 * restarts a CursorLoader whose cursor is swapped into that adapter. The grid gets its adapter
 * only once the shared AgeCalcApplication.COIN_SPENT flag is true. The list image stays disabled
 * until a static ad-availability flag is set; tapping it posts an event, sets the coin flag and
 * slides the grid in.
 */
package com.beltelin.agecalc.ui;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.beltelin.agecalc.AgeCalcApplication;
import com.beltelin.agecalc.Analytics;
import com.beltelin.agecalc.Constants;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.adapters.TriviaAdapter;
import com.beltelin.agecalc.events.AgeCalcEvent;
import com.beltelin.agecalc.provider.AgeCalcContract;
import com.beltelin.agecalc.ui.dialogs.DialogFragmentAddEditBirthday;
import com.beltelin.agecalc.util.Utils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import de.greenrobot.event.EventBus;

/*
 * A simple {@link Fragment} subclass. Use the
 * {@link Fragment_Trivia#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Fragment_Trivia extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SharedPreferences.OnSharedPreferenceChangeListener {

	// Trivia Types
	public static final long TYPE_EVENTS = 1;
	public static final long TYPE_BIRTHS = 2;
	public static final long TYPE_DEATHS = 3;
	public static final long TYPE_HOLIDAYS = 4;

	// Animation Types
	private static final int FANCY_ANIMATION = 101;
	/**
	 * Together with FANCY_ANIMATION, this selects the branch that showFacts takes; any other value
	 * makes showFacts do nothing.
	 */
	private static final int PLAIN_ANIMATION = 201;

	/**
	 * Both values come from the arguments and are written into the loader's selection; a date of
	 * -1 selects the add-birthday layout.
	 */
	private long mTriviaDate;
	private long mTriviaType;
	/**
	 * True only after onCreateView inflated the trivia layout, and onActivityCreated and both
	 * loader callbacks check it, because mAdapter and the grid exist only in that case.
	 */
	private boolean isDateSet = false;
	private TriviaAdapter mAdapter;
	private StickyGridHeadersGridView mGridView;
	/**
	 * These views stay null in the add-birthday layout, which is why enableFetchIfAdAvailable and
	 * the plain showFacts path test iv_list first.
	 */
	private ImageView iv_list;
	private TextView tv_line_01;
	private TextView tv_line_02;

	public interface InitBundle {
		String TRIVIADATE = "mTriviaDate";
		String TRIVIATYPE = "mTriviaType";
	}

	/**
	 * The F_* indexes below follow the order of PROJECTION, so the two must be changed together.
	 */
	public interface TriviaQuery {
		String QUERY_FACTS = "fact_date=? AND fact_type=?";
		String[] PROJECTION = { "_id", "fact_text", "fact_year", "fact_image" };

		int F_id = 0;
		int F_text = 1;
		int F_year = 2;
		int F_image = 3;

	}

	// New instance of the fragment (class) with arguments set
	public static Fragment_Trivia newInstance(long _TriviaDate, long _TriviaType) {
		// The system re-creates fragments through the empty constructor, so the values travel in
		// an arguments Bundle rather than in constructor parameters.
		Fragment_Trivia mFragment_Trivia = new Fragment_Trivia();
		Bundle args = new Bundle();
		args.putLong(InitBundle.TRIVIADATE, _TriviaDate);
		args.putLong(InitBundle.TRIVIATYPE, _TriviaType);
		mFragment_Trivia.setArguments(args);
		return mFragment_Trivia;
	}

	public Fragment_Trivia() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments both fields keep their default of 0, so the trivia layout is used.
		if (getArguments() != null) {
			mTriviaDate = getArguments().getLong(InitBundle.TRIVIADATE);
			mTriviaType = getArguments().getLong(InitBundle.TRIVIATYPE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v_stats_fragment;

		if (mTriviaDate == -1) {
			isDateSet = false;

			v_stats_fragment = inflater.inflate(R.layout.layout_common_add_birthday, container, false);

			v_stats_fragment.findViewById(R.id.emptyViewBirthdays).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the add/edit birthday dialog on the activity's framework fragment
					// manager, passing Constants.NEW_BIRTHDAY.
					DialogFragmentAddEditBirthday.showAddEditBirthdayDialog(getActivity().getFragmentManager(), Constants.NEW_BIRTHDAY);
				}
			});
		} else {
			isDateSet = true;

			v_stats_fragment = inflater.inflate(R.layout.layout_fragment_trivia, container, false);
			if (v_stats_fragment != null) {

				// The empty view is made visible so that it shows while the grid has no adapter or
				// no rows.
				v_stats_fragment.findViewById(R.id.empty).setVisibility(View.VISIBLE);
				mGridView = (StickyGridHeadersGridView) v_stats_fragment.findViewById(R.id.gridViewUpcoming);
				mGridView.setEmptyView(v_stats_fragment.findViewById(R.id.empty));

				iv_list = (ImageView) v_stats_fragment.findViewById(R.id.imageview_list);
				tv_line_01 = (TextView) v_stats_fragment.findViewById(R.id.tv_coins);
				tv_line_02 = (TextView) v_stats_fragment.findViewById(R.id.tv_click);
				iv_list.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						EventBus.getDefault().post(new AgeCalcEvent(101));
						// The flag is set before the call below because showFacts does nothing
						// while the flag is false.
						spendCoin();
						showFacts(FANCY_ANIMATION);
					}
				});
				// The image starts disabled; enableFetchIfAdAvailable turns it on in onResume or
				// when an ad event arrives.
				iv_list.setEnabled(false);

				mGridView.setAreHeadersSticky(false);
			}
			// The flag is set on every creation that has a date, so the PLAIN_ANIMATION call in
			// onActivityCreated attaches the adapter straight away.
			spendCoin();
		}
		return v_stats_fragment;
	}

	private void spendCoin() {
		// The flag is a static on the application class, so every instance of this fragment in the
		// process sees the same value.
		AgeCalcApplication.COIN_SPENT = true;
	}

	private void showFacts(int type) {

		// While the flag is false, neither branch runs and the grid keeps showing its empty view.
		if (AgeCalcApplication.COIN_SPENT) {
			if (type == FANCY_ANIMATION) {
				// Slide the list image out
				YoYo.with(Techniques.SlideOutUp).duration(700).playOn(iv_list);

				tv_line_01.setVisibility(View.INVISIBLE);
				tv_line_02.setVisibility(View.INVISIBLE);

				// The adapter is attached between the two animations so that the grid slides in
				// already holding its rows.
				mGridView.setAdapter(mAdapter);

				// Slide on
				YoYo.with(Techniques.SlideInUp).duration(700).playOn(mGridView);
			} else if (type == PLAIN_ANIMATION) {
				// Show the facts right away, without animation
				if (iv_list != null) {
					// Only this path checks for null, because setUserVisibleHint can call it
					// before onCreateView has run or when the add-birthday layout is in use.
					iv_list.setVisibility(View.GONE);
					tv_line_01.setVisibility(View.GONE);
					tv_line_02.setVisibility(View.GONE);
					mGridView.setAdapter(mAdapter);
				}
			}
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// If we are becoming visible, then...
		if (isVisibleToUser) {
			// Each time the page becomes visible, the facts are attached at once, without
			// animation.
			showFacts(PLAIN_ANIMATION);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isDateSet) {
			// The adapter starts with no cursor; its rows arrive later in onLoadFinished, and the
			// long type is narrowed to int for the adapter.
			mAdapter = new TriviaAdapter(getActivity(), null, 0, (int) mTriviaType);
			mAdapter.setIsShowingHeaders(true);
			showFacts(PLAIN_ANIMATION);
			PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
			registerForContextMenu(mGridView);

			setHasOptionsMenu(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarting the loader reruns the query on every start, so the grid reflects the current
		// rows.
		onRequery();
		// This is paired with unregister in onStop, so events arrive only while the fragment is
		// started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Logs a usage data point labelled with the type; for example, TYPE_BIRTHS gives "Trivia :
		// 2".
		Utils.trackDataPoint(getActivity(), Analytics.ACTIONS.USAGE, Analytics.ACTIONS.USAGE, "Trivia : " + mTriviaType);

		enableFetchIfAdAvailable();
	}

	private void enableFetchIfAdAvailable() {
		// This only ever enables the image; nothing here disables it again.
		if (iv_list != null && (AgeCalcApplication.ADCOLONY_AVAILABLE
				|| AgeCalcApplication.VUNGLE_AVAILABLE)) {
			iv_list.setEnabled(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The two longs are written straight into the selection text, so no selection arguments
		// are passed; for example, date 5 with TYPE_BIRTHS gives "fact_date = 5 AND fact_type =
		// 2". Rows come back newest year first.
		return new CursorLoader(getActivity(), AgeCalcContract.Facts.CONTENT_URI, TriviaQuery.PROJECTION,
				"fact_date = " + mTriviaDate + " AND fact_type = " + mTriviaType, null,
				"fact_year DESC");
	}

	/**
	 * Called by EventBus when an AgeCalcEvent is posted; re-enables fetching when an ad becomes available.
	 */
	public void onEvent(AgeCalcEvent adavailableEvent) {
		// Only event types 103 and 104 re-check the ad flags; all other types, including the 101
		// this fragment posts, are ignored.
		if (adavailableEvent.getEventType() == 103
				|| adavailableEvent.getEventType() == 104) {
			enableFetchIfAdAvailable();
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (isDateSet) {
			// This is guarded because mAdapter is created only when a date is set.
			mAdapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (isDateSet) {
			// Drops the adapter's reference so that it no longer uses the cursor the loader is
			// releasing.
			mAdapter.swapCursor(null);
		}
	}

	public void onRequery() {
		// Restarting discards any existing loader with the same id and starts a fresh query.
		getLoaderManager().restartLoader(getLoaderId(), null, this);
	}

	private int getLoaderId() {
		// Bundle.getInt returns 0 when the key is absent.
		return getArguments().getInt("loaderid");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
