package com.ms.gallery;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.internal.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.mszipper.AFP_MainActivity;
import com.ms.mszipper.AFP_ZipManager;
import com.ms.mszipper.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Adapter over two parallel lists: m_item supplies the row text and m_path the full path at the
 * same index. Both lists must be the same length, because getCount uses only m_item.
 */
public class AFP_ExplorerAdapter extends BaseAdapter {

	Context m_context;
	private List<String> m_item;
	private List<String> m_path;
	public ArrayList<Integer> m_selectedItem;
	Boolean m_isRoot;
	
	PopupMenu popupmenu;
	/**
	 * Row chosen for compression. MyTask copies this field when it is made instead of taking a
	 * parameter, so it must be set before the task is created.
	 */
	int pos;
	
	public AFP_ExplorerAdapter(Context p_context, List<String> p_item, List<String> p_path, Boolean p_isRoot) {

		this.m_context = p_context;
		this.m_item = p_item;
		this.m_path = p_path;
		this.m_selectedItem = new ArrayList<Integer>();
		m_isRoot = p_isRoot;
		
	}

	public int getCount() {
		return m_item.size();
	}

	public Object getItem(int position) {
		return m_item.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/*
	 * Here we take all the widget(Image View, TextView), retrieve data from
	 * array (m_item, m_path) , which has data and set to widget to display data
	 * respectively
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(final int p_position, View p_convertView, ViewGroup p_parent) {

		View m_view;
		ViewHolder m_viewHolder;
		/**
		 * If we don't have View created for some position only then we are going to inflate the Layout
		 * which will be row of this listview.
		 */
		if (p_convertView == null) {

			m_view = LayoutInflater.from(m_context).inflate(R.layout.galleryrow, null);

			m_viewHolder = new ViewHolder();
			m_viewHolder.m_tvFileName = (TextView) m_view.findViewById(R.id.lr_tvFileName);
			m_viewHolder.m_tvDate = (TextView) m_view.findViewById(R.id.lr_tvdate);
			m_viewHolder.m_ivIcon = (ImageView) m_view.findViewById(R.id.lr_ivFileIcon);
			m_viewHolder.m_more = (ImageView) m_view.findViewById(R.id.more);
			m_view.setTag(m_viewHolder);

		} else {

			m_view = p_convertView;
			m_viewHolder = (ViewHolder) m_view.getTag();
		
		}
		
		/**
		 * Set the text in TextView with Text from list at given position {@code p_position}.
		 */
		m_viewHolder.m_tvFileName.setText(m_item.get(p_position));
		m_viewHolder.m_ivIcon.setImageResource(setFileImageType(new File(m_path
				.get(p_position)), p_position));

		m_viewHolder.m_tvDate.setText(getLastDate(p_position));

		File file = new File(m_path.get(p_position));
		// Only directories get the overflow menu button; plain files hide it but keep their row
		// space.
		if(!file.isDirectory())
		{
			m_viewHolder.m_more.setVisibility(View.INVISIBLE);
		}
		else
		{
			m_viewHolder.m_more.setVisibility(View.VISIBLE);
		}
		
		// Below the root, the first row never gets a menu, whatever its type.
		if(!m_isRoot && p_position == 0)
		{
			m_viewHolder.m_more.setVisibility(View.INVISIBLE);
		}
		
		// The listener is set again on every bind so a recycled row opens the menu for its current
		// position.
		m_viewHolder.m_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopMenuDisplay(v, p_position);
				
			}
		});
		
		// Runs on every bind, so recycled rows slide in again while scrolling.
		Animation anim = AnimationUtils.loadAnimation(m_context, android.R.anim.slide_in_left);
    	m_view.setAnimation(anim);
		return m_view;
	}

	/**
	 * This function is used set image according to file type: a folder gets
	 * the folder icon, png and jpg files get their own icons and any other
	 * file gets the generic file icon.
	 * 
	 * @param m_file
	 * @return Image resource ID which will be set to ImageView
	 */
	private int setFileImageType(File m_file, int po) {

		int m_imageRes = R.drawable.file;

		// -1 when the path has no dot; that value never reaches substring.
		final int m_lastIndex = m_file.getAbsolutePath().lastIndexOf(".");
		String m_filepath = m_file.getAbsolutePath();
		if (m_file.isDirectory()) {

			m_imageRes = R.drawable.file_unpresed;

		} else {
			if (m_lastIndex >= 0) {

				// Case-insensitive, so ".PNG" matches. ".jpeg" is not matched and gets the generic
				// icon.
				if (m_filepath.substring(m_lastIndex).equalsIgnoreCase(".png")) {

					m_imageRes = R.drawable.ic_png;

				} else if (m_filepath.substring(m_lastIndex).equalsIgnoreCase(".jpg")) {

					m_imageRes = R.drawable.ic_jpeg;

				}

			}
		}

		return m_imageRes;
	}

	/**
	 * This class is used for holding references to UI Components in Row of ListView.
	 * 
	 * TextView	: m_tvFileName - Shows the name of File or Folder in Row
	 * TextView	: m_tvDate - Shows the last modified date in Row
	 * ImageView : m_ivIcon - Shows the Image in Row according to file's type(folder, png, jpeg)
	 * ImageView : m_more - Opens the popup menu of a folder
	 *
	 */
	class ViewHolder {
		TextView m_tvFileName, m_tvDate;

		ImageView m_ivIcon, m_more;
	}

	/**
	 * This function returns the last modified date of File at given position {@code p_pos}
	 * @param p_pos
	 * @return
	 */
	String getLastDate(int p_pos) {
		
		File m_file = new File(m_path.get(p_pos));
		// A new formatter per call, since SimpleDateFormat instances must not be shared across
		// threads.
		SimpleDateFormat m_dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String m_date = m_dateFormat.format(m_file.lastModified());
		
		return m_date;
	}
	
	/**
	 * Menu for folder rows (info, compress), themed through a ContextThemeWrapper.
	 */
	public void PopMenuDisplay(View view, final int po)
	{
		Context wrapper = new ContextThemeWrapper(m_context, R.style.popupMenuStyle);
		 popupmenu = new PopupMenu(wrapper, view);
		
		 MenuInflater menuInflater = popupmenu.getMenuInflater();
		 menuInflater.inflate(R.menu.main, popupmenu.getMenu());
		 
		 popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
	            int id = item.getItemId();
	           
	            switch(id)
	            {
	            case R.id.info:
	            	Dialog dialog = new Dialog(m_context);
	            	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            	dialog.setContentView(R.layout.warning_layout);
	            	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	            	TextView infoTxt = (TextView)dialog.findViewById(R.id.infoTxt);
	            	
	            	infoTxt.setText("Folder : "+ m_item.get(po)+"\n\nPath : "+m_path.get(po)+"\n\nDate : "+getLastDate(po));
	            	dialog.show();
	                return true;
	                
	            case R.id.compress:
	            	pos = po;
	            	new MyTask().execute(null,null,null);
	            	Toast.makeText(m_context, "Zip Completed At.." + m_path.get(pos), Toast.LENGTH_SHORT).show();
	            	return true;
	            	default :
	            		break;
                }
				// False tells PopupMenu the item was not handled here.
				return false;
	        }
	    });
		
		popupmenu.show();
	}
	
	/**
	 * Zips the direct children of the folder at pos into one archive under
	 * AFP_MainActivity.rootFile.
	 */
	class MyTask extends AsyncTask<Integer, Integer, String> 
	{
		private ProgressDialog progressDialog;
		// This task's own row, so a later compression cannot change what it zips and records.
		private final int pos = AFP_ExplorerAdapter.this.pos;
		
	    @Override
	    protected void onPreExecute() {
	    	progressDialog = new ProgressDialog(m_context);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
	    	super.onPreExecute();
	    }

	    @Override
	    protected String doInBackground(Integer... params) 
	    {
	    	// Entries are built as folder + "/" + child name; subfolders are passed as they are,
	    	// not listed further.
	    	String[] s = getFileNames(GetFiles(m_path.get(pos)),m_path.get(pos));
	    	
			AFP_ZipManager zipManager = new AFP_ZipManager();
			
			// nextInt(10000) gives 0..9999 as a name suffix. For example, "/x/Photos" with n =
			// 4821 becomes rootFile + "/Photos4821.zip".
			Random generator = new Random(); 
			int n = 10000;
			 n = generator.nextInt(n);
			
	        String path = m_path.get(pos);
	        zipManager.zip(s,AFP_MainActivity.rootFile+"/"+ path.substring(path.lastIndexOf("/")+1)+n+".zip");
	        
			return null;
		}
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	// Runs on the UI thread after the zip call returns, recording the source folder.
	    	AFP_MainActivity.taskList.add(m_path.get(pos));
	        progressDialog.dismiss();
	        super.onPostExecute(result);
	    }
		
	}
	/**
	 * mkdirs creates a missing directory first. listFiles returns null if the path is not a
	 * readable directory.
	 */
	public File[] GetFiles(String DirectoryPath) {
		File f = new File(DirectoryPath);
		File[] file;
		f.mkdirs();
		file = f.listFiles();
		return file;
	}

	/**
	 * The file array must not be null. An empty array yields null rather than a zero-length array.
	 */
	public String[] getFileNames(File[] file, String dir) {

		String[] arrayFiles = new String[file.length];
		if (file.length == 0)
			arrayFiles = null;
		else {
			for (int i = 0; i < file.length; i++) {
				arrayFiles[i] = dir + "/" + file[i].getName();
			}
		}
		return arrayFiles;
	}
}
