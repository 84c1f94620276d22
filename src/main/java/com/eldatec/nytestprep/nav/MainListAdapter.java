/*
 * Binds a list of Exam records to list rows and spinner drop-down rows, each with a title label
 * and an action icon. For each row it builds local PDF file names from the exam's title, year and
 * month, plus the last path segment of its reference. It checks which of those files exist under
 * MainActivity's storage path and shows a start icon when all needed files are present, otherwise
 * a download icon. Tapping the icon either opens the exam in MuPDFActivity, passing the key and
 * reference URIs as extras, or asks MainActivity to download each missing file; long-pressing the
 * label offers deletion. The context must be a MainActivity, because the click handler casts it.
 */
package com.eldatec.nytestprep.nav;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatec.nytestprep.MuPDFActivity;
import com.eldatec.nytestprep.R;

import java.io.File;
import java.util.List;

public class MainListAdapter extends ArrayAdapter<Exam> {
		/**
		 * Kept so getCustomView can inflate rows from the same layout given to the superclass and
		 * read items by position from the same list.
		 */
		Context context;
		int layoutResID;
		List<Exam> spinnerData;
	public MainListAdapter(Context context, int resource, int textViewResourceId,
			List<Exam> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.layoutResID = resource;
		this.spinnerData = objects;
	}
	public MainListAdapter(Context context, int resource,
			List<Exam> objects) {
		super(context, resource, objects);
		this.context = context;
		this.layoutResID = resource;
		this.spinnerData = objects;

	}

	/**
	 * Drop-down and collapsed views both go through getCustomView, so spinner and list rows look
	 * and behave alike.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return getCustomView(position, convertView, parent);
	}
	public View getCustomView(int position, View convertView, final ViewGroup parent) 
	{
			final ListItemHolder listItemHolder;
			View spinnerRow = convertView;
			
			// A row is inflated only when no recycled view is offered; the holder kept in the tag
			// saves repeated findViewById calls. The layout must contain the button1 and text ids.
			if (null == spinnerRow)
			{
				final LayoutInflater layoutInflater = LayoutInflater.from(context);
				spinnerRow = layoutInflater.inflate(layoutResID, parent, false);
				listItemHolder = new ListItemHolder();
				listItemHolder.button = spinnerRow.findViewById(R.id.button1);
				listItemHolder.name = spinnerRow.findViewById(R.id.text);
				spinnerRow.setTag(listItemHolder);
			} 
			else
			{
				listItemHolder = (ListItemHolder) spinnerRow.getTag();
			}
			
			final Exam examItem = spinnerData.get(position);
			final String dir = MainActivity.getBooksStoragePath(context);
			// Names are plain concatenations: title "Bio", year "2019" and month "June" give
			// "Bio2019JuneExam.pdf" and "Bio2019JuneKey0.pdf".
			final String examFileName = examItem.Title+examItem.Year+examItem.Month+"Exam.pdf";
			final String keyFileName = examItem.Title+examItem.Year+examItem.Month+"Key0.pdf";
			String refFileName = "";
			Boolean noReference = true;
			// Only the last segment of the reference path names the local file, so "a/b/ref.pdf"
			// gives "ref.pdf". Without a reference refFileName stays empty, ref then points at the
			// directory itself, and noReference keeps it out of the check.
			if( examItem.refrence != null ) {
				String[] sref = examItem.refrence.split("/");
				refFileName = sref[sref.length-1];
				noReference = false;
			}
			final File exam = new File(dir+examFileName);
			final File key = new File(dir+keyFileName);
			final File ref = new File(dir+refFileName);
			
			Boolean refEx = false;
			if( !noReference && ref.exists() ) {
				refEx = true;
			}
				
			// The start icon needs the exam and the key, plus the reference only when the exam has
			// one.
			if( exam.exists() && key.exists() && (refEx || noReference) ){
				listItemHolder.button.setImageDrawable (context.getResources().getDrawable(R.drawable.start));
			}
			else{
				listItemHolder.button.setImageDrawable (context.getResources().getDrawable(R.drawable.down));
			}
			
			listItemHolder.name.setText(examItem.Title+ " "+examItem.Month+ " "+examItem.Year);
			// Effectively final copy for the listeners; empty means the exam has no reference.
			final String ifileName = refFileName;
			// The neutral choice removes only the reference file. The positive choice removes the
			// exam and key, and removes the reference too only for ELA exams. notifyDataSetChanged
			// redraws the rows so the icons match the files left. Returning false leaves the long
			// click unconsumed.
			listItemHolder.name.setOnLongClickListener(new View.OnLongClickListener() { 
				@Override
			    public boolean onLongClick(View v) {
					new AlertDialog.Builder(context)
			        .setTitle("Delete ")
			        .setNeutralButton("Refrence", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
							if( !ifileName.equals("") )
								ref.delete();
							MainListAdapter.this.notifyDataSetChanged();
			            }
			         })
				    .setPositiveButton("Exam and Key", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
							exam.delete();
							key.delete();
							 if( examItem.Subject.equals("ELA") && !ifileName.equals("") )
								ref.delete();
							MainListAdapter.this.notifyDataSetChanged();
				        }
				     })
				     .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {}
				     })	
			     .show();

			      return false;
				}
			});
			
			listItemHolder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final MainActivity activity =(MainActivity) context;
					
					// i is 0 only when a reference exists, so r is true without a reference and
					// otherwise equals ref.exists(). This is the same rule used to choose the
					// icon.
					int i = 1;
					if( examItem.refrence != null ) {
						examItem.refrence.split("/");
						i = 0;
					}
					
					// without a reference only the exam and key are needed
					boolean r = i != 0 ;
					if( !r )
						r = ref.exists();
					if( exam.exists() && key.exists() && r ){
						// The exam URI is the intent data. The key URI, the reference URI when
						// there is one, and the attempt count travel as extras under "Key",
						// "Refrence" and "attempts".
						final Uri uri = Uri.fromFile(exam);     
				        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				        intent.setClass(activity, MuPDFActivity.class);
				        final Bundle b = new Bundle();
				        if( examItem.refrence != null )
				        	b.putString("Refrence", Uri.fromFile(ref).toString());
						b.putString("Key", Uri.fromFile(key).toString());
						b.putInt("attempts", examItem.attempts);
						intent.putExtras(b);
				        activity.startActivity(intent);
					}
					else{
						// Each missing file is requested on its own, tagged "Exam", "Key" or "Ref"
						// with its local name, so files already on disk are not fetched again.
						if( !exam.exists() )
							MainActivity.downloadFile(activity, examItem, "Exam", examFileName);
						if( !key.exists() )
							MainActivity.downloadFile(activity, examItem, "Key", keyFileName);
						if( !ifileName.equals("") && !ref.exists() )
							MainActivity.downloadFile(activity, examItem, "Ref", ifileName);
					}
				}
			});
			
			return spinnerRow;
		}
		
		/**
		 * Holds the row's icon and label views, attached to the row through its tag.
		 */
		private static class ListItemHolder
		{
			ImageView button;
			TextView name;
			TextView email;
			LinearLayout linlay;
		}
}
