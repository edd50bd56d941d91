/*
 * Holds one book's reading-display settings as small integer indexes plus colours, and turns them
 * into the values the page renderer needs. Callers fill it with setPref or the change* setters,
 * copy it with clone, and read labels and font file names from the app's string arrays by the same
 * indexes. getResetPrefScript converts the indexes into one comma-separated string of margins,
 * font family, size and line-height factors, alignment, page colour and a night flag.
 * getRightMargin gives the matching side margin in raw pixels. No method validates an index:
 * resource lookups throw on out-of-range values, and the script switches fall back as noted there.
 */
package net.lorbevik.lorbevikViewer.openBook.preference;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

public class PrefBook {
	public boolean mIsChange_CalcPageYes 	= false;
	public boolean mIsChange_Color 			= false;

	public int mContentFormat 		= 0;//-> 페이지 계산 기준 반드시 다시 계산
	public int mFontFace 			= 0;//-> 페이지 계산 기준 반드시 다시 계산 // 0 : 기기 기본 폰트
	public int mFontSize 			= 4;//-> 페이지 계산 기준 반드시 다시 계산
	public int mContentGravity 		= 0;//-> 왼쪽맞춤이 아니면 페이지 계산 할것. // 0 : 양끝맞춤 // 1 : 왼쪽맞춤
	public int mLineSpace 			= 4;//-> 페이지 계산 기준 반드시 다시 계산
	public int mContentMargin 		= 0;// 0 : 기본 //-> 페이지 계산 기준 반드시 다시 계산
	public int mPageStyle 			= 0;// 0 : 화이트 //-> Night 모드 붙음.

	public int mBgColor 			= 0x000000;// 0x000000
	public int mFontColor 			= 0x000000;// 0x000000
	public int mNightMode 			= 0;// 0 : off, 1 : On


	public void setPref(int nContentFormat,
						int nFontFace,
						int nFontSize,
						int nContentGravity,
						int nLineSpace,
						int nContentMargin,
						int nPageTemplate,
						int nBgColor,
						int nFontColor,
						int nNightMode){

		// Stores the arguments as given, with no range checks; nPageTemplate lands in mPageStyle,
		// and the two change flags are left untouched.
		this.mContentFormat 	= nContentFormat;//-> 페이지 계산 기준 반드시 다시 계산 
		this.mFontFace 			= nFontFace;//-> 페이지 계산 기준 반드시 다시 계산 // 0 : 기기 기본 폰트
		this.mFontSize 			= nFontSize;//-> 페이지 계산 기준 반드시 다시 계산
		this.mContentGravity 	= nContentGravity;//-> 왼쪽맞춤이 아니면 페이지 계산 할것. // 0 : 양끝맞춤 // 1 : 왼쪽맞춤
		this.mLineSpace 		= nLineSpace;//-> 페이지 계산 기준 반드시 다시 계산
		this.mContentMargin 	= nContentMargin;// 0 : 기본 //-> 페이지 계산 기준 반드시 다시 계산
		this.mPageStyle 		= nPageTemplate;// 0 : 화이트 //-> Night 모드 붙음. 
		
		this.mBgColor 		= nBgColor;
		this.mFontColor 	= nFontColor;
		this.mNightMode 	= nNightMode;// 0 : off, 1 : On
	}

	@Override
	public PrefBook clone() {
		// Builds a fresh instance field by field instead of calling super.clone, so the two
		// mIsChange flags are not copied and start false in the copy.
		PrefBook newPref = new PrefBook();

		newPref.mContentFormat 		= this.mContentFormat;
		newPref.mFontFace 			= this.mFontFace;
		newPref.mFontSize 			= this.mFontSize;
		newPref.mContentGravity 	= this.mContentGravity;
		newPref.mLineSpace 			= this.mLineSpace;
		newPref.mContentMargin 		= this.mContentMargin;
		newPref.mPageStyle 			= this.mPageStyle;

		newPref.mBgColor 			= this.mBgColor;
		newPref.mFontColor 			= this.mFontColor;
		newPref.mNightMode 			= this.mNightMode;

		return newPref;
	}

	public void changeContentFormat(String strSharpColor){// 기본 배경 색상 변경
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for an unknown string, so a bad argument leaves mBgColor
		// unchanged.
		int nColor = Color.parseColor(strSharpColor);
		if(mBgColor != nColor){
			mBgColor = nColor;
		}
	}

	public void changeFontFace(int nFontFace){
		this.mFontFace = nFontFace;
	}

	public void changeFontSize(int nValue){
		this.mFontSize = nValue;
	}

	public void changeContentGravity(int nValue){
		this.mContentGravity = nValue;
	}

	public void changeLineSpace(int nValue){
		this.mLineSpace = nValue;
	}

	public void changePageTemplate(int nValue){
		mPageStyle = nValue;
		
		// Styles 0 to 2 turn night mode off and 3 to 5 turn it on, matching the split
		// getResetPrefScript uses. The colour fields keep their current values. Any other style
		// number is stored in mPageStyle without touching mNightMode.
		if(mPageStyle == 0){// 0 : 화이트
			mBgColor = this.mBgColor;
			mFontColor = this.mFontColor;
			mNightMode = 0;
			
		}else if(mPageStyle == 1){
			mBgColor = this.mBgColor;
			mFontColor = this.mFontColor;
			mNightMode = 0;
			
		}else if(mPageStyle == 2){
			mBgColor = this.mBgColor;
			mFontColor = this.mFontColor;
			mNightMode = 0;
		
		}else if(mPageStyle == 3){
			mBgColor = this.mBgColor;
			mFontColor = this.mFontColor;
			mNightMode = 1;
			
		}else if(mPageStyle == 4){
			mBgColor = this.mBgColor;
			mFontColor = this.mFontColor;
			mNightMode = 1;
			
		}else if(mPageStyle == 5){
			mBgColor = this.mBgColor;
			mFontColor = this.mFontColor;
			mNightMode = 1;
		}
	}

	public void changeBgColor(String strSharpColor){// 기본 배경 색상 변경
		// The colour string is parsed before anything is assigned, so a failed parse throws and
		// keeps the previous background.
		int nColor = Color.parseColor(strSharpColor);
		if(mBgColor != nColor){
			mBgColor = nColor;
		}
	}

	public void changeFontColor(String strSharpColor){
		// Follows the same parsing rule as changeBgColor; a failed parse throws before mFontColor
		// is touched.
		int nColor = Color.parseColor(strSharpColor);
		if(mFontColor != nColor){
			mFontColor = nColor;
		}
	}

	public String getFontFace(Resources res, int nIndex){
		// Indexes straight into the resource array, so nIndex must lie within the array or
		// ArrayIndexOutOfBoundsException is thrown; the same holds for the other lookup helpers
		// below.
		String[] arr = res.getStringArray(R.array.fontface);
		return arr[nIndex];
	}
	
	
	public String[] getFontFaceFileNames(Resources res){
		return res.getStringArray(R.array.fontfacefilename);
	}

	public String getFontFaceFileName(Resources res, int nIndex){
		String[] arr = res.getStringArray(R.array.fontfacefilename);
		return arr[nIndex];
	}

	public String getFontSize(Resources res, int nIndex){
		String[] arr = res.getStringArray(R.array.fontsize);
		return arr[nIndex];
	}

	public String getLineSpace(Resources res, int nIndex){
		String[] arr = res.getStringArray(R.array.linespace);
		return arr[nIndex];
	}

	public String getContentMargin(Resources res, int nIndex){
		String[] arr = res.getStringArray(R.array.contentmargin);
		return arr[nIndex];
	}

	public boolean existFontFile(Resources res, int nIndex){
		
		// Index 0 is the device font, which has no file. Other indexes build the path from the
		// configured font folder, the file name at that index and the font extension.
		if(nIndex == 0)// 디폴트 폰트면 true
			return true;

		return IPubUtility.existFile(ConfigPath.m_defFontPath + getFontFaceFileName(res, nIndex) + ConfigPath.m_defFontExtention);
	}

	public String getPageStyleBgColor(Resources res, int nIndex){
		String[] arr = res.getStringArray(R.array.pagestyle_bgcolor);
		return arr[nIndex];
	}

	public String getPageStyleBgColor(Resources res){
		String[] arr = res.getStringArray(R.array.pagestyle_bgcolor);
		// Uses the current mPageStyle as the index, so it follows the last setPref or
		// changePageTemplate call.
		return arr[mPageStyle];
	}	

	public String getResetPrefScript(Context ctx,
										int nScreenWidth,
										int nScreenHeight,
										float fDensity){

		// Margins scale with the shorter screen side, so portrait and landscape give the same
		// values.
		int nScreenSize = (nScreenWidth < nScreenHeight) ? nScreenWidth : nScreenHeight;
		String strPref 		= "";
		int sizeT = 0;
		//Content format 
		if(this.mContentFormat == 0){
			strPref = "0";
		}else{
			strPref = "1";
		}

		//Content Margin(px)
		int sizeLR = 0;
		int sizeB = 0;
		// Margin index 0 to 4 maps to 5% to 9% of that side, and anything else maps to 10%. The
		// pixel value is divided by fDensity, then truncated. Example: width 1080, height 1920,
		// density 3.0 and index 0 give 1080*5/100 = 54 px and 54/3.0 = 18 for top, sides and
		// bottom.
		if(this.mContentMargin == 0){
			int nValueW = nScreenSize*5/100;
			sizeLR = (int)(nValueW/fDensity);
			int nValueH = nScreenSize*5/100;
			sizeT = (int)(nValueH/fDensity);
			sizeB = sizeT;
		}else if(this.mContentMargin == 1){
			int nValueW = nScreenSize*6/100;
			sizeLR = (int)(nValueW/fDensity);
			int nValueH = nScreenSize*6/100;
			sizeT = (int)(nValueH/fDensity);
			sizeB = sizeT;
		}else if(this.mContentMargin == 2){
			int nValueW = nScreenSize*7/100;
			sizeLR = (int)(nValueW/fDensity);
			int nValueH = nScreenSize*7/100;
			sizeT = (int)(nValueH/fDensity);
			sizeB = sizeT;
		}else if(this.mContentMargin == 3){
			int nValueW = nScreenSize*8/100;
			sizeLR = (int)(nValueW/fDensity);
			int nValueH = nScreenSize*8/100;
			sizeT = (int)(nValueH/fDensity);
			sizeB = sizeT;
		}else if(this.mContentMargin == 4){
			int nValueW = nScreenSize*9/100;
			sizeLR = (int)(nValueW/fDensity);
			int nValueH = nScreenSize*9/100;
			sizeT = (int)(nValueH/fDensity);
			sizeB = sizeT;
		}else{
			int nValueW = nScreenSize*10/100;
			sizeLR = (int)(nValueW/fDensity);
			int nValueH = nScreenSize*10/100;
			sizeT = (int)(nValueH/fDensity);
			sizeB = sizeT;
		}
		
		// Order is top, left, right, bottom, with the one side value used for both left and right,
		// followed by a comma before the quoted fields.
		strPref += "," + Integer.toString(sizeT);
		strPref += "," + Integer.toString(sizeLR);
		strPref += "," + Integer.toString(sizeLR);
		strPref += "," + Integer.toString(sizeB);
		strPref += ",";

		//Font Face 폰트 추가시 참조값으로 사용됨
		switch(this.mFontFace){
		case 0:// 기기 기본 폰트
			strPref += "'Serif', ";
			break;
		case 1://SeoulHangangL
			strPref += "'SeoulHangangL_upaperfonts', ";
			break;
		case 2://SeoulHangangM
			strPref += "'SeoulHangangM_upaperfonts', ";
			break;
		case 3://SeoulNamsanL
			strPref += "'SeoulNamsanL_upaperfonts', ";
			break;
		case 4://SeoulNamsanM
			strPref += "'SeoulNamsanM_upaperfonts', ";
			break;
		case 5:
			strPref += "'NanumGothic_upaperfonts', ";
			break;
		case 6:
			strPref += "'NanumMyeongjo_upaperfonts', ";
			break;
		case 7:
			strPref += "'KoPubBatangLight_upaperfonts', ";
			break;
		case 8:
			strPref += "'KoPubDotumLight_upaperfonts', ";
			break;
		// An index outside 0 to 8 appends no font field, so every later field moves one place
		// earlier in the string.
		default:
			break;
		}

		//Font Size
		float fSize = 0;
		// An index outside 0 to 12 leaves fSize at 0, written as '0.0'. Index 4 is the 1.0
		// baseline, and Float.toString gives forms such as "1.2".
		switch(this.mFontSize){
			case 0:
				fSize = 0.6f;
				break;
			case 1:
				fSize = 0.7f;
				break;
			case 2:
				fSize = 0.8f;
				break;
			case 3:
				fSize = 0.9f;
				break;
			case 4:
				fSize = 1.0f;
				break;
			case 5:
				fSize = 1.2f;
				break;
			case 6:
				fSize = 1.4f;
				break;
			case 7:
				fSize = 1.6f;
				break;
			case 8:
				fSize = 1.8f;
				break;
			case 9:
				fSize = 2.0f;
				break;
			case 10:
				fSize = 2.2f;
				break;
			case 11:
				fSize = 2.6f;
				break;
			case 12:
				fSize = 3.0f;
				break;
		}

		strPref += "'" + Float.toString(fSize) + "', ";


		//Contents Line Space
		switch(this.mLineSpace){
			// Line-height factor as a quoted string; an index outside 0 to 9 appends nothing.
			case 0:
				strPref += "'0.6', ";
				break;
			case 1:
				strPref += "'0.7', ";
				break;
			case 2:
				strPref += "'0.8', ";
				break;
			case 3:
				strPref += "'0.9', ";
				break;
			case 4:
				strPref += "'1.0', ";
				break;
			case 5:
				strPref += "'1.1', ";
				break;
			case 6:
				strPref += "'1.2', ";
				break;
			case 7:
				strPref += "'1.4', ";
				break;
			case 8:
				strPref += "'1.6', ";
				break;
			case 9:
				strPref += "'1.8', ";
				break;
		}
		
		//Contents Align 0 : 기본 - 양끝 맞춤 1:왼쪽 맞춤
		switch(this.mContentGravity){
			// Only 0 and 1 append a value; any other index drops the alignment field.
			case 0:// 기본
				strPref += "'justify', ";
				break;
			case 1:// 왼쪽 맞춤
				strPref += "'left', ";
				break;
		}
		
		// Starts true, so a page style outside 0 to 5 appends no colour but still ends with the
		// night flag 1.
		boolean isNightMode = true;

		//Page Template 기본 0 
		switch(this.mPageStyle){
			case 0:
				strPref += "'#ffffff', ";
				isNightMode = false;
				break;
			case 1:
				strPref += "'#edeada', ";
				isNightMode = false;
				break;
			case 2:
				strPref += "'#d4e4f6', ";
				isNightMode = false;
				break;
			case 3:
				strPref += "'#000000', ";
				isNightMode = true;
				break;
			case 4:
				strPref += "'#343c4f', ";
				isNightMode = true;
				break;
			case 5:
				strPref += "'#736c65', ";
				isNightMode = true;
				break;
		}

		// The last field is the unquoted night flag, taken from the page style rather than
		// mNightMode. With all defaults and the 1080x1920, density 3.0 example, the full result is
		// 0,18,18,18,18,'Serif', '1.0', '1.0', 'justify', '#ffffff', 0.
		if(isNightMode == true){
			strPref += "1";
		}else{
			strPref += "0";
		}

		return strPref;
	}
	
	/**
	 * Uses the same percentage table as getResetPrefScript but returns raw pixels without the
	 * density division; a 1080-pixel shorter side at index 0 returns 54.
	 */
	public int getRightMargin(int nScreenWidth, int nScreenHeight){
		
		int nScreenSize = (nScreenWidth < nScreenHeight) ? nScreenWidth : nScreenHeight;
		int nValueW = 0;
		
		if(this.mContentMargin == 0){
			nValueW = nScreenSize*5/100;
		}else if(this.mContentMargin == 1){
			nValueW = nScreenSize*6/100;
		}else if(this.mContentMargin == 2){
			nValueW = nScreenSize*7/100;
		}else if(this.mContentMargin == 3){
			nValueW = nScreenSize*8/100;
		}else if(this.mContentMargin == 4){
			nValueW = nScreenSize*9/100;
		}else{
			nValueW = nScreenSize*10/100;
		}	
		
		return nValueW;
	}
}
