/*
 * Holds the viewer's shared constants, grouped into numeric families by range: status flags, exit
 * codes, message codes in the 1000s, touch targets from 100, view types in the 9100s, menu ids
 * from 10000, setting types in the 2000s with zero-based choice indexes, TOC open types and
 * in-page search states. Values within one family are distinct except where the same number is
 * declared twice in the message codes. Families overlap each other, for example 100 is both
 * ResultCode_Success and TouchObject_None, so a value only has meaning together with the family it
 * was taken from.
 */
package net.lorbevik.lorbevikViewer.mgmt;

public class LorbeVikConst {
	
	/**
	 * A plain upper bound of 40000; the unit it limits is not fixed by this class.
	 */
	public static final int MaxLength_Txtbook_TocLen		= 40000;
	
	/* FileType */
	public static final String FileType_Txt			= ".txt";
	/**
	 * Each file type keeps its leading dot, so it can be tested directly against a name suffix,
	 * e.g. "a.epub".endsWith(FileType_Epub) is true.
	 */
	public static final String FileType_Epub		= ".epub";
	
	/* 다운로드 상태 */
	public static final int StatusFlag_Download_Done	=  0;
	/**
	 * Zero means finished, negative values are the two failed end states, and positive values are
	 * the ordered in-progress stages prepare 1, start 2, doing 3, so the sign alone separates
	 * running from ended.
	 */
	public static final int StatusFlag_Download_Cancel	= -1;
	public static final int StatusFlag_Download_Error	= -2;
	public static final int StatusFlag_Download_Prepare	=  1;
	public static final int StatusFlag_Download_Start	=  2;
	public static final int StatusFlag_Download_Doing	=  3;
	
	/* 콘텐츠 등록 상태 */
	public static final int StatusFlag_RegContent_Done	=  0;
	/**
	 * Uses the same numbering as the download flags one for one, so a value is only meaningful
	 * alongside the kind of job it belongs to.
	 */
	public static final int StatusFlag_RegContent_Cancel= -1;
	public static final int StatusFlag_RegContent_Error	= -2;
	public static final int StatusFlag_RegContent_Prepare=  1;
	public static final int StatusFlag_RegContent_Start	=  2;
	public static final int StatusFlag_RegContent_Doing	=  3;
	
	/* Exit Code */
	public static final int ResultCode_Success		= 100;	// 정상종료
	/**
	 * Success and failure are 100 and 99 rather than 0 and nonzero.
	 */
	public static final int ResultCode_Fail			= 99;	// 비정상 종료
	
	/*
	 * 1000	: Drm관련 메시지
	 * 1010	: LoadBook 관련 메시지
	 * 1020	: 북마크 & 하이라이트 & 메모
	 * 1030	: Highlight
	 * 1040	: Memo
	 * 1050	: Toc
	 * 1060	: Search
	 * 1070	: Pref
	 */
	/* Message Type */
	public static final int MsgType_LoadDRM			= 1000;
	/**
	 * Codes are grouped by their hundreds and tens digits as the block comment above lists; Start
	 * and End steps take consecutive numbers, e.g. 1011 and 1012 for loading a book, 1013 and 1014
	 * for loading the TOC.
	 */
	public static final int MsgType_LoadDRMResource	= 1001;
	public static final int MsgType_LoadedDRM		= 1002;
	public static final int MsgType_LoadTocFirst	= 1006;
	public static final int MsgType_LoadBook_Start	= 1011;
	public static final int MsgType_LoadBook_End	= 1012;
	public static final int MsgType_Toc_Load_Start	= 1013;
	public static final int MsgType_Toc_Load_End	= 1014;
	public static final int MsgType_Toc_JSLoad_initBase	= 1015;
	public static final int MsgType_Toc_JSLoad_initPref	= 1016;
	public static final int MsgType_JSB_Paging_End		= 1017;
	public static final int MsgType_JS_FindPageIndex_Start	= 1017;
	public static final int MsgType_JS_FindPageIndex_End	= 1018;	// FindPageIndex 의 결과 
	/**
	 * Each note type follows one pattern inside its own group of ten: a Call code at x1 where
	 * present, then CalcPages Start and End on the next two numbers, e.g. highlight 1031, 1032,
	 * 1033.
	 */
	public static final int MsgType_JS_Bookmark_CalcPages_Start = 1021;	// 북마크의 CalcPages 과정의 시작
	public static final int MsgType_JS_Bookmark_CalcPages_End 	= 1022;	// 북마크의 CalcPages 과정의 결과
	public static final int MsgType_JS_Highlight_Call			= 1031;	// 하이라이트의 JS 호출
	public static final int MsgType_JS_Highlight_CalcPages_Start = 1032;	// 하이라이트의 CalcPages 과정의 시작
	public static final int MsgType_JS_Highlight_CalcPages_End	= 1033;	// 하이라이트의 CalcPages 과정의 결과
	public static final int MsgType_JS_Memo_Call				= 1041;	// 메모의 JS 호출
	public static final int MsgType_JS_Memo_CalcPages_Start 	= 1042;	// 메모의 CalcPages 과정의 시작
	public static final int MsgType_JS_Memo_CalcPages_End		= 1043;	// 메모의 CalcPages 과정의 결과
	public static final int MsgType_JS_TocFragment_Call				= 1051;	// 목차화면의 JS 호출
	public static final int MsgType_JS_TocFragment_CalcPages_Start 	= 1052;	// 목차화면의 CalcPages 과정의 시작
	public static final int MsgType_JS_TocFragment_CalcPages_End	= 1053;	// 목차화면의 CalcPages 과정의 결과
	public static final int MsgType_Hdl_ShowPageInfo			= 1050;
	public static final int MsgType_JS_Receive_SearchData		= 1061;
	public static final int MsgType_JS_Receive_SearchData_No	= 1062;
	public static final int MsgType_JS_Pref						= 1071;
	public static final int MsgType_JS_Pref_Reload				= 1072;
	public static final int MsgType_BookView_View_Done						= 1056;
	public static final int MsgType_Hdl_ReceiveData							= 1091;
	public static final int MsgType_JS_Bookmark_Setting			= 1081;
	public static final int MsgType_JS_Page_Change				= 1082;
	
	/* 북뷰터치 대상 */
	public static final int TouchObject_None			= 100;
	/**
	 * None is 100 rather than 0, and the touch kinds continue one apart up to Image at 106.
	 */
	public static final int TouchObject_Hightlight		= 101;
	public static final int TouchObject_Memo			= 102;
	public static final int TouchObject_Anchor			= 103;
	public static final int TouchObject_Video			= 104;
	public static final int TouchObject_Audio			= 105;
	public static final int TouchObject_Image			= 106;
	
	/* View Type */
	public static final int ViewType_OB_LoadBook		= 9101;
	/**
	 * 910x are the loading steps, 911x the book, TOC and list views, 912x search, preferences and
	 * the selector with its two sub-views, and 913x the book menu, where 9131 to 9136 are screens
	 * under 9130.
	 */
	public static final int ViewType_OB_LoadToc			= 9102;
	public static final int ViewType_OB_BookView		= 9111;
	public static final int ViewType_OB_TocView			= 9112;
	public static final int ViewType_OB_Lists_BookInfo	= 9113;
	public static final int ViewType_OB_Lists_Bookmark	= 9114;
	public static final int ViewType_OB_Lists_Highlight	= 9115;
	public static final int ViewType_OB_Lists_Memo		= 9116;
	public static final int ViewType_OB_Search			= 9121;
	public static final int ViewType_OB_Preference		= 9122;
	public static final int ViewType_OB_Selector		= 9123;
	public static final int ViewType_OB_Selector_Comment= 9124;	// 메모 입력기
	public static final int ViewType_OB_Selector_Share	= 9125;	// 공유 선택자
	
	public static final int ViewType_OB_BookMenu					= 9130;
	public static final int ViewType_OB_BookMenu_Toc				= 9131;
	public static final int ViewType_OB_BookMenu_BookNote			= 9132;
	public static final int ViewType_OB_BookMenu_PrefDevice			= 9133;
	public static final int ViewType_OB_BookMenu_PrefBook			= 9134;
	public static final int ViewType_OB_BookMenu_PrefBook_Font		= 9135;
	public static final int ViewType_OB_BookMenu_PrefBook_Font_FileDownload			= 9136;
	
	
	/* Options Menu */
	public static final int Menu_OB						= 10000;
	/**
	 * The thousands digit picks the top-level menu (11000 TOC, 12000 lists, 13000 page search,
	 * 14000 preferences, 15000 library), and the last digits pick an entry under it, e.g. 12001 to
	 * 12005 under lists.
	 */
	public static final int Menu_OB_Toc					= 11000;
	public static final int Menu_OB_Lists				= 12000;
	public static final int Menu_OB_Lists_Bookinfo		= 12001;
	public static final int Menu_OB_Lists_Bookmark		= 12002;
	public static final int Menu_OB_Lists_Highlight		= 12003;
	public static final int Menu_OB_Lists_Memo			= 12004;
	public static final int Menu_OB_Lists_Close			= 12005;
	public static final int Menu_OB_PageSearch			= 13000;
	public static final int Menu_OB_Pref				= 14000;
	public static final int Menu_OB_Pref_Ok				= 14001;
	public static final int Menu_OB_Pref_Close			= 14002;
	public static final int Menu_OB_Library				= 15000;
	
	/**
	 * Selector ids sit in 191xx: 19101 to 19109 are actions on selected text, and 19111 to 19114
	 * are the share sub-menu.
	 */
	public static final int Menu_OB_Selector						= 19100;
	public static final int Menu_OB_Selector_Highlight				= 19101;
	public static final int Menu_OB_Selector_Memo					= 19102;
	public static final int Menu_OB_Selector_GoogleSearch			= 19103;
	public static final int Menu_OB_Selector_Sns					= 19104;
	public static final int Menu_OB_Selector_NaverSearch			= 19105;
	public static final int Menu_OB_Selector_Close					= 19109;
	
	public static final int Menu_OB_Selector_BookSns				= 19111;
	public static final int Menu_OB_Selector_Facebook				= 19112;
	public static final int Menu_OB_Selector_Twitter				= 19113;
	public static final int Menu_OB_Selector_SnsShare_Close			= 19114;
	
	/* PrefType */
	/*====================================================================================
	 * 글꼴, 글자크기, 줄간격, 정렬, 배경, 주간/야간 모드 등의 설정값 타입
	 ===================================================================================*/
	public static final int PrefType_FontFace		= 2001;
	/**
	 * 2001 to 2006 name which setting is meant, and the constants under each are zero-based
	 * indexes of its choices, e.g. PrefType_FontFace14 = 13 is the fourteenth of 14 font faces;
	 * sizes have 7 choices, line spacing 5, alignment 2, background 8 and day mode 2.
	 */
	public static final int PrefType_FontFace01		= 0;
	public static final int PrefType_FontFace02		= 1;
	public static final int PrefType_FontFace03		= 2;
	public static final int PrefType_FontFace04		= 3;
	public static final int PrefType_FontFace05		= 4;
	public static final int PrefType_FontFace06		= 5;
	public static final int PrefType_FontFace07		= 6;
	public static final int PrefType_FontFace08		= 7;
	public static final int PrefType_FontFace09		= 8;
	public static final int PrefType_FontFace10		= 9;
	public static final int PrefType_FontFace11		= 10;
	public static final int PrefType_FontFace12		= 11;
	public static final int PrefType_FontFace13		= 12;
	public static final int PrefType_FontFace14		= 13;
	
	public static final int PrefType_FontSize		= 2002;
	public static final int PrefType_FontSize01		= 0;
	public static final int PrefType_FontSize02		= 1;
	public static final int PrefType_FontSize03		= 2;
	public static final int PrefType_FontSize04		= 3;
	public static final int PrefType_FontSize05		= 4;
	public static final int PrefType_FontSize06		= 5;
	public static final int PrefType_FontSize07		= 6;
	
	public static final int PrefType_LineSpace		= 2003;
	public static final int PrefType_LineSpace01	= 0;
	public static final int PrefType_LineSpace02	= 1;
	public static final int PrefType_LineSpace03	= 2;
	public static final int PrefType_LineSpace04	= 3;
	public static final int PrefType_LineSpace05	= 4;
	
	public static final int PrefType_Align			= 2004;
	public static final int PrefType_Align01		= 0;
	public static final int PrefType_Align02		= 1;
	
	public static final int PrefType_BgColor		= 2005;
	public static final int PrefType_BgColor01		= 0;
	public static final int PrefType_BgColor02		= 1;
	public static final int PrefType_BgColor03		= 2;
	public static final int PrefType_BgColor04		= 3;
	public static final int PrefType_BgColor05		= 4;
	public static final int PrefType_BgColor06		= 5;
	public static final int PrefType_BgColor07		= 6;
	public static final int PrefType_BgColor08		= 7;
	
	public static final int PrefType_DayMode		= 2006;
	public static final int PrefType_DayMode01		= 0;
	public static final int PrefType_DayMode02		= 1;
	
	/**
	 * TOC open modes run 0 to 4, with Default at 0.
	 */
	public static final int TocOpenType_Default			= 0;
	public static final int TocOpenType_Page			= 1;
	public static final int TocOpenType_Page_Fragement	= 2;
	public static final int TocOpenType_Toc				= 3;
	public static final int TocOpenType_Toc_Fragment	= 4;
	
	/*====================================================================================
	 * 콘텐츠 검색 시 페이지 내부 검색 상태값
	 ===================================================================================*/
	public static final int SearchInPage_Start	= 1;
	public static final int SearchInPage_Done	= 2;
	public static final int SearchInPage_End	= 3;
}
