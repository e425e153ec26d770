package com.filebrowserview;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A list of the files and directories of a folder on the external storage, where files and directories can be selected.
 */
public class FileBrowserView extends ListView {

	public interface Listener {
		/**
		 * Invoked on each change of the selection.
		 * @param selectedFiles the selected files and directories
		 */
		void onSelectionChanged( List<File> selectedFiles );
	}


	public final File rootDirectory = Environment.getExternalStorageDirectory();

	public File directory = rootDirectory;

	public final List<File> entries = new ArrayList<>();

	public final ArrayAdapter<String> adapter;

	public Listener listener;


	/**
	 * Initialise a new instance of this class.
	 * @param context the Android context this view lives in
	 * @param attrs attributes given by a parent Android view or activity
	 */
	public FileBrowserView( final Context context, final AttributeSet attrs ) {
		super( context, attrs );

		adapter = new ArrayAdapter<>( context, android.R.layout.simple_list_item_multiple_choice );
		setAdapter( adapter );
		// The list view's checked items are the selection
		setChoiceMode( CHOICE_MODE_MULTIPLE );

		setOnItemClickListener( new OnItemClickListener() {
			@Override
			public void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id ) {
				final File entry = entries.get( position );
				if ( isParentEntry( position ) || entry.isDirectory() ) {
					open( entry );
				} else {
					// The list view has already checked or unchecked the file
					notifySelectionChanged();
				}
			}
		} );
		setOnItemLongClickListener( new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick( final AdapterView<?> parent, final View view, final int position, final long id ) {
				if ( !isParentEntry( position ) ) {
					setItemChecked( position, !isItemChecked( position ) );
					notifySelectionChanged();
				}
				return true;
			}
		} );

		open( rootDirectory );
	}


	/**
	 * @return the absolute path of the current directory.
	 */
	public String getPath() {
		return directory.getAbsolutePath();
	}


	/**
	 * @return the selected files and directories, in list order.
	 */
	public List<File> getSelectedFiles() {
		final List<File> selectedFiles = new ArrayList<>();
		final SparseBooleanArray checked = getCheckedItemPositions();
		for ( int position = 0; position < entries.size(); ++position ) {
			if ( checked.get( position ) ) {
				selectedFiles.add( entries.get( position ) );
			}
		}
		return selectedFiles;
	}


	/**
	 * @param position position of an entry in the list
	 * @return true if the entry is the ".." entry leading to the parent directory.
	 */
	public boolean isParentEntry( final int position ) {
		return position == 0 && !directory.equals( rootDirectory );
	}


	/**
	 * Tell the listener about the current selection.
	 */
	public void notifySelectionChanged() {
		if ( listener != null ) {
			listener.onSelectionChanged( getSelectedFiles() );
		}
	}


	/**
	 * List a directory: folders first, then files, each by name. The selection is cleared.
	 * @param newDirectory directory to list
	 */
	public void open( final File newDirectory ) {
		directory = newDirectory;
		entries.clear();
		adapter.clear();

		// The ".." entry never leads above the root directory
		if ( !directory.equals( rootDirectory ) ) {
			entries.add( directory.getParentFile() );
			adapter.add( ".." );
		}

		// A directory that can't be read lists empty
		final File[] files = directory.listFiles();
		if ( files != null ) {
			Arrays.sort( files, new Comparator<File>() {
				@Override
				public int compare( final File first, final File second ) {
					if ( first.isDirectory() != second.isDirectory() ) {
						return first.isDirectory() ? -1 : 1;
					}
					return first.getName().compareToIgnoreCase( second.getName() );
				}
			} );
			for ( final File file : files ) {
				entries.add( file );
				adapter.add( file.isDirectory() ? file.getName() + File.separator : file.getName() );
			}
		}

		clearChoices();
		notifySelectionChanged();
	}


	/**
	 * Read the current directory again. The selection is cleared.
	 */
	public void refresh() {
		open( directory );
	}


	/**
	 * Set the listener hearing each change of the selection.
	 * @param listener the listener
	 */
	public void setListener( final Listener listener ) {
		this.listener = listener;
	}
}
