/*
 * Lets the user browse the file system from two root entries, the filesystem root and external
 * storage, and pick a .zip or .rar archive for import into the local bookshelf database. Clicks on
 * folders and archives hand the file to a FileScanTask constructed with this activity; while the
 * progress dialog is up, further clicks are ignored. importBook looks up the archive path in the
 * local_book table and skips the import when the stored file is at least as new. Otherwise it
 * writes the book and then deletes the collected paths of missing archives. Free space on external
 * storage is measured with StatFs.
 */
package com.torsavel.vcomic;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.util.ThemeResources;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileBrowserActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	public static final String fileSeparator = File.separator;
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

	private View headerView5;
	private ImageView backImage;
	private TextView titleText2;
	private TextView statusText;
	private ProgressBar progressBar;

	private AlertDialog progressDialog;

	private ListView fileListView;
	private SimpleAdapter fileAdapter;

	/**
	 * Toggled each time the filesystem-root entry is clicked. When it turns false, the list
	 * returns to the two root entries instead of scanning.
	 */
	private boolean inRootFolder;
	boolean decompressFlag;
	boolean archiveSelected;
	String decompressDirPath;

	boolean isZipFile;
	boolean isRarFile;

	String currentDirectory;
	ArchiveEntry pendingBook;

	/**
	 * Parallel to rootNames: index i gives the file and the label of the i-th root entry built in
	 * onCreate.
	 */
	private File[] rootFiles = {new File(fileSeparator), new File(externalStoragePath)};
    private String[] rootNames = {"全部文件", "SD卡"};

    ArrayList currentItems = null;
    private ArrayList rootItems = null;

    boolean showRoot = true;
    
    /**
     * Replaced with a fresh list on each importBook call.
     */
    private ArrayList missingPaths = new ArrayList();

	ThemeResources themeHelper;

	/**
	 * Returns the lower-cased name up to the first dot. For example, "Comic.Vol1.zip" gives
	 * "comic", a name starting with a dot gives "", a name without a dot is returned whole, and
	 * null gives "".
	 */
	String getBaseName(java.io.File file){
		String baseName = "";
		if(file != null){
			String fileName = file.getName().toLowerCase();
			int dotPoint = fileName.indexOf(".");
			if(dotPoint != -1){
				if(dotPoint < fileName.length()){
					baseName = fileName.substring(0, dotPoint);
				}
			}else{
				baseName = fileName;
			}
		}
		return baseName;
	}
	
	/**
	 * For a null entry, it only posts ImageHintRunnable to the main thread. Otherwise it scans
	 * local_book for rows with the same archive path. If the file at that path exists and is at
	 * least as new as the entry, it closes the store and returns without writing. Missing files
	 * count as time 0 and their paths are collected. After the scan, the book is written and the
	 * collected paths are deleted from the table.
	 */
	void importBook(ArchiveEntry lbook){
		if(lbook!=null){
			missingPaths = new ArrayList();
			BookshelfStore localStore = new BookshelfStore(this, "local_shelf.db", "local_book");
			Cursor c = localStore.queryTable("local_book");
			if(c!=null&&c.getCount()!=0){
				c.moveToFirst();
				do{
					if(c!=null){
						String archivePath = c.getString(c.getColumnIndex("local_compress_path"));
						if(archivePath.equals(lbook.archivePath)){
							long lastModified = 0;
							java.io.File file = new java.io.File(archivePath);
							if(file.exists())
								lastModified = file.lastModified();
							else
								missingPaths.add(archivePath);
							// For example, a stored archive modified at 2000 against an entry with
							// lastModified 1500 ends the import. A missing file (time 0) does not
							// stop it unless the entry's own time is 0 or less.
							if(lastModified>=lbook.lastModified){
								c.close();
								localStore.close();
								return;
							}
							
						}
					}
				}while(c.moveToNext());
			}

			localStore.updateLocalBook(lbook.extractDir, lbook.path, lbook.title, lbook.archivePath, lbook.type, lbook.size, null);
			c.close();
			localStore.close();
			String[] paths = new String[missingPaths.size()];
			for(int i=0;i<missingPaths.size();i++){
				paths[i] = (String)missingPaths.get(i);
			}
			removeMissingBooks(paths);
		}else{
			runOnUiThread(new ImageHintRunnable(this));
		}
	}

    /**
     * Each map's icon, name and path values fill the matching views of file_d_item. The extra
     * "file" key is not bound to any view and is read back in onItemClick.
     */
    void showFileList(List items){

		fileAdapter = new ThemedSimpleAdapter(this, this, items, R.layout.file_d_item,
				new String[] { "icon", "name", "path"}, new int[] { R.id.iconImage,
				R.id.nameText, R.id.pathText });

		fileListView.setAdapter(fileAdapter);

    }

	private void removeMissingBooks(String[] paths){
		BookshelfStore localStore = new BookshelfStore(this, "local_shelf.db", "local_book");
		localStore.deleteLocalBook(paths);
		localStore.close();
	}
	
	/**
	 * True only when external storage is mounted, size is below the free bytes, and the free bytes
	 * exceed 10 MB (10485760). For example, a 50 MB archive with 2 GB free passes, while with 8 MB
	 * free every archive fails.
	 */
	public static boolean hasEnoughSpace(long size){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && size<uploadOfflineHistory() && uploadOfflineHistory()>1024*1024*10;
	}

	final boolean hasExtension(java.io.File file, String ext){
		if(file!=null)
			return file.getName().toLowerCase().endsWith(ext);
		return false;
	}

	/**
	 * Free bytes on external storage, computed as available blocks times block size.
	 */
	public static long uploadOfflineHistory(){
		java.io.File path = new java.io.File(Environment.getExternalStorageDirectory().getAbsolutePath());
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks*blockSize;
	}

	@Override
	void handleMessage(Message msg) {

	}
	
	public ProgressBar initManagers(){
		return progressBar;
	}
	
	/**
	 * onItemClick uses this accessor to write the extraction status into the status text view.
	 */
	public TextView syncVersionCode(){
		return statusText;
	}
	
	/**
	 * super.applyTheme runs every time, but the screen-specific styling runs only when the mode
	 * has changed. progressDialog is dropped then, so showProgressDialog builds a new one.
	 */
	@Override
	protected void applyTheme(){
		super.applyTheme();
		if(appliedTheme!=themeHelper.getMode()){
			appliedTheme = themeHelper.getMode();
			progressDialog=null;
			titleText.setText("导入本地");
			
			backImage.setImageResource( themeHelper.appTitleBackRes);
			
			statusText.setTextColor(themeHelper.listTextColor);
			titleText2.setTextColor(themeHelper.listTextColor);
			titleText.setTextColor(themeHelper.listTextColor);

			backImage.setBackgroundResource(themeHelper.btnStyle1Res);
			backImage.setBackgroundResource(themeHelper.btnStyle1Res);
			headerView5.setBackgroundResource(themeHelper.icDlManagerTabBgRes);
		}
	}

	public boolean isDialogShowing(){
		return (progressDialog!=null && progressDialog.isShowing());	
	}

	/**
	 * While this dialog is showing, isDialogShowing blocks every list click.
	 */
	public void showProgressDialog(){
		if(progressDialog==null){
			progressDialog = DialogHelper.showSizedAlert(layoutInflater, this, "正在处理中，请稍候...",100);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();	
	}

	public void dismissProgressDialog(){
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, because window features must be
		// requested before content is added.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate( savedInstanceState );
		rootView = layoutInflater.inflate( R.layout.files_activity, null );
		setContentView(rootView);
		
		headerView = findViewById(R.id.header_root_2);
		titleText = (TextView) findViewById(R.id.bookshelf_title);
		backImage = (ImageView) findViewById(R.id.back_btn);

		headerView5 = findViewById(R.id.layout_root_5);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		titleText2 = (TextView) findViewById(R.id.text_2);
		statusText = (TextView) findViewById(R.id.text);

		backImage.setOnClickListener(this);
		((XYZApplication)getApplication()).addActivity(this);
		themeHelper = ThemeResources.getInstance(this);

		fileListView = (ListView)findViewById(R.id.file_list_view);
		fileListView.setSelector(themeHelper.bgListSelectorStyle2Res);

		currentItems = new ArrayList();
		rootItems = new ArrayList();


        // Builds one map per root, with the folder icon, and stores the File itself under "file"
        // for the click handler.
        for (int i = 0; i < rootFiles.length; i++) {
			HashMap item = new HashMap();
			item.put("icon", R.drawable.folder_close);
			item.put("name", rootNames[i]);
			item.put("path", rootFiles[i].getPath());
			item.put("file", rootFiles[i]);

			rootItems.add(item);
        }

        showFileList(rootItems);
		
		fileListView.setScrollingCacheEnabled(false);
		fileListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((XYZApplication)getApplication()).removeActivity(this);
	}

	@Override
	public void onItemClick(AdapterView adapter, View view, int position, long id) {

		// Clicks are ignored while the progress dialog is up, so only one archive is processed at
		// a time.
		if(isDialogShowing())
			return;
		Adapter adapter2 = adapter.getAdapter();
		HashMap item = (HashMap)adapter2.getItem(position);
		java.io.File file = (java.io.File)item.get("file");

		if(file!=null){
			// Only .zip and .rar files start work; for other files, only the two extension flags
			// change.
			if(file.isFile()){
				isZipFile = hasExtension(file, ".zip");
				isRarFile = hasExtension(file, ".rar");
				if(isZipFile||isRarFile){
					archiveSelected = true;
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						if(FileBrowserActivity.hasEnoughSpace(file.length())){
							showProgressDialog();
							syncVersionCode().setText("(解压中)");
							// Archives are extracted under a vreadDec folder on external storage,
							// which is created if missing before the scan task receives the
							// archive.
							decompressDirPath = Environment.getExternalStorageDirectory().getPath()+
									java.io.File.separator+"vreadDec";
							java.io.File decompressDir = new java.io.File(decompressDirPath);
							if(!decompressDir.exists())
								decompressDir.mkdir();
							new FileScanTask(this, this).execute(new java.io.File[]{file});
						}else{
							dismissProgressDialog();
							Toast.makeText(this, "抱歉，内存卡空间不足，解压失败", Toast.LENGTH_SHORT).show();
						}
					}else{
						dismissProgressDialog();
						syncVersionCode().setText("(解压失败)");
					}
				}
			}else if(file.isDirectory()){
				// The filesystem-root entry alternates: the first click scans it and the next
				// click returns to the root list.
				if(fileSeparator.equals(file.getPath())){
					inRootFolder = !inRootFolder;
					if(!inRootFolder){
				        currentItems = new ArrayList();
						showFileList(rootItems);
						return;
					}
				}
	            
	            // Scans any other folder, and the root on its opening click, starting from a fresh
	            // item list.
	            currentItems = new ArrayList();
	            new FileScanTask(this, this).execute(new java.io.File[]{file});
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
	}


}
