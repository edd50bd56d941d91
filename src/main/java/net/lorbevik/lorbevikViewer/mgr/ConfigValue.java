/*
 * Holds the viewer's shared codes, string keys and defaults, and runs no logic of its own. The
 * result codes cover book registration, login, device registration, RO, OTP and content download,
 * grouped so the hundreds band of a value shows which operation it belongs to. Alongside them sit
 * preference keys and their allowed values, book status, file and viewer type codes, and empty XML
 * templates for categories, bookmarks, highlights and memos. Every member is static, so a value is
 * shared process-wide. Final fields with literal values are compile-time constants, while the many
 * non-final fields can be reassigned at run time by any code.
 */
package net.lorbevik.lorbevikViewer.mgr;

public class ConfigValue {
	/**
	 * Negative, like the RC_InitCode family, rather than inside the 11xx login band, so a range
	 * check on 1100-1199 will not match it.
	 */
	public static final int RC_Login_Succ_ChangeUser = -101;
	
	/**
	 * Sits alone in a 19xx band; its success counterpart RC_OTP_Certify_Succ is declared further
	 * down as 0.
	 */
	public static final int RC_OTP_Certify_Fail = 1901;
	
	public static final boolean gVerifyMode = false;
	public static final boolean gScreenCapturable = false;
	public static final String m_defUserId = "";
	public static String m_defPkgName = "com.LanreRo.Eink";
	public static String m_defSvcSQ = "1000010";
	public static boolean mIsProgressbarSystem = false;
	
	public static final String gPrefKeyInit = "PrefInit";
	public static final String gPrefKeyFreeBook_Ver_Local = "FreeBook_Ver_Local";
	public static final String gPrefKeyFreeBook_DnDate = "FreeBook_DnDate";
	
	
	//-----------------------------------------------
	//Custom Intent
	public static String gIntentKey_Push_ActionUri = "Push_Action_Uri";
	/**
	 * This key and the codes 1001 and 1011 below are non-final, so they are not compile-time
	 * constants, cannot serve as switch case labels, and can be reassigned at run time.
	 */
	public static String gIntentKey_Library = "LibIntent";
	public static int gIntentValue_Library_Intro = 1001;
	public static int gIntentValue_Library_DownloadBook = 1011;
	
	
	//-----------------------------------------------
	//Key
	public static final String gPrefKeyPush_IsRegIdentifier = "Push_isRegIdentifier";
	/**
	 * A lookup sees only the string value, so renaming a field is harmless, but editing a value
	 * turns it into a different key.
	 */
	public static final String gPrefKeyPush_IsRegDevice = "Push_isRegDevice";
	public static final String gPrefKeyPush_IsRegPushType = "Push_isRegPushType";
	public static final String gPrefKeyAppUUID = "AppUUID";
	public static final String gPrefKeyPushType_Event = "PushType_Event";
	public static final String gPrefKeyPushType_Private = "PushType_Private";
	public static final String gPrefKeyPushMsg_RefuseTime = "PushMsg_RefuseTime";
	public static final String gPrefKeyPushMsg_RefuseTimeSH = "PushMsg_RefuseTimeSH";
	public static final String gPrefKeyPushMsg_RefuseTimeSM = "PushMsg_RefuseTimeSM";
	public static final String gPrefKeyPushMsg_RefuseTimeEH = "PushMsg_RefuseTimeEH";
	public static final String gPrefKeyPushMsg_RefuseTimeEM = "PushMsg_RefuseTimeEM";	
	public static final String gPrefKeyPushAlert_Device = "PushAlert_Device";
	public static final String gPrefKeyPushAlert_PopupWnd = "PushAlert_PopupWnd";
	
	
	//-----------------------------------------------
	//Value
	public static final int gPrefValue_Def = -100;
	/**
	 * Each On/Off pair is just true and false, so these only name the two states of a boolean
	 * setting.
	 */
	public static final boolean gPrefValuePushType_Event_On = true;
	public static final boolean gPrefValuePushType_Event_Off = false;
	public static final boolean gPrefValuePushType_Private_On = true;
	public static final boolean gPrefValuePushType_Private_Off = false;
	public static final boolean gPrefValuePushMsg_RefuseTime_On = true;
	public static final boolean gPrefValuePushMsg_RefuseTime_Off = false;
	/**
	 * Device alert modes run 1 to 3, and the popup modes below reuse the same 1 to 3, so a number
	 * only has meaning next to its key; gPrefValue_Def, -100, lies outside both ranges.
	 */
	public static final int gPrefValuePushAlert_Device_Sound = 1;
	public static final int gPrefValuePushAlert_Device_Vibrator = 2;
	public static final int gPrefValuePushAlert_Device_Silent = 3;
	public static final int gPrefValuePushAlert_PopupWnd_ScreenOnOff = 1;
	public static final int gPrefValuePushAlert_PopupWnd_ScreenOn = 2;
	public static final int gPrefValuePushAlert_PopupWnd_None = 3;
	
	
	/**
	 * Versions are kept as strings; book info has its own version, "3", against "2" for the rest.
	 */
	public static String m_defProtocolVer = "2";
	public static String m_defProtocolVer_BookInfo = "3";
	public static String m_defToken_WEBKIT_SEND_MSG = "@";
	/**
	 * m_defCategoryName and m_defCategoryKey repeat the text and the key attribute of the single
	 * Category element inside m_defCategorys, so all three must be changed together to stay
	 * consistent.
	 */
	public static String m_defCategoryName = "다운로드한 책";
	public static String m_defCategoryKey = "e9e67bffd6464ccb9196ad322497b112";
	public static String m_defCategorys = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Categorys idx=\"0\"><Category idx=\"0\" key=\"e9e67bffd6464ccb9196ad322497b112\">다운로드한 책</Category></Categorys>";
	/**
	 * This template and the three below are empty documents: Books has only its root, while
	 * BookMark, Highlight and Memo each have a root holding one empty Data element.
	 */
	public static String m_defCategory = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Books></Books>";
	public static String m_defBookmark = "<?xml version=\"1.0\" encoding=\"utf-8\"?><BookMark><Data></Data></BookMark>";
	public static String m_defHighlight = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Highlight><Data></Data></Highlight>";
	public static String m_defMemo = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Memo><Data></Data></Memo>";
	
	
	public static int m_defComicFlingVelocity = 800;
	/**
	 * 60*60*3*1000 = 10,800,000 milliseconds, well inside int range; since int tops out near
	 * 2,147,483,647 ms, an interval longer than about 24.8 days would overflow.
	 */
	public static int m_defNotiIntervalTime = 60*60*3*1000; //3시간 단위로 알림 조회

	
	public static int gSearchResultItemSize = 300;
	
	public static int gBookAttrVer_1 = 1;
	public static int gBookAttrVer_2 = 2;
	public static int gBookAttrVer_3 = 3;
	public static int gBookAttrVer_4 = 4;
	/**
	 * Copied from gBookAttrVer_4 once, when the class initializes, so reassigning gBookAttrVer_4
	 * later does not move it; adding a version means adding a field and repointing this one.
	 */
	public static int gBookAttrVer_Current = gBookAttrVer_4;
	
	public static String gOSCode = "22";
	
	public static int gDeviceTypeLayout_Normal = 0;
	public static int gDeviceTypeLayout_Large = 1;
	public static int gDeviceTypeLayout_XLarge = 2;
	public static int gDeviceTypeLayout_XXLarge = 3;
	
	public static final int gLibChildStyle_Cover = 1;
	public static final int gLibChildStyle_List = 2;
	public static final int gLibChildStyle_Detail = 3;
	
	public static String m_defDrmFileExtention = ".bpub";
	public static String m_defBookImgThumb = "up_BkThumb.png";
	public static String m_defBookImgCover = "up_BkCover.png";
	
	public static int gRecentUsedBkStatus_UserClose = 0;
	public static int gRecentUsedBkStatus_UserOpen = 1;
	public static int gRecentUsedBkStatus_AppStop = 2;
	public static int gRecentUsedBkStatus_Unknown = 3;
	
	public static int gHelpGuideUi_InVisible = 0;
	public static int gHelpGuideUi_Visible = 1;
	
	
	//viewport Orientation 값
	public static int gViewportOrientation_All = 0;
	public static int gViewportOrientation_Hor = 1;
	public static int gViewportOrientation_Ver = 2;
	
	public static int gReadDirection_Backward = 0;
	public static int gReadDirection_Forward = 1;
	
	
	//-----------------------------------------------
	//RegBook(start)
	public static int RC_InitCode = -99991;
	/**
	 * Each code named ..._Succ below is copied from this 0. Because this field is not final, even
	 * the final copies are not compile-time constants: they cannot be switch case labels, and
	 * reassigning this field afterwards leaves the copies at their initial value.
	 */
	public static int RC_InitCode_Succ = 0;
	public static int RC_InitCode_Fail = -1;
	/**
	 * These sentinels and RC_InitCode sit far below zero, well apart from the positive 1xxx and
	 * 2xxx operation codes.
	 */
	public static int RC_InitCode_CallCenter_Knock = -99999;
	public static int RC_NotifyCode_ExitCode = -99801;
	public static final int RC_RegBook_Succ = RC_InitCode_Succ;
	public static int RC_RegBook_Fail = 1081;
	//RegBook(end)
	
	//Login(start)
	public static final int RC_Login_Succ = RC_InitCode_Succ;
	/**
	 * Login results fill 11xx: 1101-1105 are network stages, 1111-1115 outcomes, 1121 cancel, 1181
	 * an unrecognised code, and 1191-1192 server or decryption failures.
	 */
	public static final int RC_Login_Succ_NoDevice = 1111;
	public static final int RC_Login_Cancel = 1121;
	public static final int RC_Login_ErrMsg_UnknownRC = 1181;
	public static final int RC_Login_Fail = 1113;
	public static final int RC_Login_NO_Id = 1114;
	public static final int RC_Login_NO_Pwd = 1115;
	
	public static final int RC_Login_NetworErr = 1101;
	public static final int RC_Login_NetworErr_HeaderMsg_Send = 1102;
	public static final int RC_Login_NetworErr_HeaderMsg_Recv = 1103;
	public static final int RC_Login_NetworErr_Response_Recv = 1104;
	public static final int RC_Login_NetworErr_Response_GetData = 1105;
	public static final int RC_Login_UnknownServerError = 1191;
	public static final int RC_Login_DRM_DecryptionError = 1192;
	
	//Login(end)
	
	//RegDevice(start)
	
	public static int RC_RegDevice_Succ = RC_InitCode_Succ;
	/**
	 * Device registration uses 12xx in the same layout: 120x outcomes, 121x network stages, 1281
	 * an unrecognised code, 1291 a server error.
	 */
	public static int RC_RegDevice_Over = 1201;
	public static int RC_RegDevice_ReadyPeriod = 1202;
	public static int RC_RegDevice_NoUserInfo = 1203;
	public static int RC_RegDevice_NoInfo = 1204;
	
	public static int RC_RegDevice_NetworErr_Response_Recv = 1211;
	public static int RC_RegDevice_NetworErr_HeaderMsg_Send = 1212;
	public static int RC_RegDevice_NetworErr_HeaderMsg_Recv = 1213;
	public static int RC_RegDevice_NetworErr_HeaderMsg_Recv_Size = 1214;
	public static int RC_RegDevice_ErrMsg_UnknownRC = 1281;
	
	public static int RC_RegDevice_UnknownServerError = 1291;
	
	//RegDevice(end)
	
	
	//RO(start)
	public static int RC_RO_Succ = RC_InitCode_Succ;
	/**
	 * RO codes use 14xx: 141x network stages, 142x refusals, and 1491 and 1492 for a server error
	 * or an unrecognised code.
	 */
	public static int RC_RO_NetworErr_Response_Recv = 1411;
	public static int RC_RO_NetworErr_HeaderMsg_Send = 1412;
	public static int RC_RO_NetworErr_HeaderMsg_Recv = 1413;
	public static int RC_RO_NetworErr_HeaderMsg_Recv_Size = 1414;
		
	public static int RC_RO_NoRight = 1421;
	public static int RC_RO_NoUserInfo = 1422;
	public static int RC_RO_PastPeriod = 1423;
	public static int RC_RO_NoUserId = 1424;
	
	public static int RC_RO_UnknownServerError = 1491;
	public static int RC_RO_ErrMsg_UnknownRC = 1492;
	
	//RO(end)

	
	//ContentsDn(Start)
	public static final int RC_OTP_Certify_Succ = RC_InitCode_Succ;
	
	/**
	 * Download codes span two bands: 21xx for transport and file-writing failures, and 22xx for
	 * answers about the content itself, such as decryption, missing XML, or an unknown device,
	 * user or book.
	 */
	public static final int RC_ContentsDn_Succ = RC_InitCode_Succ;
	public static final int RC_ContentsDn_NetworErr_Response_Recv = 2101;
	public static final int RC_ContentsDn_DownloadWrite = 2102;
	public static final int RC_ContentsDn_DownloadCreateFile = 2103;
	public static final int RC_ContentsDn_NetworErr_HeaderMsg_Send= 2111;
	public static final int RC_ContentsDn_NetworErr_HeaderMsg_UrlEncoding = 2112;
	public static final int RC_ContentsDn_NetworErr_HeaderMsg_Recv= 2121;
	public static final int RC_ContentsDn_NetworErr_HeaderMsg_Recv_File = 2122;
	public static final int RC_ContentsDn_NetworErr_HeaderMsg_Recv_Size = 2123;
	
	public static final int RC_ContentsDn_ErrMsg_Decryption = 2211;
	public static final int RC_ContentsDn_ErrMsg_NoDefineXml = 2212;
	public static final int RC_ContentsDn_ErrMsg_UnknownRC = 2213;
	
	public static final int RC_ContentsDn_NoInMyPaper = 2221;
	
	public static final int RC_ContentsDn_UnkonwnDevice = 2222;
	public static final int RC_ContentsDn_UnkonwnUserInfo = 2223;
	public static final int RC_ContentsDn_NoInServer = 2224;
	
	public static final int RC_ContentsDn_ServerError2 = 2231;
	//ContentsDn(end)
	
	
	//Drm Ver
	public static String gDrmVerStr = "3";
	/**
	 * gDrmVerStr and gDrmVerInt hold the same version, 3, in two forms and match gDrmVer_V3; both
	 * are non-final, so any reassignment must update them together.
	 */
	public static int gDrmVerInt = 3;
	
	public static final int gDrmVer_None = 0;
	public static final int gDrmVer_V1 = 1;
	public static final int gDrmVer_V2 = 2;
	public static final int gDrmVer_V3 = 3;
	//Drm Ver(end)
	
	
	//BuyType
	public static final int gBuyType = -1;
	public static final int gBuyType_Local = 1;
	public static final int gBuyType_Store_Flatrate = 114;
	public static final int gBuyType_Store_Rent = 113;
	public static final int gBuyType_Store_Own = 112;
	public static final int gBuyType_StoreFlag = 111;
	public static final int gBuyType_Preload = 101;
	
	//Book status(start)
	public static int gBookStatus_Metadata = 100;
	/**
	 * Statuses step through hundreds bands: 1xx for metadata and images, 2xx for book download and
	 * 3xx for opening, where 2xx and 3xx start with an x00 flag and end with x99 for done. Thumb
	 * and cover share 181 and 189, so a stored value alone cannot say which image it refers to.
	 */
	public static int gBookStatus_Thumb_Download_Error = 181;
	public static int gBookStatus_Thumb_Download_Done = 189;
	public static int gBookStatus_Cover_Download_Error = 181;
	public static int gBookStatus_Cover_Download_Done = 189;
	public static int gBookStatus_Book_Download_Flag = 200;
	public static int gBookStatus_Book_Download_Start = 201;
	public static int gBookStatus_Book_Download_Error = 202;
	public static int gBookStatus_Book_Download_Cancel = 203;
	public static int gBookStatus_Book_Download_Done = 299;
	public static int gBookStatus_Book_Open_Flag = 300;
	public static int gBookStatus_Book_Opened_Error = 301; 
	public static int gBookStatus_Book_Open_Done = 399;
	//Book status(end) ----
	
	//Book file type("mimetype") ----
	public static int gFileType = 0;
	/**
	 * File types are distinct powers of two, so several fit in one int: txt|pdf = 1|4 = 5, and (5
	 * & gFileType_pdf) != 0 tests for pdf. gFileType, 0, has no bits set.
	 */
	public static int gFileType_txt = 1;
	public static int gFileType_epub = 2;
	public static int gFileType_pdf = 4;
	public static int gFileType_zip = 8;
	
	//Book viewer type("mimetype") ----
	public static int gViewerType = 0;
	/**
	 * The tens digit gives the format (0 text, 1 epub, 2 pdf, 3 image), and units 2 marks the
	 * appbook variant; for example, 22 is pdf appbook.
	 */
	public static int gViewerType_text = 1;
	public static int gViewerType_epub = 11;
	public static int gViewerType_epub_appbook = 12;
	public static int gViewerType_pdf = 21;
	public static int gViewerType_pdf_appbook = 22;
	public static int gViewerType_image = 31;
	public static int gViewerType_image_appbook = 32;
	
	// Image Viewer Style
	public static final int gImageViewerStyle_Slide = 1;
	public static final int gImageViewerStyle_Scroll = 2;
	
	public static int gGrpType_Single = 21;
	public static int gGrpType_Package_Grp = 11;
	public static int gGrpType_Package_Single = 1;
	
	public static int gGrpType_condi_grpsingle = 1;
	public static int gGrpType_condi_grp_single = 10;
	
	public static int gGrpConclude_Ing = 0;
	public static int gGrpConclude_End = 1;
	
	
	//GoodType
	public static String gGoodsTypeName_ONE_VOLUME = "ONE_VOLUME";
	public static String gGoodsTypeName_SERIES = "SERIES";
	public static String gGoodsTypeName_SERIAL = "SERIAL";
	public static String gGoodsTypeName_PACKAGE = "PACKAGE";
	public static String gGoodsTypeName_ONE_PLUS_ONE = "ONE_PLUS_ONE";
	
	/**
	 * These run 0 to 4 in the same order as the name strings above, and each name string equals
	 * its field's suffix, so the two lists must be edited in step.
	 */
	public static int gGoodsType_ONE_VOLUME = 0;
	public static int gGoodsType_SERIES = 1;
	public static int gGoodsType_SERIAL = 2;
	public static int gGoodsType_PACKAGE = 3;
	public static int gGoodsType_ONE_PLUS_ONE = 4;
	//GoodType(end)
	
	
	//List Type
	public static int gListType_UICaptionHeader = -1;
	/**
	 * Caption rows are negative, so they cannot collide with the content list types 0 to 4 below.
	 */
	public static int gListType_UICaptionMsg = -2;
	public static int gListType_UICaptionHighlightMsg = -3;
	
	/**
	 * BookMark, Highlight and Memo take 1, 2 and 3 here, the same numbers as the gBookNote_ values
	 * below.
	 */
	public static int gListType_Landmark = 0;
	public static int gListType_BookMark = 1;
	public static int gListType_Highlight = 2;
	public static int gListType_Memo = 3;
	public static int gListType_Toc = 4;
	//List Type(end)
	

	//BookNote type - 북마크(private 콘텐츠 북마크), 하이라이트, 메모
	public static int gBookNote_BookMark = 1;
	public static int gBookNote_Highlight = 2;
	public static int gBookNote_Memo = 3;
	
	
	/**
	 * The year here matches the unlimited date strings, and gROType_unlimit_Date is exactly the
	 * YMD and HM strings joined by one space, so the four must change together.
	 */
	public static int gDefROUnlimitYear = 9999;
	public static String gROType_unlimit_Date = "9999-12-31 23:59";
	public static String gROType_unlimit_Date_YMD = "9999-12-31";
	public static String gROType_unlimit_Date_HM = "23:59";
	public static int gROType_unlimit = 0;
	public static int gROType_limited = 1;
	
	public static final int gPrefDevice_VolumnKeyUsed_MovePage = 0;
	public static final int gPrefDevice_VolumnKeyUsed_VolumnKey = 1;
	public static final int gPrefDevice_PageNumber_InVisible = 0;
	public static final int gPrefDevice_PageNumber_Visible = 1;
	public static final int gPrefDevice_PageMoveEffect_None = 0;
	public static final int gPrefDevice_PageMoveEffect_Slide = 1;
	public static final int gPrefDevice_PageMoveEffect_PageTurn = 2;
	public static final int gPrefDevice_ViewMode_Paging = 0;
	public static final int gPrefDevice_ViewMode_VerticalScrolling = 1;
	
	
	public static final int gPrefBook_OneDayMode_Day = 0;
	public static final int gPrefBook_OneDayMode_Night = 1;
	
	/**
	 * There are thirteen size steps, each value equal to its suffix; the same pattern gives 9 font
	 * faces (0-8), 10 line spaces (0-9) and 6 margins (0-5).
	 */
	public static final int gPrefBook_FontSize_0 = 0;
	public static final int gPrefBook_FontSize_1 = 1;
	public static final int gPrefBook_FontSize_2 = 2;
	public static final int gPrefBook_FontSize_3 = 3;
	public static final int gPrefBook_FontSize_4 = 4;
	public static final int gPrefBook_FontSize_5 = 5;
	public static final int gPrefBook_FontSize_6 = 6;
	public static final int gPrefBook_FontSize_7 = 7;
	public static final int gPrefBook_FontSize_8 = 8;
	public static final int gPrefBook_FontSize_9 = 9;
	public static final int gPrefBook_FontSize_10 = 10;
	public static final int gPrefBook_FontSize_11 = 11;
	public static final int gPrefBook_FontSize_12 = 12;
	
	public static final int gPrefBook_ContentFormat_Publisher = 0;
	public static final int gPrefBook_ContentFormat_Reader = 1;
	
	public static final int gPrefBook_ContentGravity_Justify = 0;
			
	
	public static final int gPrefBook_FontFace_0 = 0;
	public static final int gPrefBook_FontFace_1 = 1;
	public static final int gPrefBook_FontFace_2 = 2;
	public static final int gPrefBook_FontFace_3 = 3;
	public static final int gPrefBook_FontFace_4 = 4;
	public static final int gPrefBook_FontFace_5 = 5;
	public static final int gPrefBook_FontFace_6 = 6;
	public static final int gPrefBook_FontFace_7 = 7;
	public static final int gPrefBook_FontFace_8 = 8;
	
	public static final int gPrefBook_LineSpace_0 = 0;
	public static final int gPrefBook_LineSpace_1 = 1;
	public static final int gPrefBook_LineSpace_2 = 2;
	public static final int gPrefBook_LineSpace_3 = 3;
	public static final int gPrefBook_LineSpace_4 = 4;
	public static final int gPrefBook_LineSpace_5 = 5;
	public static final int gPrefBook_LineSpace_6 = 6;
	public static final int gPrefBook_LineSpace_7 = 7;
	public static final int gPrefBook_LineSpace_8 = 8;
	public static final int gPrefBook_LineSpace_9 = 9;
	
	public static final int gPrefBook_Margin_0 = 0;
	public static final int gPrefBook_Margin_1 = 1;
	public static final int gPrefBook_Margin_2 = 2;
	public static final int gPrefBook_Margin_3 = 3;
	public static final int gPrefBook_Margin_4 = 4;
	public static final int gPrefBook_Margin_5 = 5;
	
	/**
	 * The names carry two digits, but the values run 0 to 5 as (first digit - 1) * 3 + (second
	 * digit - 1); for example, PageStyle_22 gives 1*3 + 1 = 4.
	 */
	public static final int gPrefBook_PageStyle_11 = 0;
	public static final int gPrefBook_PageStyle_12 = 1;
	public static final int gPrefBook_PageStyle_13 = 2;
	public static final int gPrefBook_PageStyle_21 = 3;
	public static final int gPrefBook_PageStyle_22 = 4;
	public static final int gPrefBook_PageStyle_23 = 5;
	
	
	//책장 디스플레이(블러/흐릿,격자/리스트)
	public static final int gBookshelfSecretMode_Off = 0;
	public static final int gBookshelfSecretMode_On = 1;
	
	public static final int gBookshelfStyle_Grid = 1;
	public static final int gBookshelfStyle_List = 2;
	
	
	//Library
	public static final int gLat_Library_BookSort_Download = 0;
	/**
	 * Sort orders run 0 to 5, with Download at 0 and the three date orders taking 3 to 5.
	 */
	public static final int gLat_Library_BookSort_Author = 1;
	public static final int gLat_Library_BookSort_Title = 2;
	public static final int gLat_Library_BookSort_Date_Recent = 3;
	public static final int gLat_Library_BookSort_Date_Buy = 4;
	public static final int gLat_Library_BookSort_Date_Left = 5;
}
