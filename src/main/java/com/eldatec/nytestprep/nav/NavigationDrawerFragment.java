package com.eldatec.nytestprep.nav;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.eldatec.nytestprep.db.EventDataSQLHelperB;

import java.util.ArrayList;

/**
 * The drawer's list of subjects: "ALL", then each Subject of the exam table.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundColor(Color.WHITE);
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Joins this fragment to its drawer once MainActivity has opened the database, lists the
	 * subjects and selects the first entry.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		MainActivity.subjects = new ArrayList<>();
		MainActivity.subjects.add("ALL");
		Cursor cursor = MainActivity.db.query(true, EventDataSQLHelperB.EXAMTABLE, new String[]{"Subject"},
				null, null, null, null, "Subject ASC", null);
		while (cursor.moveToNext()) {
			MainActivity.subjects.add(cursor.getString(0));
		}
		cursor.close();
		mDrawerListView.setAdapter(new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_list_item_activated_1, MainActivity.subjects));
		selectItem(0);
	}

	private void selectItem(int position) {
		mDrawerListView.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mFragmentContainerView);
		mCallbacks.onNavigationDrawerItemSelected(position);
		// The list's adapter exists once PlaceholderFragment has made its view.
		if (MainActivity.PlaceholderFragment.adapter != null) {
			MainActivity.PlaceholderFragment.loadRegentsExamsList(MainActivity.subjects.get(position));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}
}
