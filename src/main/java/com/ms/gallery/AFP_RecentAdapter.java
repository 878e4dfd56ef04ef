/*
 * Lists stored paths and gives each row a popup menu chosen by its path: rows whose path contains
 * ".zip" can be extracted, deleted or described, and the rest can be force-deleted or described.
 * Extraction runs in MyTask, which reads the adapter's shared pos field that the menu handler sets
 * just before starting it. When unzipping finishes, the archive path is appended to
 * AFP_MainActivity.taskList. Deleting never removes the row from the adapter's list, so the toast
 * asks the user to pull to refresh.
 */
package com.ms.gallery;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.internal.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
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
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class AFP_RecentAdapter extends BaseAdapter 
{

	    Context context;
	    /**
	     * Held by reference, not copied, so changes the caller makes to this list show up here
	     * after notifyDataSetChanged.
	     */
	    ArrayList<String> arrayListPath;
	    
	    PopupMenu popupmenu,popupmenuFol;
		/**
		 * Row index for MyTask, which reads this field in doInBackground and onPostExecute instead
		 * of taking a parameter, so it must be set before execute is called.
		 */
		int pos;
	
	    public AFP_RecentAdapter(Context context, ArrayList<String> arraylist)
	    {
	        this.context = context;
	        this.arrayListPath = arraylist;
		
	    }

	    public int getCount() {
	        return arrayListPath.size();
	    }

	    public Object getItem(int position)
	    {
	        // Returns the position itself, not the path string at that position.
	        return position;
	    }

	    public long getItemId(int position)
	    {
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {
	        ViewHolder viewHolder;
	        LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        if(convertView==null)
	        {

	            // Passing the parent with false gives the row the parent's layout params without
	            // attaching it; the list view attaches the row itself.
	            convertView = inflater.inflate(R.layout.row_image,parent, false);
	            viewHolder=new ViewHolder();

	            viewHolder.imageView= (ImageView) convertView.findViewById(R.id.gridImage);
	            viewHolder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
	            viewHolder.reMore = (ImageView) convertView.findViewById(R.id.reMore);
	            viewHolder.reMoreFol = (ImageView) convertView.findViewById(R.id.reMoreFol);
	            convertView.setTag(viewHolder);
	        }
	        else
	        {
	            viewHolder=(ViewHolder)convertView.getTag();
	        }
	        
	        viewHolder.tvFileName.setText(arrayListPath.get(position));
	        	// The test matches ".zip" anywhere in the path, so "/x/a.zip.bak" also gets the
	        	// archive menu; any other path gets the folder menu.
	        	if(arrayListPath.get(position).contains(".zip"))
	        	{
	        		 viewHolder.imageView.setImageResource(R.drawable.zip_unpresed);
	        		 viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        		 viewHolder.reMore.setVisibility(View.VISIBLE);
	        		 viewHolder.reMoreFol.setVisibility(View.INVISIBLE);
	        	}
	        	else
	        	{
	        		 viewHolder.imageView.setImageResource(R.drawable.file_unpresed);
	        		 viewHolder.reMore.setVisibility(View.INVISIBLE);
	        		 viewHolder.reMoreFol.setVisibility(View.VISIBLE);
	        	}
	        	
	        	
	        	
	        // Listeners are set on every bind, not only on inflation, because a recycled row must
	        // open the menu for its current position rather than the one it was first built for.
	        viewHolder.reMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PopMenuDisplay(v, position);
					
				}
			});
	        
	        viewHolder.reMoreFol.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PopMenuDisplayFol(v, position);
					
				}
			});
	        // A fresh slide-in animation is attached on every bind, so recycled rows animate again
	        // while scrolling.
	        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
	    	convertView.setAnimation(anim);
	        return convertView;
	    }

	    private class ViewHolder
	    {
	        ImageView imageView;
	        TextView tvFileName;
	        ImageView reMore;
	        ImageView reMoreFol;
	    }
	    
	    /**
	     * Builds a new themed popup on each tap; po is final so the menu handler uses the row that
	     * was tapped, even after the view is recycled.
	     */
	    public void PopMenuDisplay(View view, final int po)
		{
			Context wrapper = new ContextThemeWrapper(context, R.style.popupMenuStyle);
			 popupmenu = new PopupMenu(wrapper, view);
			
			 MenuInflater menuInflater = popupmenu.getMenuInflater();
			 menuInflater.inflate(R.menu.remain, popupmenu.getMenu());
			 
			 popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		        @Override
		        public boolean onMenuItemClick(MenuItem item) {
		            int id = item.getItemId();
		           
		            switch(id)
		            {
		            case R.id.extract:
		            	// Set before creating the task because MyTask has no position parameter
		            	// and reads this field.
		            	pos = po;
		            	new MyTask().execute(null,null,null);
		                return true;
		                
		            case R.id.eDelete:
		            	
		            	 File file = new File(arrayListPath.get(po));
		            	 // File.delete returns false rather than throwing, for example for a
		            	 // non-empty directory, and the result picks the toast text.
		            	 Toast.makeText(context, file.delete() ? "File is deleted...plz pull to refresh" : "File is not deleted", Toast.LENGTH_SHORT).show();
		            	return true;
		            	
		            case R.id.reinfo:
		            	
		            	Dialog dialog = new Dialog(context);
		            	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            	dialog.setContentView(R.layout.warning_layout);
		            	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		            	TextView infoTxt = (TextView)dialog.findViewById(R.id.infoTxt);
		            	File nf = new File(arrayListPath.get(po));
		            	// Shows only the name and full path; unlike the folder rows of the
		            	// explorer adapter, no date is shown.
		            	infoTxt.setText("Folder : "+ nf.getName()+"\n\nPath : "+arrayListPath.get(po));
		            	dialog.show();
		            	return true;
		            }
					return false;
		        }
		    });
			 
			popupmenu.show();
		}
	    
	    
	    public void PopMenuDisplayFol(View view, final int po)
		{
			Context wrapper = new ContextThemeWrapper(context, R.style.popupMenuStyle);
			popupmenuFol = new PopupMenu(wrapper, view);
			
			 MenuInflater menuInflater = popupmenuFol.getMenuInflater();
			 menuInflater.inflate(R.menu.folmain, popupmenuFol.getMenu());
			 
			 popupmenuFol.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		        @Override
		        public boolean onMenuItemClick(MenuItem item) {
		            int id = item.getItemId();
		           
		            switch(id)
		            {
		            case R.id.foldelete:
		            	
		            	 File dir = new File(arrayListPath.get(po));
		            	    try {
								// Deletes a folder with all its contents, or a plain file. A failure is
								// printed and told in a toast.
								FileUtils.forceDelete(dir);
								 Toast.makeText(context, "File is deleted...plz pull to refresh", Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(context, "File is not deleted", Toast.LENGTH_SHORT).show();
							}
		            	return true;
		            	
		            case R.id.folinfo:
		            		
		            		Dialog dialog = new Dialog(context);
			            	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			            	dialog.setContentView(R.layout.warning_layout);
			            	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			            	TextView infoTxt = (TextView)dialog.findViewById(R.id.infoTxt);
			            	File nf = new File(arrayListPath.get(po));
			            	infoTxt.setText("Folder : "+ nf.getName()+"\n\nPath : "+arrayListPath.get(po));
			            	dialog.show();
		            	return true;
		            }
					return false;
		        }
		    });
			 
			popupmenuFol.show();
		}
	    
	    
	    class MyTask extends AsyncTask<Integer, Integer, String> 
		{
			private ProgressDialog progressDialog;
			
		    @Override
		    protected void onPreExecute() {
		    	// Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so
		    	// it stays up until onPostExecute dismisses it.
		    	progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
		    	super.onPreExecute();
		    }

		    @Override
		    protected String doInBackground(Integer... params) 
		    {
				AFP_ZipManager zipManager = new AFP_ZipManager();
				
		        String path = arrayListPath.get(pos);
		        
		        File nf = new File(path);
		        
		        Log.e("ffff",nf.getName());
		        // The folder name is cut at the first dot, so "photos.2020.zip" is extracted into
		        // a folder named "photos".
		        int iend = nf.getName().indexOf(".");
		        String fName = nf.getName().substring(0 , iend);
		        
		        Log.e("fssf",fName);
		        // The target folder sits under AFP_MainActivity.rootFile; mkdirs creates it and
		        // any missing parents, and an existing folder of that name is reused.
		        File newFol = new File(AFP_MainActivity.rootFile+"/"+fName+"/");
		        newFol.mkdirs();
		        
		        zipManager.unzip(arrayListPath.get(pos),newFol.getPath());
		        
				return null;
			}
		    
		    @Override
		    protected void onPostExecute(String result) {
		    	// Runs on the UI thread after unzip returns, so the archive path is recorded in
		    	// taskList only after extraction ends.
		    	AFP_MainActivity.taskList.add(arrayListPath.get(pos));
		        progressDialog.dismiss();
		        
		        Toast.makeText(context, "File is extract...plz pull to refresh", Toast.LENGTH_SHORT).show();
		        super.onPostExecute(result);
		    }
			
		}
}
