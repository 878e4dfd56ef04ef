/*
 * Shows a storage browser, the contents of the app's Zipper folder and the list of finished tasks
 * on one screen. onCreate creates the Zipper folder under external storage, lists the storage root
 * in the explorer and loads the Recent grid. Tapping a folder row calls getDir again, which
 * rebuilds m_path so that row positions map to paths. Pulling the Recent pane reloads rootFile's
 * listing and redraws the tasks pane, whose static taskList is never added to in this class.
 */
package com.ms.mszipper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;

import com.ms.gallery.AFP_ExplorerAdapter;
import com.ms.gallery.AFP_RecentAdapter;
import com.ms.gallery.AFP_TaskAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: one screen with the Explorer, Recent and Tasks panes.
 */
public class AFP_MainActivity extends Activity {

	/** The app's own folder: archives from Compress and folders from Extract go here. */
	public static File rootFile;
	/** Paths of finished compress and extract tasks. */
	public static ArrayList<String> taskList = new ArrayList<String>();

	private String m_root;
	/**
	 * Full path for each explorer row, in row order; getDir replaces it, so the click listener
	 * always resolves a position against the folder shown last.
	 */
	private List<String> m_path;
	private ListView m_lvExplorer;
	private ArrayList<String> m_recentPath = new ArrayList<String>();
	private AFP_RecentAdapter m_recentAdapter;
	private AFP_TaskAdapter m_taskAdapter;
	private SwipeRefreshLayout m_srRecent;

	@Override
	protected void onCreate(Bundle p_savedInstanceState) {
		super.onCreate(p_savedInstanceState);
		setContentView(R.layout.activity_main);

		m_root = Environment.getExternalStorageDirectory().getPath();
		rootFile = new File(m_root, "Zipper");
		// The result is ignored; if the folder already exists nothing changes.
		rootFile.mkdirs();

		m_lvExplorer = (ListView) findViewById(R.id.lvExplorer);
		m_lvExplorer.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> p_parent, View p_view, int p_position, long p_id) {
				// The position indexes m_path directly, so below the root position 0 is the parent
				// and tapping "../" goes up; taps on files do nothing.
				File m_file = new File(m_path.get(p_position));
				if (m_file.isDirectory()) {
					getDir(m_file.getPath());
				}
			}
		});
		// Runs after m_lvExplorer is assigned, because getDir sets the adapter on it.
		getDir(m_root);

		m_recentAdapter = new AFP_RecentAdapter(this, m_recentPath);
		((GridView) findViewById(R.id.gvRecent)).setAdapter(m_recentAdapter);
		// Must follow the adapter's creation, since loadRecent notifies m_recentAdapter.
		loadRecent();

		m_taskAdapter = new AFP_TaskAdapter(this, taskList);
		((ListView) findViewById(R.id.lvTasks)).setAdapter(m_taskAdapter);

		m_srRecent = (SwipeRefreshLayout) findViewById(R.id.srRecent);
		m_srRecent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadRecent();
				// taskList is filled in place elsewhere, so a redraw is enough here.
				m_taskAdapter.notifyDataSetChanged();
				// Loading is synchronous, so the spinner is stopped at once.
				m_srRecent.setRefreshing(false);
			}
		});
	}

	/**
	 * Lists the folder {@code p_dirPath} in the explorer; below the root, row 0 is "../" leading
	 * to the parent folder.
	 */
	void getDir(String p_dirPath) {
		File m_dir = new File(p_dirPath);
		// A plain string comparison, so the same folder written with a trailing slash would not
		// count as the root and would get a "../" row.
		boolean m_isRoot = p_dirPath.equals(m_root);
		List<String> m_item = new ArrayList<String>();
		m_path = new ArrayList<String>();

		if (!m_isRoot) {
			m_item.add("../");
			m_path.add(m_dir.getParent());
		}
		File[] m_files = m_dir.listFiles();
		// listFiles gives null for an unreadable path or a non-folder; then only the "../" row is
		// shown.
		if (m_files != null) {
			for (File m_file : m_files) {
				m_item.add(m_file.getName());
				m_path.add(m_file.getPath());
			}
		}
		m_lvExplorer.setAdapter(new AFP_ExplorerAdapter(this, m_item, m_path, m_isRoot));
	}

	/**
	 * Reloads the full paths of everything directly in rootFile.
	 */
	void loadRecent() {
		// The list is refilled in place because the adapter holds this same list object.
		m_recentPath.clear();
		File[] m_files = rootFile.listFiles();
		if (m_files != null) {
			for (File m_file : m_files) {
				m_recentPath.add(m_file.getPath());
			}
		}
		m_recentAdapter.notifyDataSetChanged();
	}
}
