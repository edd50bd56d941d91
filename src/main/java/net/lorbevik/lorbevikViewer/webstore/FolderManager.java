/*
 * Lets the user browse the default and external storage folders, tick .epub and .txt files, and
 * register the ticked files into the book library on a background task. m_listDepth is a stack of
 * opened folder paths, and loadFile rebuilds m_listItem from the top path; CustomAdapter shows
 * that same list, so each change needs notifyDataSetChanged. An empty stack means the root list
 * holding the storage folders. initFirst must run before any navigation, since it finds the views,
 * fixes the storage paths and builds the root list. The registration result becomes a Toast posted
 * through mMsgHandler.
 */
package net.lorbevik.lorbevikViewer.webstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanreRo.Eink.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;

public class FolderManager extends LinearLayout  implements View.OnClickListener {
	
	/**
	 * Parent of the default storage folder; backwardItem treats being at this path as being at the
	 * root and refuses to go further.
	 */
	String mStorageRootPath = "";						// 기본 Storage 위치 최상위 폴더
	String mStorageDefPath = "";						// 기본 스토리지
	String mStorageExtPath = "";						// 외부확장 스토리지
	/**
	 * Nicknames replace raw folder names: initFirst shows the root nickname as the title, and
	 * getView shows the other two when a row's path matches a storage path exactly.
	 */
	String mStorageRootPathNickname = "Storage";	// 별명.
	String mStorageDefPathNickname = "SdCard";		// 별명.
	String mStorageExtPathNickname = "exSdCard";	// 별명.
	
	/**
	 * Overwritten by initFirst and loadFile; backwardItem compares it with mStorageRootPath to
	 * decide whether there is a level left to pop.
	 */
	String m_strCurrentAbsolutePath = "/sdcard/";
	String m_strCurrentPath = "sdcard";
	
	FolderLatParent m_ParentFolder = null;
	/**
	 * Stack of opened folder paths whose last entry is the folder shown; empty means the root list
	 * of storage folders is shown.
	 */
	private List<String> m_listDepth = new LinkedList<String>();
	FolderManager mThis = null;
	private ArrayList<RegBook_FileItem> m_listItem = new ArrayList<RegBook_FileItem>();
	List<FolderLatItem> mlstFolderLatItem = new LinkedList<FolderLatItem>();
	
	private ListView mListView = null;
	private CustomAdapter mCustomAdapter = null;
	
	WebStoreActivity m_Activity = null;
	/**
	 * Created on the view's thread, so the Toast is shown on the UI thread even though its text is
	 * built in the background; only the code sent by _endRegBook is handled.
	 */
	Handler mMsgHandler =new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 9001:
				showResultMsg();
				break;
			}
		}
	};
	
	/**
	 * True while a registration run is in progress; set by doRegBook and cleared when
	 * _startRegBook finishes, throws, or the task ends.
	 */
	boolean m_bStatusRegBook = false;
	RegBookAsyncTask m_RegBookAsyncTask = null;
	
	/**
	 * The context must be a WebStoreActivity, or the cast throws ClassCastException.
	 */
	public FolderManager(Context context) {
		super(context);
		m_Activity = (WebStoreActivity)context;
		mThis = this;
	}
	
	public FolderManager (Context context, AttributeSet attrs) {
		super (context, attrs);
		m_Activity = (WebStoreActivity)context;
		mThis = this;
	}
	
	/**
	 * Requires initFirst to have run, because m_ParentFolder is only assigned there.
	 */
	public void onClick(View v) {
		int nId = v.getId();
		if (nId == m_ParentFolder.getId()) {
			backwardItem();
		}
	}
	
	/**
	 * The block guarded by m_ParentFolder runs once and builds the root list of storage folders;
	 * the list view lookup and a new adapter over the same m_listItem happen on every call.
	 */
	public void initFirst() {
		
		if (m_ParentFolder == null) {
			m_ParentFolder =  (FolderLatParent)m_Activity.findViewById(R.id.Reg_Folder_Parent);
			m_ParentFolder.setFolderManager(this);
			
			mStorageDefPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// Null unless exactly one extra vold-mounted card passes the filters in
			// getMicroSDCardDirectory.
			mStorageExtPath = getMicroSDCardDirectory();
			
			// 기본 스토리지 Root 1 깊이 위 
			// 예를 들어 Defpath = /storage/sdcard , mStorageExtPath = /storage/extSdCard;
			// mStorageRootPAth = /storage
			StorageInfo storageInfo = new StorageInfo();
			// Asked only when getMicroSDCardDirectory found no card.
			if (mStorageExtPath == null) {
				mStorageExtPath = storageInfo.getExtStoragePath(mStorageDefPath);
			}
			
			// The list starts at the parent of the default storage folder, so m_listDepth stays
			// empty until a folder is opened.
			File f = new File (mStorageDefPath);
			String strRootPath = f.getParent();
			mStorageRootPath = strRootPath;
			m_strCurrentAbsolutePath = strRootPath;
			
			TextView tvTitle = (TextView)m_Activity.findViewById(R.id.Reg_Folder_Parent_Title);
			tvTitle.setText(mStorageRootPathNickname);
			
			if (!mStorageDefPath.equals("")) {
				File folder = new File(mStorageDefPath);
				m_listItem.add(new RegBook_FileItem(true, folder.getName(), folder.getAbsolutePath(), ""));				
			}
			
			// A null external path is stored as empty, so the equals calls in initRootItem and
			// getView can run without a null check.
			if (mStorageExtPath != null) {
				if (!mStorageExtPath.equals("")) {
					File folder = new File(mStorageExtPath);
					m_listItem.add(new RegBook_FileItem(true, folder.getName(), folder.getAbsolutePath(), ""));
				}
			} else {
				mStorageExtPath = "";
			}
		}
		

		
		// Unlike the activity lookups above, this findViewById searches this layout's own
		// children.
		mListView = (ListView)findViewById(R.id.IB_FilesListView);
		mCustomAdapter = new CustomAdapter(m_Activity, m_listItem);
		
		mListView.setAdapter(mCustomAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
	}
	
	/**
	 * Same back action as onClick, for callers that deliver a single tap instead of a click.
	 */
	public void doEventSingleTap(View v) {
		int nId = v.getId();
		if (nId == m_ParentFolder.getId()) {
			backwardItem();
		}
	}
	
	private void changeParentFolder(int nDepth, String strFolderName) {
		TextView tvTitle = (TextView)m_Activity.findViewById(R.id.Reg_Folder_Parent_Title);
		tvTitle.setText(strFolderName);
	}
	
	public void init() {
		loadFile();
	}
		
	/**
	 * Precondition: m_listDepth is not empty, otherwise get(-1) throws. Rebuilds m_listItem in
	 * place. Subfolders come first, sorted by lowercase name, then .epub and .txt files in the
	 * order listFiles returns them; other files are skipped. Example: entries c/, x.jpg, a.txt, B/
	 * give B, c, a.txt.
	 */
	private void loadFile() {

		int nDepth = m_listDepth.size() -1;
		String strPath =m_listDepth.get(nDepth);
		m_strCurrentAbsolutePath = strPath;
		
		m_listItem.clear();
		List<RegBook_FileItem> listItemFile = new LinkedList<RegBook_FileItem>();
		
		File f = new File(strPath);
		m_strCurrentPath = f.getName();
		changeParentFolder(nDepth, m_strCurrentPath);
		
		File[] files = f.listFiles();
		// listFiles returns null for a missing or unreadable folder, and the list then stays empty
		// after the clear above.
		if (files != null) 
		{
			for (int i = 0; i < files.length; i++) 
			{
				File file = files[i];
				if (file.isDirectory())
				{
					m_listItem.add(new RegBook_FileItem(true, file.getName(), file.getAbsolutePath(), ""));
				}else{
					// 파일일 경우
					String strFileExtend = file.getName().toLowerCase();
					if (strFileExtend.endsWith(".epub")) {
						listItemFile.add(new RegBook_FileItem(false, file.getName(), file.getAbsolutePath(), ".epub"));
					} else if (strFileExtend.endsWith(".txt")) {
						listItemFile.add(new RegBook_FileItem(false, file.getName(), file.getAbsolutePath(), ".txt"));
					}
				}
			}
			
			
			Comparator<RegBook_FileItem> comp = new Comparator<RegBook_FileItem>() {
				@Override
				public int compare(RegBook_FileItem leftItem, RegBook_FileItem rightItem) {
					return leftItem.m_strSortName.compareTo(rightItem.m_strSortName);
				}
			};
			Collections.sort(m_listItem, comp);
			
			
			for (RegBook_FileItem item : listItemFile) {
				m_listItem.add(item);
			}
			listItemFile.clear();
		}
	} 	
	
	/**
	 * Positions equal m_listItem indexes, because the adapter shows that same list.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick (AdapterView<?> arg0, View arg1, int nPosition, long arg3){
			mThis.openItem(nPosition);
			mCustomAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * A folder pushes its path and reloads, replacing every row, so any index a caller holds is
	 * stale afterwards; a file only flips its selection flag. Refreshing the view is left to the
	 * caller.
	 */
	public void openItem(int nItemViewIndex) {
		
		RegBook_FileItem item = m_listItem.get(nItemViewIndex);
		if (item.m_bFolder) {
			m_listDepth.add(item.m_strAbsolutePath);
			loadFile();
		}else{
			// 파일일 경우 선택 상태를 반전
			item.m_bSelection = !item.m_bSelection;
		}
	}
	
	/**
	 * Only acts when the stack is empty, and relies on initFirst having set both storage paths
	 * with the external one never null. Unlike initFirst, the title shows the full root path
	 * rather than its nickname. Always returns true.
	 */
	public boolean initRootItem() {
		if (m_listDepth.size()==0) {
			
			m_listItem.clear();
			
			// root 가 되면, 기본 스토리지가 보여야 함, 외장 확장 스토리지도 보여야 함
			
			File f = new File (mStorageDefPath);
			String strRootPath = f.getParent();
			m_strCurrentAbsolutePath = strRootPath;
			TextView tvTitle = (TextView)m_Activity.findViewById(R.id.Reg_Folder_Parent_Title);
			tvTitle.setText(strRootPath);
			
			if (!mStorageDefPath.equals("")) {
				File folder = new File(mStorageDefPath);
				m_listItem.add(new RegBook_FileItem(true, folder.getName(), folder.getAbsolutePath(), ""));
			}
			if (!mStorageExtPath.equals("")) {
				File folder = new File(mStorageExtPath);
				m_listItem.add(new RegBook_FileItem(true, folder.getName(), folder.getAbsolutePath(), ""));
			}
		}
		return true;
	}
	
	/**
	 * Returns false at the root and changes nothing. Otherwise it drops the current folder from
	 * the stack and shows its parent folder, or the root list when the stack empties. Example:
	 * stack [/storage/sdcard, /storage/sdcard/Books] pops to /storage/sdcard and reloads it.
	 */
	public boolean backwardItem() {
		
		if (m_strCurrentAbsolutePath.equals(mStorageRootPath)) {
			return false;
		}else{
			m_listDepth.remove(m_listDepth.size() -1);
			if (m_listDepth.size()==0) { 
				initRootItem();
			}else {
				loadFile();
			}
			mCustomAdapter.notifyDataSetChanged();
			return true;
		}
	}
	
	/**
	 * Reads straight from the list it is given, which is m_listItem, so there is no copy to keep
	 * in step; rows are found by position.
	 */
	class CustomAdapter extends BaseAdapter {
		 
	    private LayoutInflater inflater = null;
	    private ArrayList<RegBook_FileItem> sArrayList = new ArrayList<RegBook_FileItem>();
	 
	    public CustomAdapter (Context context, ArrayList<RegBook_FileItem> list) {
	        inflater = LayoutInflater.from(context);
	        this.sArrayList = list;
	    }

	    public void setAllChecked(boolean ischeked) {
	       
	    }
	    
	    @Override
	    public int getCount() {
	        return sArrayList.size();
	    }
	 
	    @Override
	    public Object getItem(int position) {
	    	return null;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	    	
	    	return 0;
	    }
	    
	    /**
	     * Views are recycled, so both branches set every checkbox state they rely on; folder rows
	     * get a disabled, unchecked box so folders can't be ticked.
	     */
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	
	    	ViewHolder vh;
	    	View vw = convertView;
	       if (vw == null) {
	        	vh = new ViewHolder();
	            vw = inflater.inflate(R.layout.lat_importbook_folder_file_item, null);
	            
	            vh.mIVItemType= (ImageView)vw.findViewById(R.id.M_FileItem_Type);
	            vh.mTvTitle = (TextView)vw.findViewById(R.id.M_FileItem_Title);
	            vh.mChkBox = (CheckBox)vw.findViewById(R.id.IM_FileItem_Chkbox);
	            
	            vw.setTag(vh);
	             
	        } else {
	            vh = (ViewHolder) vw.getTag();
	        }
	       
	       RegBook_FileItem fileItem = sArrayList.get(position);
	       if (fileItem.m_bFolder) {
	            vh.mIVItemType.setImageResource(R.drawable.img_import_folder_child);
	            
				// A row whose path matches a storage path exactly shows that storage's nickname
				// instead of the folder name.
				if (fileItem.m_strAbsolutePath.equals(FolderManager.this.mStorageDefPath)) {
	            	vh.mTvTitle.setText(FolderManager.this.mStorageDefPathNickname);
	            }else if (fileItem.m_strAbsolutePath.equals(FolderManager.this.mStorageExtPath)) {
	            	vh.mTvTitle.setText(FolderManager.this.mStorageExtPathNickname);
	            }else {
	            	vh.mTvTitle.setText(fileItem.m_strName);
	            }
				
	            vh.mChkBox.setEnabled(false);
	            vh.mChkBox.setChecked(false);
	            vh.mChkBox.setFocusable(false);
	            vh.mChkBox.setClickable(false);
	       }else{
	        		
	    	   	vh.mChkBox.setEnabled(true);
	    	   	vh.mChkBox.setFocusable(true);
	            vh.mChkBox.setClickable(true);
	    		// The checkbox id is set to the row position, so the click handler can pass it to
	    		// selectItem as the index into m_listItem.
	    		vh.mChkBox.setId(position);
	    		vh.mChkBox.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				CompoundButton view = (CompoundButton)v;
	    				int checkBoxId = view.getId();
	    				
	    				mThis.selectItem(checkBoxId, view.isChecked());
	    			}
	    		});
	    		
	     		if (fileItem.m_bSelection) {
	    			vh.mChkBox.setChecked(true);
	    		}else{
	    			vh.mChkBox.setChecked(false);
	    		}
	    		
	    		if (fileItem.m_strFileType.equals(".epub")) {
	    			vh.mIVItemType.setImageResource(R.drawable.img_import_file_epub);
	    		}else if (fileItem.m_strFileType.equals(".txt")) {
	    			vh.mIVItemType.setImageResource(R.drawable.img_import_file_txt);
	    		}
	     		
	    		vh.mTvTitle.setText(fileItem.m_strName);
	    	
	       }
		    
	        return vw;
	    }
	}
	
	/**
	 * Folder rows are ignored, so only file rows change; the index must be valid for m_listItem.
	 */
	public void selectItem(int nItemViewIndex, boolean bSelect) {
		RegBook_FileItem item = m_listItem.get(nItemViewIndex);
		if (!item.m_bFolder) {
			item.m_bSelection = bSelect;
		}
		mCustomAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only affects files in the folder currently shown, since m_listItem holds no other folder's
	 * files.
	 */
	public void selectAll(boolean bSelect) {
		
		if (bSelect) {
			for (RegBook_FileItem item : m_listItem) {
				if (!item.m_bFolder) {
					item.m_bSelection = true;
				}
			}
		}else{
			for (RegBook_FileItem item : m_listItem) {
				if (!item.m_bFolder) {
					item.m_bSelection = false;
				}
			}
		}
		
		mCustomAdapter.setAllChecked(bSelect);
		mCustomAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Starts a background run only when the shown folder has at least one ticked file; with none,
	 * or with an empty list, nothing happens and no message appears.
	 */
	public void doRegBook() {
		
		if (m_listItem.size() > 0) {

			boolean isImportBook =false;
			for (RegBook_FileItem item : m_listItem) {
				if (!item.m_bFolder && item.m_bSelection) {
					isImportBook = true;
					break;
				}
			}
			
			if (isImportBook) {
			
				m_bStatusRegBook = true;
				if (m_RegBookAsyncTask != null) {
					m_RegBookAsyncTask = null;
				}
				m_RegBookAsyncTask = new RegBookAsyncTask();
				m_RegBookAsyncTask.execute("");
			}
		}
	}
	
	String mCurrentFolderPath = "";
	
	/**
	 * Runs on the AsyncTask worker thread, and each ticked file gets a fresh local book key. For
	 * .epub, a regItem result of 1 lists the file as already present, 2 lists it as failed, and
	 * any other value counts as added. For .txt, a title BookMgr already knows lists the file as
	 * present; otherwise a null Book marks failure.
	 */
	private void _startRegBook(Activity ActivityContext) {
		
		mResultMsg = "";
		// 내서재를 얻어 등록할때
		BookMgr mgrBook = BookMgr.getInstance();
		String strLoalBookKey = "";
		
		List<String> lstFailBook = new LinkedList<String>();
		List<String> lstExistBook = new LinkedList<String>();
		
		for (RegBook_FileItem item:m_listItem) {
			if (!item.m_bFolder && item.m_bSelection) {
				strLoalBookKey = IPubUtility.getLocalBookKey();
				
				if (item.m_strFileType.equals(".epub")) {
					int nValue = ImportBook.regItem(m_Activity, strLoalBookKey, mgrBook, item.m_strAbsolutePath, mgrBook.mBookThumbWidth, mgrBook.mBookThumbHeight);
					
					if (nValue == 1) {
						lstExistBook.add(item.m_strName);
					}else if (nValue == 2) {
						lstFailBook.add(item.m_strName);
					}
					
				}else if (item.m_strFileType.equals(".txt")) {
					
					// 이미 있는 도서가 아니면 등록, 있으면 기존 도서 목록에 추가
					if (!mgrBook.existBook_text(IPubUtility.extractFileTitle(item.m_strAbsolutePath))) {
						Book book = ImportBook.regItemTxts(m_Activity, strLoalBookKey, mgrBook, item.m_strAbsolutePath);
						if (book == null) {
							lstFailBook.add(item.m_strName);
						}
					}else {
						lstExistBook.add(item.m_strName);
					}
				}
			}
			
			// Pauses 2 ms after every row, including folders and unticked files.
			SystemClock.sleep(2);
		}
		
		// The message is built only after the loop, so an exception partway through leaves it
		// empty. Example: one failed and one existing file give the base line, then the failure
		// heading with [name], then the existing heading with [name].
		mResultMsg = "내서재에 도서 등록이 완료되었습니다";
		if (lstFailBook.size() > 0) {
			mResultMsg = mResultMsg + "\n다음 도서의 추가에 실패하였습니다.\n";
			for (int i = 0 ; i < lstFailBook.size(); i++) {
				mResultMsg = mResultMsg + "  [";
				mResultMsg = mResultMsg + lstFailBook.get(i);
				mResultMsg = mResultMsg + "]  ";
			}
		}
		
		if (lstExistBook.size() > 0) {
			mResultMsg = mResultMsg + "\n다음 도서는 내서재에 이미 존재합니다.\n";
			for (int i = 0 ; i < lstExistBook.size(); i++) {
				mResultMsg = mResultMsg + "  [";
				mResultMsg = mResultMsg + lstExistBook.get(i);
				mResultMsg = mResultMsg + "]  ";
			}
		}
		m_bStatusRegBook = false;
	}
	
	/**
	 * Posts the result to mMsgHandler with a 100 ms delay rather than showing it here.
	 */
	private void _endRegBook() {
		mMsgHandler.sendEmptyMessageDelayed(9001, 100);
	}
	
	/**
	 * Shows a modal progress dialog on the UI thread and runs _startRegBook in the background. It
	 * then dismisses the dialog and posts the result whether the run completes or is cancelled.
	 */
	private class RegBookAsyncTask extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = null;
		
		public RegBookAsyncTask() {
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			

			if (Dialog == null) {
				Dialog = new ProgressDialog(m_Activity);
			}
			Dialog.setCanceledOnTouchOutside(false);
			// Returning true consumes every key, Back included, so the user can't close the dialog
			// while files are being registered.
			Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
				
			});

			if (Dialog != null) {
				Dialog.setMessage("선택한 도서를 내서재에 추가중입니다.\n잠시만 기다려 주세요.");
				Dialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... arg0) {
			
			// On an exception the task cancels itself, so AsyncTask calls onCancelled instead of
			// onPostExecute once doInBackground returns.
			try {
				_startRegBook(m_Activity);
			} catch (Exception e) {
				m_bStatusRegBook = false;
		        this.cancel(true);
		    }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			if ((Dialog != null) && Dialog.isShowing()) {
				Dialog.dismiss();
		    }
			
			Dialog = null;
			m_bStatusRegBook = false;
			
			_endRegBook();
		}

		@Override
		protected void onCancelled() {
			
			super.onCancelled();
			
			if ((Dialog != null) && Dialog.isShowing()) {
				Dialog.dismiss();
		    }
			Dialog = null;
			m_bStatusRegBook = false;
			
			_endRegBook();
		}
	}
	
	/**
	 * Skips an empty message, which is what remains when registration threw before finishing.
	 */
	private void showResultMsg() {
		if (!mResultMsg.equals("")) {
			Toast.makeText(m_Activity, mResultMsg, Toast.LENGTH_SHORT).show();
		}
	}
	class ViewHolder {
		public ImageView mIVItemType = null;
		public TextView mTvTitle = null;
		public CheckBox mChkBox = null;
	}
	
	String mResultMsg = "";
	
	// vold 로 마운트된 외장 SD 카드 경로를 찾음, 하나가 아니면 null
	public static String getMicroSDCardDirectory()
	{
	        List<String> mounts = readMountsFile();
	        List<String> vold = readVoldFile();

	        for (int i = 0; i < mounts.size(); i++)
	        {
	                String mount = mounts.get(i);
	                if (!vold.contains(mount))
	                {
	                        // The i-- makes up for the shift after removal, so the next element is
	                        // not skipped.
	                        mounts.remove(i--);
	                }
	                else
	                {
	                        File root = new File(mount);
	                                                        
	                        if (!root.exists() || !root.isDirectory())
	                        {
	                                mounts.remove(i--);
	                                continue;
	                        }
	                        
	                        if (!isAvailableFileSystem(mount))
	                        {
	                                mounts.remove(i--);
	                                continue;
	                        }
	                        
	                        if (!checkMicroSDCard(mount))
	                        {
	                                mounts.remove(i--);
	                                continue;
	                        }
	                }
	        }

	        if (mounts.size() == 1)
	        {
	                return mounts.get(0);
	        }
	        
	        return null;
	}

	/**
	 * Keeps the second whitespace-separated field, the mount point, of each line starting with
	 * /dev/block/vold/. A read failure returns whatever was collected before it.
	 */
	private static List<String> readMountsFile()
	{
	        /*
	         * Returns the list of file system mount information from the /proc/mounts file.
	         */
	        List<String> mounts = new ArrayList<String>();

	        Scanner scanner = null;
	        try
	        {
	                scanner = new Scanner(new File("/proc/mounts"));
	                
	                String line = "";
	                while (scanner.hasNext())
	                {
	                        line = scanner.nextLine();
	                        
	                        if (line.startsWith("/dev/block/vold/"))
	                        {
	                                String[] lineElements = line.split("[ \t]+");
	                                String element = lineElements[1];

	                                mounts.add(element);
	                        }
	                }
	                
	                return mounts;
	        }
	        catch (Exception e)
	        {
	                e.printStackTrace();
	        }
	        finally
	        {
	                if (scanner != null)
	                        scanner.close();
	        }

	        return mounts;
	}

	/**
	 * Takes the third field of each dev_mount line and cuts it at the first colon, so a field like
	 * /mnt/ext:x becomes /mnt/ext. A missing file yields an empty list, which then filters out
	 * every mount.
	 */
	private static List<String> readVoldFile()
	{
	        /**
	         * Returns the list of file system mount information from the /system/etc/vold.fstab file.
	         * The file contains volume labels (ex. dev_mount), mount points (ex. /mnt/sdcard ...) and other informations.
	         */
	        List<String> vold = new ArrayList<String>();

	        Scanner scanner = null;
	        try
	        {
	                scanner = new Scanner(new File("/system/etc/vold.fstab"));
	                
	                String line = "";
	                while (scanner.hasNext())
	                {
	                        line = scanner.nextLine();
	                        
	                        if (line.startsWith("dev_mount"))
	                        {
	                                String[] lineElements = line.split("[ \t]+");
	                                String element = lineElements[2];

	                                if (element.contains(":"))
	                                        element = element.substring(0, element.indexOf(":"));

	                                vold.add(element);
	                        }
	                }
	                
	                return vold;
	        }
	        catch (Exception e)
	        {
	                e.printStackTrace();
	        }
	        finally
	        {
	                if (scanner != null)
	                        scanner.close();
	        }

	        return vold;
	}

	/**
	 * Total size is block size times block count. Example: 4096-byte blocks times 200000 blocks is
	 * 819,200,000 bytes, below the 1,024,000,000 threshold, so the mount is rejected.
	 */
	private static boolean checkMicroSDCard(String fileSystemName)
	{
	        StatFs stat = new StatFs(fileSystemName);
	        
	        long blockSize = stat.getBlockSize();
	        long blockCount = stat.getBlockCount();

	        if (blockSize * blockCount < (1024L * 1000L * 1000L))
	        {
	                return false;
	        }
	        
	        return true;
	}

	/**
	 * Uses contains rather than a prefix test, so any path with a listed entry anywhere in it is
	 * rejected, as /storage/data1 is for /data. The default external storage is rejected too, so
	 * only an extra card can pass.
	 */
	private static boolean isAvailableFileSystem(String fileSystemName)
	{
	        String[] unAvailableFileSystemList = {
	                        "/dev",
	                        "/mnt/asec",
	                        "/mnt/obb",
	                        "/system",
	                        "/data",
	                        "/cache",
	                        "/efs",
	                        "/firmware"
	        };

	        for (int i = 0; i < unAvailableFileSystemList.length; i++)
	        {
	                String unAvailableFileSystem = unAvailableFileSystemList[i];

	                if (fileSystemName.contains(unAvailableFileSystem))
	                {
	                        return false;
	                }
	        }

	        if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(fileSystemName))
	        {
	                return false;
	        }
	 
	        return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
