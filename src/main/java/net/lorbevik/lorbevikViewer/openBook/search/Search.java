/*
 * Search panel that either finds a word in the open book or looks it up in a web dictionary; which
 * one depends on which body layout is visible. The search button and the keyboard's search key
 * hide the keyboard, clear earlier results and ask OpenBookActivity._loadUrl_Search for matches.
 * The activity returns them through the four-argument addSearchResult, which only buffers. The
 * no-argument addSearchResult then moves the buffer into the list the adapter shows. Tapping a row
 * hides the panel and jumps to the match's page. init must run before results arrive, because the
 * adapter they refresh is created there.
 */
package net.lorbevik.lorbevikViewer.openBook.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanreRo.Eink.R;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgmt.UIUtility;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class Search extends LinearLayout
{
	ListView mContentListView = null;
	BcContentAdapter mContentAdapter = null;
	/**
	 * Filled by the four-argument addSearchResult and emptied into m_listSearch by the no-argument
	 * one.
	 */
	private List<SearchedWord> m_listTempSearch = new LinkedList<SearchedWord>(); // 검색리스트를 임시로 담아 두는 포인터
	/**
	 * Rows and clicks both index this list by position, so it is only appended to or cleared,
	 * never reordered.
	 */
	private List<SearchedWord> m_listSearch = new LinkedList<SearchedWord>(); // 검색리스트 포인터
	OpenBookActivity m_Activity = null;
	String mSearchWord = "";      // 검색 된 단어를 보존하는 변수
	/**
	 * Replaced in initListener; first queries ask for one more than this, which is 301 with the
	 * default.
	 */
	int mSearchItemSize = 300; // 한번에 조회할 검색 결과 개수(보여지는 개수)
	ImageButton m_btnOk = null;
	ImageButton m_btnCancel = null;
	int m_nWidth = 0;
	
	
	// ListView 이동 초기화 설정
	int m_nResultViewHeight = 70;
	int m_tempPosY = 0;
	private List<SearchResultLat> m_listItemView = new LinkedList<SearchResultLat>(); // 검색 결과물
	
	public Search(Context context) {
		super(context);
		m_Activity = (OpenBookActivity) context;
	}

	public Search(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Activity = (OpenBookActivity) context;
	}
	/**
	 * Consumes touches that reach the panel itself, so they do not fall through to the page
	 * beneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return true;
	}
	
	/**
	 * Wires the search and close buttons and the keyboard's search key. It also sets m_btnOk,
	 * which _searchWord clicks in web mode.
	 */
	public void initListener(int nSearchShowItemSize)
	{
		
		mSearchItemSize = nSearchShowItemSize;
		m_nResultViewHeight = (int)UIUtility.getPxFromDp(70, getContext());                //검색 결과물로들어오는 뷰 높이
				
		m_btnOk = (ImageButton)this.findViewById(R.id.OB_Search_Menu_BtnSearch);
		m_btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				EditText et = (EditText)findViewById(R.id.OB_Search_Menu_Word);
				IPubUtility.showKeyboard(false, et, m_Activity);
				
				// Earlier matches are cleared before the new query, so results for two words never
				// mix in the list.
				_init();
				mSearchWord = et.getText().toString();
				mSearchWord = mSearchWord.trim();

				LinearLayout contentLat = (LinearLayout)findViewById(R.id.evSearchToc_body_content);
				// The visible body picks the mode: if the content layout is shown, the book is
				// searched; otherwise the dictionary is used.
				if(contentLat.getVisibility() == View.VISIBLE){ // 찾기
					showSearchResult(true);
					if(!mSearchWord.equals("")){
						m_Activity._loadUrl_Search(mSearchWord, mSearchItemSize + 1); // 이 값이 바로 무한 페이징시에 0~처리되는 값
					}else{
						Toast.makeText(m_Activity, R.string.book_search_word_insert, Toast.LENGTH_SHORT).show();
					}
				}else{ // 웹검색
					SearchWebView webview = (SearchWebView)findViewById(R.id.evSearchToc_body_webview);
					if(!mSearchWord.equals("")){
						// Percent-encodes the word for the URL path, so a space becomes '+'.
						String strWord = URLEncoder.encode(mSearchWord);
						webview.loadUrl("http://m.krdic.naver.com/search/all/0/"+strWord+"?format=HTML&isMobile=true");
					}else{
						// An empty word opens the dictionary's start page.
						webview.loadUrl("http://m.krdic.naver.com");
					}
				}
			}
		});

		m_btnCancel = (ImageButton)this.findViewById(R.id.OB_Search_Menu_BtnClose);
		m_btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				EditText et = (EditText)findViewById(R.id.OB_Search_Menu_Word);
				IPubUtility.showKeyboard(false, et, m_Activity);
				
				_init();
				m_Activity.showSearch(false);
			}
		});
		
		EditText editText = (EditText)findViewById(R.id.OB_Search_Menu_Word);
		// 입력종료 버튼의 기능(ESC...) 변경
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// 텍스트 입력모드로 변경
		editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is handled; returning false for other actions leaves them
				// to the default handling.
				boolean ret = false;
				switch(actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					_searchWord();
					ret = true;
				}
				return ret;
			}
		});
	}
	
	private void _searchWord()
	{
		// In web mode this reuses the search button's handler. In book mode it repeats that
		// handler's book branch but does not call showSearchResult(true).
		LinearLayout contentLat = (LinearLayout)findViewById(R.id.evSearchToc_body_content);
		if(contentLat.getVisibility() != View.VISIBLE){ // 웹검색
			m_btnOk.performClick();
			return;
		}
		EditText et = (EditText)findViewById(R.id.OB_Search_Menu_Word);
		IPubUtility.showKeyboard(false, et, m_Activity);
		_init();
		mSearchWord = et.getText().toString();
		mSearchWord = mSearchWord.trim();
		if(!mSearchWord.equals("")){
			m_Activity._loadUrl_Search(mSearchWord, mSearchItemSize + 1); // 이 값이 바로 무한 페이징시에 0~처리되는 값
		}else{
			Toast.makeText(m_Activity, R.string.book_search_word_insert, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Resets the panel each time it opens: clears the lists, shows the result area, selects the
	 * book tab, empties the field and prepares the web view. The adapter and list view are created
	 * only on the first call and reused afterwards.
	 */
	public void init(int nWidth){
	
		m_nWidth = nWidth;
		_init(); // 리스트들 초기화
		LinearLayout searchYesLat = (LinearLayout)m_Activity.findViewById(R.id.OB_Search_Result_Yes);
		searchYesLat.setVisibility(View.VISIBLE);
		LinearLayout searchNoLat = (LinearLayout)m_Activity.findViewById(R.id.OB_Search_Result_No);
		searchNoLat.setVisibility(View.INVISIBLE);
	
		if(mContentAdapter == null) mContentAdapter = new BcContentAdapter(m_Activity);
		if(mContentListView == null){
			mContentListView = (ListView)findViewById(R.id.OB_Search_Contents_Listview);
			mContentListView.setAdapter(mContentAdapter);
			mContentListView.setOnItemClickListener(mItemClickListener);
			mContentAdapter.notifyDataSetChanged();
		}else{
			mContentAdapter.notifyDataSetChanged();
		}
		
		Button btnSearchContentLat = (Button)findViewById(R.id.evBtnSearchBook);
		btnSearchContentLat.setSelected(true);
		btnSearchContentLat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btnSearchContentLat = (Button)findViewById(R.id.evBtnSearchBook);
				btnSearchContentLat.setSelected(true);
				
				Button btnSearchWebLat = (Button)findViewById(R.id.evBtnSearchWeb);
				btnSearchWebLat.setSelected(false);
				
				LinearLayout contentLat = (LinearLayout)findViewById(R.id.evSearchToc_body_content);
				contentLat.setVisibility(View.VISIBLE);
				
				LinearLayout webLat = (LinearLayout)findViewById(R.id.evSearchToc_body_web);
				webLat.setVisibility(View.INVISIBLE);
				
				// Switching back to the book tab reruns the search for whatever the field holds,
				// and skips the query when the field is empty.
				_init();
				showSearchResult(true);
				
				EditText et = (EditText)findViewById(R.id.OB_Search_Menu_Word);
				String strWord = et.getText().toString();
				mSearchWord = strWord;
				if(!strWord.equals("")){
					m_Activity._loadUrl_Search(strWord, mSearchItemSize + 1); // 이 값이 바로 무한 페이징시에 0~처리되는 값
				}
			}
		});
	
		Button btnSearchWebLat = (Button)findViewById(R.id.evBtnSearchWeb);
		btnSearchWebLat.setSelected(false);
		btnSearchWebLat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btnSearchContentLat = (Button)findViewById(R.id.evBtnSearchBook);
				btnSearchContentLat.setSelected(false);
				
				Button btnSearchWebLat = (Button)findViewById(R.id.evBtnSearchWeb);
				btnSearchWebLat.setSelected(true);
				
				// Swaps the visible body and loads the dictionary page for the field's text; book
				// results stay in the list.
				LinearLayout contentLat = (LinearLayout)findViewById(R.id.evSearchToc_body_content);
				contentLat.setVisibility(View.INVISIBLE);
				
				LinearLayout webLat = (LinearLayout)findViewById(R.id.evSearchToc_body_web);
				webLat.setVisibility(View.VISIBLE);
				
				SearchWebView webview = (SearchWebView)findViewById(R.id.evSearchToc_body_webview);
				
				EditText et = (EditText)findViewById(R.id.OB_Search_Menu_Word);
				String strWord = et.getText().toString();
				if(!strWord.equals("")){
					strWord = URLEncoder.encode(strWord);
					webview.loadUrl("http://m.krdic.naver.com/search/all/0/"+strWord+"?format=HTML&isMobile=true");
				}else{
					webview.loadUrl("http://m.krdic.naver.com");
				}
			}
		});
		
		EditText et = (EditText)findViewById(R.id.OB_Search_Menu_Word);
		et.setText("");
		et.requestFocus();
		et.requestFocusFromTouch();
		
		LinearLayout contentLat = (LinearLayout)findViewById(R.id.evSearchToc_body_content);
		contentLat.setVisibility(View.VISIBLE);
		
		LinearLayout webLat = (LinearLayout)findViewById(R.id.evSearchToc_body_web);
		webLat.setVisibility(View.INVISIBLE);
		
		SearchWebView webview = (SearchWebView)findViewById(R.id.evSearchToc_body_webview);
		webview.createWebViewClient();
		webview.createWebChromeClient();
		WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.loadUrl("_blank");
		
		// 입력창이 나타나도록 키보드를 실행 시킨다.
		m_SoftKeyboardHandler.sendEmptyMessageDelayed(-1, 300);
	}
	
	/**
	 * Two-step keyboard delay. init posts -1, which posts 1 after another 300 ms; 1 shows the
	 * keyboard if the field exists, so the keyboard appears about 600 ms after init. Because it is
	 * built without a looper argument, it runs on the thread that creates the panel.
	 */
	Handler m_SoftKeyboardHandler = new Handler(){
		@Override
		public void handleMessage(Message m) {
			switch(m.what) {
			case 1:
				EditText et = (EditText) findViewById(R.id.OB_Search_Menu_Word);
				if(et != null) IPubUtility.showKeyboard(true, et, m_Activity);
				break;
			case -1:
				m_SoftKeyboardHandler.sendEmptyMessageDelayed(1, 300);
				break;
			}
		}   
	};

	/**
	 * Clears every result list and resets m_tempPosY, then refreshes the adapter. The null check
	 * matters because init calls this before it has created the adapter on the first open.
	 */
	private void _init()
	{
		m_tempPosY = 0;      // 고유값 Y 초기화
		m_listSearch.clear();
		m_listTempSearch.clear();
		m_listItemView.clear();
		
		if(mContentAdapter != null) mContentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows one of the two result panels and hides the other; both are looked up through the
	 * activity, not through this layout.
	 */
	public void showSearchResult(boolean isShow)
	{
		if(isShow)
		{
			LinearLayout searchYesLat = (LinearLayout)m_Activity.findViewById(R.id.OB_Search_Result_Yes);
			searchYesLat.setVisibility(View.VISIBLE);
			LinearLayout searchNoLat = (LinearLayout)m_Activity.findViewById(R.id.OB_Search_Result_No);
			searchNoLat.setVisibility(View.INVISIBLE);
		}else{
			LinearLayout searchYesLat = (LinearLayout)m_Activity.findViewById(R.id.OB_Search_Result_Yes);
			searchYesLat.setVisibility(View.INVISIBLE);
			LinearLayout searchNoLat = (LinearLayout)m_Activity.findViewById(R.id.OB_Search_Result_No);
			searchNoLat.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Buffers one match without refreshing the view; nothing is shown until the no-argument
	 * addSearchResult runs.
	 */
	public void addSearchResult(int nSIndex, int nEIndex, String strSentence, int nPageIndex)
	{
		m_listTempSearch.add(new SearchedWord(nSIndex, nEIndex, strSentence, nPageIndex));
	}

	// 임시 검색 결과를 검색 리스트로 옮기고 화면을 갱신하는 부분
	public void addSearchResult()
	{
		// Appends buffered matches in arrival order, refreshing the adapter after each one, then
		// empties the buffer from the end. An empty buffer returns before touching the adapter.
		// For example, with three buffered matches, indices 0 to 2 are appended and then removed
		// as 2, 1, 0.
		int nSize = m_listTempSearch.size();
		if(nSize < 1) return;
		
		for(int n=0; n<nSize; n++)
		{
			SearchedWord result = m_listTempSearch.get(n);
			m_listSearch.add(result);
			_addResult(result);
		}
		
		for(int m=nSize-1; m>=0; m--)
			m_listTempSearch.remove(m);
	}
	
	private void _addResult(SearchedWord result)
	{
		// Needs the adapter created by init; refreshing makes the list reread m_listSearch.
		mContentAdapter.notifyDataSetChanged();
	}
	
	private void moveSearchWordPage(SearchedWord item)
	{
		// The panel is hidden before the jump so the target page is visible; the match's start and
		// end indices are passed along.
		m_Activity.showSearch(false);
		m_Activity.movePage(item.m_nPageIndex, item.m_nSIndex, item.m_nEIndex);
	}
	
	/**
	 * 스크롤 뷰 클릭시 해당 화면으로 이동
	 */
	public void moveSearchWordPage(SearchResultLat view)
	{
		// Ignores a null view or an empty search word. If the view's isResearching() is true, it
		// clears that flag and requests the next mSearchItemSize matches, passing its end index
		// plus one (301 after an end index of 300). Any other view jumps to its match.
		if(view == null || mSearchWord.equals("")) return;
		if(view.isResearching()){
			// 더보기 버튼을 눌렀을 경우 -> 이어서 더 쿼리 해서 읽어들이는 부분
			view.changeResearching(false);
			m_Activity._loadUrl_Search(mSearchWord, mSearchItemSize, view.mEndIndex + 1);
		}else{
			m_Activity.showSearch(false);
			m_Activity.movePage(view.m_nPageIndex, view.mStartIndex, view.mEndIndex);
		}
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)  {

			// A position outside m_listSearch makes get throw; the exception is swallowed and the
			// click is ignored.
			SearchedWord item = null;
			try{
				item = m_listSearch.get(position);				
			}
			catch(Exception ie) {	}
			if(item == null) return;			
			moveSearchWordPage(item);				
		}
	};

	/**
	 * Rows come straight from m_listSearch; getItem returns null and getItemId returns 0, so
	 * clicks rely on the position alone.
	 */
	class BcContentAdapter extends BaseAdapter{
	    private LayoutInflater inflater = null;
	    private ViewHolder viewHolder = null;
	    private Context mContext = null;
	    
	    public BcContentAdapter(Context c)  {
	        inflater = LayoutInflater.from(c);
	        mContext = c;
	    }
	    
	    @Override
	    public int getCount()  {
	    	return m_listSearch == null ? 0 : m_listSearch.size();
	    }
	  
	    @Override
		public Object getItem(int position)  {
	    	return null;
	    }
	    
	    @Override
		public long getItemId(int position)  {
	    	return 0;
	    }
	    
	    @Override
		public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	View v = convertView;
	        // Inflates a row only when no recycled one is given; the tag keeps the row's two text
	        // views for reuse.
	        if(v == null){
	            this.viewHolder = new ViewHolder();
	            v = inflater.inflate(R.layout.lat_viewer_epub_searh_item, null);
	            this.viewHolder.mSentenceItem = (TextView)v.findViewById(R.id.viewer_epub_search_context_item);
	            this.viewHolder.mPageNumItem = (TextView)v.findViewById(R.id.viewer_epub_search_page_item);
	            v.setTag(viewHolder);
	        }else{
	            this.viewHolder = (ViewHolder)v.getTag();	
	        }
	        
	        SearchedWord item = m_listSearch.get(position);
	        // Line breaks become spaces so each match reads as a single line of text.
	        String ss = item.m_strSentence.replace("\n", " ");
	        this.viewHolder.mSentenceItem.setText(ss);
	        // Shows the page index followed by "page", so index 12 reads "12page".
	        this.viewHolder.mPageNumItem.setText(item.m_nPageIndex + "page");
	        return v;
	    }
	    
	    @Override
		protected void finalize() throws Throwable  {
			free();
			super.finalize();
		}
		
		private void free() {
			inflater = null;
			viewHolder = null;
			mContext = null;
		}

	    class ViewHolder {
	        public TextView mSentenceItem = null;
	        public TextView mPageNumItem = null;
	    }
	    
	}
}
