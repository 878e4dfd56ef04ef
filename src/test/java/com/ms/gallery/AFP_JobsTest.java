/*
 * Drives the app end to end under Robolectric by building AFP_MainActivity over an external
 * storage that holds a Photos folder. Each test taps rows, menu buttons and popup menu items as a
 * user would, then checks the resulting files, dialogs, toasts and list rows. Helpers find rows by
 * their shown text, open a row's popup and tap an item, wait for background AsyncTasks through the
 * serial executor and call the Recent pane's refresh listener. Because the static taskList
 * outlives each activity, setUp clears it first.
 */
package com.ms.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.mszipper.AFP_MainActivity;
import com.ms.mszipper.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs, each from AFP_MainActivity through the rows' menu buttons and menu items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AFP_JobsTest {

	private File m_storage, m_photos;
	private AFP_MainActivity m_activity;

	@Before
	public void setUp() throws Exception {
		AFP_MainActivity.taskList.clear();
		m_storage = Environment.getExternalStorageDirectory();
		m_photos = new File(m_storage, "Photos");
		// Photos holds two files and a sub folder with two more, so both flat and nested archive
		// entries get tested.
		write(new File(m_photos, "a.png"), "png bytes");
		write(new File(m_photos, "b.txt"), "text");
		write(new File(m_photos, "sub/c.txt"), "inner c");
		write(new File(m_photos, "sub/d.txt"), "inner d");
		// setup() runs the activity through onCreate, so rootFile exists and the explorer and
		// Recent lists are loaded before each test.
		m_activity = Robolectric.buildActivity(AFP_MainActivity.class).setup().get();
	}

	private static void write(File p_file, String p_text) throws Exception {
		p_file.getParentFile().mkdirs();
		Files.write(p_file.toPath(), p_text.getBytes("UTF-8"));
	}

	private AbsListView list(int p_id) {
		// Idling the main looper applies pending adapter changes before the children are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AbsListView) m_activity.findViewById(p_id);
	}

	/** The row's name: a name in the explorer, a full path in Recent and Tasks. */
	private static String text(View p_row, int p_id) {
		// Explorer rows use lr_tvFileName; Recent and Tasks rows use tvFileName.
		return ((TextView) p_row.findViewById(p_id == R.id.lvExplorer ? R.id.lr_tvFileName : R.id.tvFileName)).getText().toString();
	}

	private View row(int p_id, String p_name) {
		AbsListView m_list = list(p_id);
		// Only laid-out children are searched, which is why the class asks for a screen 1200dp
		// tall: rows below the visible area would not be found.
		for (int i = 0; i < m_list.getChildCount(); i++) {
			if (text(m_list.getChildAt(i), p_id).equals(p_name)) {
				return m_list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + p_name);
	}

	private List<String> names(int p_id) {
		AbsListView m_list = list(p_id);
		List<String> m_names = new ArrayList<String>();
		for (int i = 0; i < m_list.getChildCount(); i++) {
			m_names.add(text(m_list.getChildAt(i), p_id));
		}
		// Sorting makes the result independent of the order listFiles returns.
		Collections.sort(m_names);
		return m_names;
	}

	/** Taps the explorer row's menu button and then the menu item {@code p_item}. */
	private void explorerMenu(String p_name, int p_item) {
		row(R.id.lvExplorer, p_name).findViewById(R.id.more).performClick();
		// The adapter's popupmenu field is read after the click, when it is expected to hold this
		// row's menu.
		AFP_ExplorerAdapter m_adapter = (AFP_ExplorerAdapter) list(R.id.lvExplorer).getAdapter();
		assertTitledAndTap(m_adapter.popupmenu, p_item);
	}

	/** Taps the Recent row's archive or folder menu button and then the menu item {@code p_item}. */
	private void recentMenu(File p_file, int p_item) {
		View m_row = row(R.id.gvRecent, p_file.getPath());
		AFP_RecentAdapter m_adapter = (AFP_RecentAdapter) list(R.id.gvRecent).getAdapter();
		// A visible reMore marks an archive row; folder rows show reMoreFol instead.
		boolean m_archive = m_row.findViewById(R.id.reMore).getVisibility() == View.VISIBLE;
		m_row.findViewById(m_archive ? R.id.reMore : R.id.reMoreFol).performClick();
		assertTitledAndTap(m_archive ? m_adapter.popupmenu : m_adapter.popupmenuFol, p_item);
	}

	private static void assertTitledAndTap(PopupMenu p_menu, int p_item) {
		// Also fails if the item is missing, since findItem would return null.
		assertTrue(p_menu.getMenu().findItem(p_item).getTitle().length() > 0);
		assertTrue(p_menu.getMenu().performIdentifierAction(p_item, 0));
	}

	private static String infoText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.infoTxt)).getText().toString();
	}

	/** Waits for the AsyncTasks started so far, then runs their onPostExecute. */
	private static void finishTasks() throws Exception {
		// An empty task queued on the serial executor runs only after every task queued there
		// before it, so get returns once they are done, waiting at most 20 seconds; idling the
		// looper then delivers their onPostExecute.
		FutureTask<Void> m_done = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(m_done);
		m_done.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the Recent pane: the spinner runs and the listener the activity registered is called. */
	private void pullToRefresh() throws Exception {
		SwipeRefreshLayout m_swipe = (SwipeRefreshLayout) m_activity.findViewById(R.id.srRecent);
		// The listener is read by reflection because setRefreshing(true) does not call it; turning
		// the spinner on first lets the assertFalse show that the listener turned it off.
		Field m_listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		m_listener.setAccessible(true);
		m_swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) m_listener.get(m_swipe)).onRefresh();
		assertFalse(m_swipe.isRefreshing());
	}

	/** Compresses the explorer's folder {@code p_name}: the one archive in rootFile. */
	private File compress(String p_name) throws Exception {
		explorerMenu(p_name, R.id.compress);
		// A progress dialog is shown while compressing and must be closed once the task finishes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		finishTasks();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		File[] m_zips = AFP_MainActivity.rootFile.listFiles();
		// Expects rootFile to hold only the new archive, so call this just once on an empty
		// rootFile.
		assertEquals(1, m_zips.length);
		return m_zips[0];
	}

	@Test
	public void startMakesRootFolderAndListsStorage() {
		assertEquals(new File(m_storage, "Zipper"), AFP_MainActivity.rootFile);
		assertTrue(AFP_MainActivity.rootFile.isDirectory());
		// Storage holds only the Photos folder from setUp and the Zipper folder onCreate created.
		assertEquals(Arrays.asList("Photos", "Zipper"), names(R.id.lvExplorer));
	}

	@Test
	public void browseIntoFolderAndBackUp() {
		assertEquals(View.VISIBLE, row(R.id.lvExplorer, "Photos").findViewById(R.id.more).getVisibility());
		View m_photosRow = row(R.id.lvExplorer, "Photos");
		// performItemClick with the row's own position fires the activity's click listener, which
		// opens the folder.
		list(R.id.lvExplorer).performItemClick(m_photosRow, list(R.id.lvExplorer).getPositionForView(m_photosRow), 0);
		assertEquals(Arrays.asList("../", "a.png", "b.txt", "sub"), names(R.id.lvExplorer));
		assertEquals(0, list(R.id.lvExplorer).getPositionForView(row(R.id.lvExplorer, "../")));
		// Below the root, the menu button shows only on folder rows, not on "../" or plain files.
		assertEquals(View.INVISIBLE, row(R.id.lvExplorer, "../").findViewById(R.id.more).getVisibility());
		assertEquals(View.INVISIBLE, row(R.id.lvExplorer, "b.txt").findViewById(R.id.more).getVisibility());
		assertEquals(View.VISIBLE, row(R.id.lvExplorer, "sub").findViewById(R.id.more).getVisibility());
		assertEquals(R.drawable.ic_png, shadowOf(((ImageView) row(R.id.lvExplorer, "a.png").findViewById(R.id.lr_ivFileIcon)).getDrawable()).getCreatedFromResId());

		list(R.id.lvExplorer).performItemClick(row(R.id.lvExplorer, "../"), 0, 0);
		assertEquals(Arrays.asList("Photos", "Zipper"), names(R.id.lvExplorer));
	}

	@Test
	public void explorerIconFollowsExtensionAtAnyRow() {
		// Eight filler rows push the checked paths to positions 8 to 10; the same list serves as
		// names and paths, and the root flag means no "../" row is added.
		List<String> m_paths = new ArrayList<String>(Collections.nCopies(8, "/d/x"));
		m_paths.addAll(Arrays.asList("/d/a.png", "/d/b.JPG", "/d/noext"));
		AFP_ExplorerAdapter m_adapter = new AFP_ExplorerAdapter(m_activity, m_paths, m_paths, true);
		int[] m_icons = new int[3];
		for (int i = 0; i < 3; i++) {
			View m_row = m_adapter.getView(8 + i, null, list(R.id.lvExplorer));
			m_icons[i] = shadowOf(((ImageView) m_row.findViewById(R.id.lr_ivFileIcon)).getDrawable()).getCreatedFromResId();
		}
		// .png gives ic_png, upper-case .JPG gives ic_jpeg, and a name with no extension gives the
		// plain file icon.
		assertArrayEquals(new int[] {R.drawable.ic_png, R.drawable.ic_jpeg, R.drawable.file}, m_icons);
	}

	@Test
	public void explorerInfoShowsFolder() {
		explorerMenu("Photos", R.id.info);
		// Only the start is compared because the date changes with each run.
		assertTrue(infoText().startsWith("Folder : Photos\n\nPath : " + m_photos.getPath() + "\n\nDate : "));
	}

	@Test
	public void compressZipsFolderChildrenAndRecordsTask() throws Exception {
		File m_zip = compress("Photos");
		// The archive is named after the folder, followed by digits and .zip.
		assertTrue(m_zip.getName().matches("Photos\\d+\\.zip"));
		assertEquals(Arrays.asList(m_photos.getPath()), AFP_MainActivity.taskList);
		List<String> m_entries = new ArrayList<String>();
		try (ZipFile m_file = new ZipFile(m_zip)) {
			m_file.stream().forEach(e -> m_entries.add(e.getName()));
		}
		Collections.sort(m_entries);
		// Entries are relative to the compressed folder, with no "Photos/" prefix, and the sub
		// folder gets its own "sub/" entry.
		assertEquals(Arrays.asList("a.png", "b.txt", "sub/", "sub/c.txt", "sub/d.txt"), m_entries);
	}

	@Test
	public void compressEmptyFolderWritesEmptyArchive() throws Exception {
		new File(m_storage, "Empty").mkdirs();
		// The activity is rebuilt so the explorer lists the newly made Empty folder.
		m_activity = Robolectric.buildActivity(AFP_MainActivity.class).setup().get();
		try (ZipFile m_file = new ZipFile(compress("Empty"))) {
			assertEquals(0, m_file.size());
		}
	}

	@Test
	public void pullShowsArchivesAndFoldersWithTheirMenus() throws Exception {
		File m_zip = compress("Photos");
		File m_folder = new File(AFP_MainActivity.rootFile, "Old");
		write(new File(m_folder, "o.txt"), "old");
		// Compressing does not update Recent by itself; the new archive shows only after a pull.
		assertEquals(Collections.emptyList(), names(R.id.gvRecent));

		pullToRefresh();
		// Sorted, the Old folder path comes before the Photos archive path.
		assertEquals(Arrays.asList(m_folder.getPath(), m_zip.getPath()), names(R.id.gvRecent));
		View m_zipRow = row(R.id.gvRecent, m_zip.getPath());
		assertEquals(View.VISIBLE, m_zipRow.findViewById(R.id.reMore).getVisibility());
		assertEquals(View.INVISIBLE, m_zipRow.findViewById(R.id.reMoreFol).getVisibility());
		View m_folderRow = row(R.id.gvRecent, m_folder.getPath());
		assertEquals(View.INVISIBLE, m_folderRow.findViewById(R.id.reMore).getVisibility());
		assertEquals(View.VISIBLE, m_folderRow.findViewById(R.id.reMoreFol).getVisibility());
	}

	@Test
	public void extractGivesBackTheFolderTree() throws Exception {
		File m_zip = compress("Photos");
		pullToRefresh();
		recentMenu(m_zip, R.id.extract);
		finishTasks();
		// Extraction makes a folder in rootFile named after the archive without ".zip".
		File m_out = new File(AFP_MainActivity.rootFile, m_zip.getName().replace(".zip", ""));
		for (String m_name : new String[] {"a.png", "b.txt", "sub/c.txt", "sub/d.txt"}) {
			assertArrayEquals(Files.readAllBytes(new File(m_photos, m_name).toPath()), Files.readAllBytes(new File(m_out, m_name).toPath()));
		}
		// Each finished task appends its source: first the compressed folder, then the extracted
		// archive.
		assertEquals(Arrays.asList(m_photos.getPath(), m_zip.getPath()), AFP_MainActivity.taskList);
	}

	@Test
	public void extractOfNonArchiveLetsAppGoOn() throws Exception {
		File m_bad = new File(AFP_MainActivity.rootFile, "bad.zip");
		write(m_bad, "not an archive");
		pullToRefresh();
		recentMenu(m_bad, R.id.extract);
		finishTasks();
		// Extracting a file that is not an archive still ends with the usual toast and records the
		// task.
		assertEquals("File is extract...plz pull to refresh", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(m_bad.getPath()), AFP_MainActivity.taskList);
	}

	@Test
	public void deleteRemovesArchiveAndFolderWithContents() throws Exception {
		File m_zip = new File(AFP_MainActivity.rootFile, "x.zip");
		write(m_zip, "zip");
		File m_folder = new File(AFP_MainActivity.rootFile, "Old");
		write(new File(m_folder, "o.txt"), "old");
		write(new File(m_folder, "in/p.txt"), "old p");
		// A plain file with an upper-case .ZIP is shown with the folder menu, and that menu's
		// delete also removes a plain file.
		File m_plain = new File(AFP_MainActivity.rootFile, "b.ZIP");
		write(m_plain, "plain file in a folder row");
		File m_busy = new File(AFP_MainActivity.rootFile, "busy.zip");
		// busy.zip is a non-empty folder shown as an archive row; File.delete cannot remove it, so
		// the delete fails with a toast and the row stays after a pull.
		write(new File(m_busy, "f.txt"), "a folder that File.delete cannot remove");
		pullToRefresh();
		recentMenu(m_zip, R.id.eDelete);
		recentMenu(m_folder, R.id.foldelete);
		recentMenu(m_plain, R.id.foldelete);
		assertFalse(m_zip.exists());
		assertFalse(m_folder.exists());
		assertFalse(m_plain.exists());
		recentMenu(m_busy, R.id.eDelete);
		assertEquals("File is not deleted", ShadowToast.getTextOfLatestToast());
		pullToRefresh();
		assertEquals(Arrays.asList(m_busy.getPath()), names(R.id.gvRecent));
	}

	@Test
	public void recentInfoShowsNameAndPath() throws Exception {
		File m_zip = new File(AFP_MainActivity.rootFile, "x.zip");
		write(m_zip, "zip");
		File m_folder = new File(AFP_MainActivity.rootFile, "Old");
		m_folder.mkdirs();
		pullToRefresh();
		recentMenu(m_zip, R.id.reinfo);
		// Recent info shows only name and path, with no date line.
		assertEquals("Folder : x.zip\n\nPath : " + m_zip.getPath(), infoText());
		recentMenu(m_folder, R.id.folinfo);
		assertEquals("Folder : Old\n\nPath : " + m_folder.getPath(), infoText());
	}

	@Test
	public void tasksShowFinishedTasksAfterRefresh() throws Exception {
		File m_music = new File(m_storage, "Music");
		write(new File(m_music, "m.txt"), "music");
		m_activity = Robolectric.buildActivity(AFP_MainActivity.class).setup().get();
		// Both compressions start before either one finishes; each records its own folder.
		View m_photosMore = row(R.id.lvExplorer, "Photos").findViewById(R.id.more);
		// Both menu buttons are found before any click; each compress item is tapped right after
		// its own click, because the next click replaces the adapter's popupmenu.
		View m_musicMore = row(R.id.lvExplorer, "Music").findViewById(R.id.more);
		AFP_ExplorerAdapter m_adapter = (AFP_ExplorerAdapter) list(R.id.lvExplorer).getAdapter();
		m_photosMore.performClick();
		assertTitledAndTap(m_adapter.popupmenu, R.id.compress);
		m_musicMore.performClick();
		assertTitledAndTap(m_adapter.popupmenu, R.id.compress);
		finishTasks();
		pullToRefresh();
		// Both folders are recorded; sorting puts Music before Photos.
		assertEquals(Arrays.asList(m_music.getPath(), m_photos.getPath()), names(R.id.lvTasks));
	}
}
