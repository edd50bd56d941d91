/*
 * Gathers stateless static helpers for an Android viewer: formatting and parsing dates in fixed
 * patterns, fitting text to a pixel width, handling file paths, deleting, copying and renaming
 * files, reading files or assets into strings, decoding and downscaling images to PNG, downloading
 * over HTTP GET, hex conversion, and checks on the keyboard, network, Wi-Fi and vibrator. The only
 * shared field is the HEX digit table used by toHex, so the methods can be called in any order.
 * Many methods swallow exceptions and report failure as 0, null, an empty string or false, so
 * callers must test the returned value. The copy and download methods release their streams
 * through closeQuietly in finally blocks.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;

public class IPubUtility
{
	// 날짜를 가져오기
	public static String getDate()
	{
		// The single quotes keep the Korean year, month and day markers as literal text. A new
		// formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy'년' MM'월' dd'일'", Locale.KOREA );
		Calendar cal = Calendar.getInstance();
		String strToday = formatter.format(cal.getTime());
		
		return strToday;
	}
	
	// 날짜 가져오기(년월일시간분초)
	public static String getDatatime()
	{
		// Produces exactly the pattern that getTimeByYMDHM_ko parses, so that method can turn this
		// string back into milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy'년' MM'월' dd'일' HH:mm:ss", Locale.KOREA);
	    Calendar cal = Calendar.getInstance();
	    String strToday = formatter.format(cal.getTime());
		
		return strToday;
	}
	
	// 날짜형식 가져오기:년월일,시간,분을 가져오기
	public static Date getDate(String strDate)
	{
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA);
		 
		// Stays null when the text does not match "yyyy-MM-dd HH:mm", for example a date with no
		// time part, so callers must check for null.
		Date date = null;
	   
	    try {
	    	// DateFormat.parse reads from the start of the string and ignores any trailing text,
	    	// so a value that has seconds still parses to the minute.
	    	date = df.parse(strDate);
	    } catch (Exception e) {}
	    
		return date;
	}
	
	// 16진수 문자
	private static final String HEX = "0123456789ABCDEF";

	//로컬책 생성
	public static String getLocalBookKey()
	{
		String strLoalBookKey = "L";
		
		try
		{
			// The key is "L" followed by the current epoch milliseconds, so two calls within the
			// same millisecond return the same key.
			strLoalBookKey += Long.toString(getTimeByCurrent());
		}
		catch(Exception e) { strLoalBookKey = "";}
		
		return strLoalBookKey;
	}
	
	//시간 가져오기(milliseconds)
	public static long getTimeByCurrent()
	{
		return Calendar.getInstance().getTimeInMillis();
	}
	
	//날짜 가져오기(년월일시간분)
	public static String getDateByCurrent()
	{
		// Gives the same layout as "yyyy-MM-dd HH:mm", so getDate(String), getTimeByYMDHM and
		// isCompareTo can parse its output.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy'-'MM'-'dd HH:mm", Locale.KOREA );
		Calendar cal = Calendar.getInstance();
		String strToday = formatter.format(cal.getTime());
		
		return strToday;
	}
	
	// 날짜형식 가져오기:년월일
	public static String getDate_YMD()
	{
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy'-'MM'-'dd", Locale.KOREA );
		Calendar cal = Calendar.getInstance();
		String strToday = formatter.format(cal.getTime());
		
		return strToday;
	}
	
	//시간을 년월일,시간,분,초가 아니라 년월일,milliseconds로 바꾸기,영캔년월일로 시간변경
	public static long getTime(String strDate)
	{
		// No locale is given, so parsing uses the default locale and time zone. On a parse failure
		// the result stays 0, which cannot be told apart from the epoch itself.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		long dateTime = 0;
		
		try
		{
			date = format.parse(strDate);
			dateTime = date.getTime();
		}
		catch (ParseException e) {
		}
		
		return dateTime;
	}
		
	//영캔년월일,시간,분으로 시간변경	
	public static long getTimeByYMDHM(String strDate)
	{
		// Seconds are not part of the pattern, so the result is always a whole minute; unparseable
		// text returns 0.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date;
		long dateTime = 0;
		
		try 
		{
			date = format.parse(strDate);
			dateTime = date.getTime();
		}
		catch (ParseException e) {
		}
		
		return dateTime;
	}
	
	// 한국어 년월일,시간,분,초로 시간변경
	public static long getTimeByYMDHM_ko(String strDate)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy'년' MM'월' dd'일' HH:mm:ss", Locale.KOREA);
		Date date;
		long dateTime = 0;
		
		try
		{
			date = format.parse(strDate);
			dateTime = date.getTime();
		}
		catch (ParseException e) {
		}
		
		return dateTime; // strDate 날짜가 기본 format과 다를경우, 변환에러가 발생하여 dateTime이 0으로 나오게 된다.
	}
	
	// 시간에서 연도를 가져오기
	public static int getYearByTime(long time)
	{
		// The year is taken in the default time zone, so a time close to midnight on New Year can
		// give different years on devices in different zones.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		
		return cal.get(Calendar.YEAR);
	}
	
	// 연-월-일을 가져오기
	public static String getDateByTime_YYMMSS()
	{
		Calendar cal = Calendar.getInstance();
		
		String strValue = Integer.toString( cal.get(Calendar.YEAR));
		strValue += "-";
		
		// Calendar.MONTH counts from 0, hence the +1; %02d pads to two digits, so month index 2
		// becomes "03". The output is year-month-day despite the method name.
		strValue += String.format("%02d", cal.get(Calendar.MONTH) + 1);
		strValue += "-";
		
		strValue += String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
		
		return strValue;
	}
	
	// 연-월-일을 가져오기
	public static String getDateByTime_YYMMDD(long time)
	{
		Calendar cal = Calendar.getInstance();
		
		// Same layout as the method above, but for the given epoch milliseconds instead of the
		// current time.
		cal.setTimeInMillis(time);
		
		String strValue = Integer.toString( cal.get(Calendar.YEAR));
		strValue += "-";
		
		strValue += String.format("%02d", cal.get(Calendar.MONTH) + 1);
		strValue += "-";
		
		strValue += String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
		
		return strValue;
	}
	
	// 시간을 가져오기
	public static String getDateByTime_HM(long time)
	{
		Calendar cal = Calendar.getInstance();
		
		cal.setTimeInMillis(time);
		
		// HOUR_OF_DAY is 0 to 23, so 9:05 in the evening gives "21:05" and 9:05 in the morning
		// gives "09:05".
		String strValue = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
		strValue += ":";
		
		strValue += String.format("%02d", cal.get(Calendar.MINUTE));
		
		return strValue;
	}
	
	// 날짜를 가져오기(년월일시간분)
	public static String getDateByTime_YMDHM(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		
		// The output matches getDateByCurrent, so getTimeByYMDHM can parse it back, with the
		// seconds dropped.
		String strValue = Integer.toString( cal.get(Calendar.YEAR));
		strValue += "-";
		
		strValue += String.format("%02d", cal.get(Calendar.MONTH) + 1);
		strValue += "-";
		
		strValue += String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
		
		strValue += " ";
		strValue += String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
		strValue += ":";
		
		strValue += String.format("%02d", cal.get(Calendar.MINUTE));
		
		return strValue;
	}
	
	//국가코드:KOREA
	//제한기간 설정하기
	public static boolean isLimitDate(String strDate)
	{
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA);
		// Starts as true, so an unparseable string also counts as a limited date.
		boolean bResult = true;
		
		try
		{
			Date compareDate = df.parse(strDate);
			
			// Date.getYear counts years from 1900, so this test is true only for parsed years of
			// 4900 and later.
			if(compareDate.getYear() >= 3000)
			{
				bResult = false;
			}
		}
		catch (Exception e) {}
		
		return bResult;
	}
	
	// 두 날짜를 비교하기:1.작다면 1 2.같다면 0 3.크다면 -1
	public static int isCompareTo(String strBaseDate, String strCompareDate)
	{
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA);
		// Defaults to 1, which is returned when a string is empty or cannot be parsed.
		int bResult = 1;
		
		try
		{
			// The compare date is parsed first, so an empty or malformed strCompareDate throws
			// here and leaves the result at 1.
			Date compareDate = df.parse(strCompareDate);
			
			if(compareDate.getYear() >= 3000)
			{
				// A far-future compare date returns -1 without strBaseDate being parsed at all.
				bResult = -1;
			}
			else
			{
				if( !strBaseDate.equals("") && !strCompareDate.equals(""))
				{
					Date baseDate = df.parse(strBaseDate);
					
					// Negative when the base date is earlier, 0 when both are equal to the minute,
					// positive when the base date is later.
					bResult = baseDate.compareTo(compareDate);
				}
			}
		}
		catch (Exception e) {}
		
		return bResult;
	}
	
	// 랜덤키를 가져오기
	public static String getRandomKey()
	{
		// The "random" key is the current month, day and time to the second, with no year, so two
		// calls within the same second collide.
		SimpleDateFormat formatter = new SimpleDateFormat ("MM_dd_HH_mm_ss", Locale.KOREA );
		Calendar cal = Calendar.getInstance();
		String strToday = formatter.format(cal.getTime());
		
		return strToday;
	}
	
	// 랜덤키 가져오기
	public static String getRandomKey_02()
	{
		// Gives 14 digits at second resolution, so it is unique only across calls made in
		// different seconds.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss", Locale.KOREA );
		Calendar cal = Calendar.getInstance();
		String strToday = formatter.format(cal.getTime());
		
		return strToday;
	}
	
	// KEY 생성
	public static String getKey()
	{
		// A random UUID with its four hyphens removed leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-","");
	}
	
	//paint의 폭을 가져오기
	public static float getTextWidth(String strText, Paint paint)
	{
		return paint.measureText(strText);
	}
	
	//상대적인 폭의 길이를 가져오기
	public static String getTextLimit(int nWidth, Paint paint, String strText)
	{
		int nNumbers = 0;
	
		// Measures the text with two ellipsis characters and a period in front of it, so the count
		// of characters that fit already leaves room for the ellipsis that is appended later.
		String strLimitText = "\u2026" + "\u2026" + "." + strText;
		
		// breakText fills this array with per-character widths, so it is sized to the measured
		// string.
		float[] widths = new float[ strLimitText.length() ];
		
		// Text that already fits within nWidth pixels is returned unchanged.
		if(getTextWidth(strText, paint) > nWidth)
		{
			// With measureForwards true, breakText returns how many leading characters of the
			// measured string fit within nWidth pixels.
			nNumbers = paint.breakText(strLimitText.substring(0), true, nWidth, widths);
			
			// If 20 characters fit, this keeps 16 characters of text plus the 4-character suffix.
			// If fewer than 4 fit, only the suffix is kept.
			String strValue = strText.substring(0, Math.max(0, nNumbers - 4));
			// The appended ending is a space, two ellipsis characters and a period.
			strValue += " \u2026" + "\u2026" + ".";
			strText = strValue;
		}
		
		return strText;
	}
	
	//저장된 파일 삭제하기(모두다)
	public static boolean deleteFileAll(File delFile)
	{
		// Recurses depth first, so all children are removed before their directory is deleted.
		if(delFile.isDirectory())
		{
			if(delFile.listFiles().length == 0)
			{
				delFile.delete();
			}
			else
			{
				File[] fileList = delFile.listFiles();
				
				for(int i = 0; i < fileList.length; i++)
				{
					deleteFileAll(fileList[i]);
					// File.delete fails on a non-empty directory, so these attempts succeed only
					// once the last child is gone; the final delete below also covers that case.
					delFile.delete();
				}
			}
		}
		
		// Deletes a plain file directly, or the directory once its children have been removed.
		delFile.delete();
	    
		// The result does not reflect whether any deletion succeeded.
		return true;
	}
	
	//저장된 파일 삭제하기(폴더내 파일만 삭제하기)
	public static boolean deleteChildAll(File delFile)
	{
	    // A plain file, or an empty directory, is left untouched and the method returns true.
	    if(delFile.isDirectory())
	    {
	    	if(delFile.listFiles().length != 0)
		    {
		        File[] fileList = delFile.listFiles();
		        
		        for(int i = 0; i < fileList.length; i++)
		        {
		        	deleteFileAll(fileList[i]);
		    	    // Once the last child is removed this call also deletes delFile itself, so the
		    	    // folder does not survive a non-empty clear.
		    	    delFile.delete();
		        }
		    } else {
				return true;
			}
	    }
	    
	    return true;
	}
	
	//종료 시 파일을 삭제하도록 등록하기
	public static void deleteFile(String strFilePath)
	{
		try
		{
			File file = new File(strFilePath);
			// Only registers the path; the file stays in place until the virtual machine exits
			// normally.
			file.deleteOnExit();
		}
		catch( Exception e ) {}
	}
	
	//string을 구분자에 의해서 분리하기
	public static List<String> parseTokenString(String strMSG)
	{
		List<String> listMSG = new LinkedList<String>();
		
		// StringTokenizer skips empty tokens, so "a,,b" gives [a, b], and an empty string gives an
		// empty list.
		StringTokenizer stUrl = new StringTokenizer(strMSG, ",");
		
		while(stUrl.hasMoreTokens() == true)
			listMSG.add(stUrl.nextToken());
		
		return listMSG;
	}
	
	//string을 구분자에 의해서 분리하기
	public static List<String> parseTokenString(String strMSG, String strToken)
	{
		List<String> listMSG = new LinkedList<String>();
		
		// strToken is a set of delimiter characters, not a sequence: ",;" splits on either
		// character.
		StringTokenizer stUrl = new StringTokenizer(strMSG, strToken);
		
		while(stUrl.hasMoreTokens() == true)
			listMSG.add(stUrl.nextToken());
		
		return listMSG;
	}
	
	// 소프트키보드 보여주거나 감추기
	public static boolean showKeyboard(boolean bShow, View inputView, Activity activity)
	{
		boolean bResult = false;
		
		if(bShow == true)
		{
			InputMethodManager mgr = (InputMethodManager)activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			// Returns the InputMethodManager's answer, true when the show request was acted on.
			bResult = mgr.showSoftInput(inputView, 0);
		}
		else
		{
			InputMethodManager mgr = (InputMethodManager)activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			// Hiding uses the view's window token, so the view must be attached to a window for
			// the request to apply.
			bResult = mgr.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
		}
		
		return bResult;
	}
	
	/* 파일이 있는지를 판단한다 */
	public static boolean isHasFileFolder(String strDestionPath)
	{
		File fileDir=new File(strDestionPath); 
		return fileDir.exists();
	}
	
	// 등록된 폴더를 생성한다
	public static void makeFolder(String strDestionPath)
	{
		File fileDir=new File(strDestionPath);
		
		if(fileDir.exists() == false)
		{
			// mkdirs also creates missing parent folders; its result is ignored.
			fileDir.mkdirs();
		}
	}

	// 이름바꾸기
	public static void reName(String strOldFilePath, String strNewFilePath)
	{
		File fileDir=new File(strOldFilePath);
		 
		// The renameTo result is discarded, so callers cannot tell whether the rename happened.
		fileDir.renameTo(new File(strNewFilePath));
	}
	
	// 폴더나 파일이 존재하는지 알아보기
	public static boolean existFile(String strFilePath)
	{
		if(strFilePath.indexOf("file://") != -1 ) strFilePath = strFilePath.substring(7, strFilePath.length());
		
		File fileDir=new File(strFilePath); 
		return fileDir.exists();
	}
	
	// 폴더주소추출
	public static String extractFolderPath(String strFilePath)
	{
		String strFolderPath = "";
		
		// "/a/b/c.xhtml" gives "/a/b"; a path without a slash gives an empty string.
		int k = strFilePath.lastIndexOf("/");
		
		if( k != -1)
		{
			strFolderPath = strFilePath.substring(0, k);
		}
		
		return strFolderPath;
	}
	
	// 파일명 추출
	public static final String extractFileName(String strFilePath)
	{
		String strFileName = "";
		
		int k = strFilePath.lastIndexOf("/");
		
		if( k != -1)
		{
			// "/a/b/c.xhtml" gives "c.xhtml"; a bare name with no slash gives an empty string.
			strFileName = strFilePath.substring(k + 1, strFilePath.length());
		}
		
		return strFileName;
	}
	
	// 파일의 제목추출
	public static final String extractFileTitle(String strFilePath)
	{
		String strFileTitle = "";
		int k = strFilePath.lastIndexOf("/");
		
		if( k != -1)
		{
			String strFileName =  strFilePath.substring(k + 1, strFilePath.length() );
			// Only the last dot counts, so "/a/b/c.tar.gz" gives "c.tar"; a name with no dot, or a
			// path with no slash, gives an empty string.
			int j = strFileName.lastIndexOf(".");
			
			if( j != -1 )
			{
				strFileTitle = strFileName.substring(0, j);
			}
		}
		
		return strFileTitle;
	}
	
	// HTML에서 상대적인 경로를 가져오기
	public static final String makeAbsolutePath(List<String> listBasePath, String strBasePath, String strPath)
	{
		// listBasePath holds the base folder's segments and strBasePath the same folder as one
		// string. With base [book, OEBPS, text] and "../images/p.png", one ".." removes "text",
		// giving "/book/OEBPS/images/p.png".
		String strMakePath = "";
		
		// 상대경로를 절대 경로로 바꾸어준다
		if( strPath.startsWith("../"))
		{
			// 경로 토큰을 분리한다
			List<String> listTokenPath = parseTokenString(strPath, "/");
			
			// 폴더 깊이
			int nFolderDepth = 0;
			
			for( String object : listTokenPath )
			{
				// Counts only the leading ".." tokens; the first other token ends the count.
				if(object.equals("..") == true )
				{
					nFolderDepth++;
				} else if( object.equals("..") == false )
				{
					break;
				}
			}
			
			// 기본 폴더 중 상위로 올라간 만큼을 뺀 깊이까지만 사용한다
			int nMakeFolderDepth = listBasePath.size() - nFolderDepth;
			
			// 기본 폴더의 경로를 합친다
			for( int k = 0 ; k < listBasePath.size(); k++ )
			{
				// If the path climbs above the base, this depth is negative or zero and no base
				// segments are kept.
				if( k < nMakeFolderDepth )
				{
					strMakePath += listBasePath.get(k);
					strMakePath += "/";
				}
			}
			
			// 상대 경로를 합친다
			for( int m = 0 ; m < listTokenPath.size(); m++ )
			{
				// 상대 경로에서 ../을 모두다 건너띈다
				if( m >= nFolderDepth && listTokenPath.get(m).equals(".") == false )
				{
					strMakePath += listTokenPath.get(m);
					strMakePath += "/";
				}
			}
			
			// Forces a leading slash and removes the trailing slash left by the join loops.
			if( strMakePath.substring(0, 1).equals("/") == false)
			{
				strMakePath = "/" + strMakePath;
			}
			if( strMakePath.substring(strMakePath.length() - 1, strMakePath.length()).equals("/"))
			{
				strMakePath = strMakePath.substring(0, strMakePath.length() - 1);
			}
		} else if( strPath.startsWith("./"))
		{	
			// "./x.png" becomes strBasePath + "/x.png".
			strMakePath = strBasePath + "/" + strPath.substring(2, strPath.length());
		} else
		{
			// Any other path, including one that starts with a slash, is simply appended to
			// strBasePath.
			strMakePath = strBasePath + "/" + strPath;
		}
		
		return strMakePath;
	}
		
	//Assets load해서 복사하기
	public static final boolean moveFileToStorageFormAsset(Context context, String strSaveFilePath, String strSaveFileName, String strAssetFileName)
	{
		boolean bResult = false;
		
		File fileDir = new File(strSaveFilePath);
		 if(fileDir.exists() == false)
		 {
			 fileDir.mkdirs();
		 }
		
		// The folder and name are joined without a separator, so strSaveFilePath must end with
		// "/".
		String strEPubFilePath = strSaveFilePath + strSaveFileName;
		 
		AssetManager assetManager = context.getAssets();
		
		InputStream arris = null;
		FileOutputStream fos = null;
		try {
			arris = assetManager.open(strAssetFileName);
			
			File f = new File(strEPubFilePath);
			fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
						
			int read = -1;
			byte[] buffer = new byte[8192];
			
			// Copies the asset in 8 KB chunks until read returns -1 at end of stream.
			while ((read = arris.read(buffer, 0, 8192)) != -1) {
				bos.write(buffer, 0, read);
			}
				
			bos.flush();
			// Closing the buffered stream also closes fos; closeQuietly in finally covers paths
			// that fail before this point.
			bos.close();
			fos.close();
			
			// Set only after the whole asset has been written; on an IOException the result stays
			// false and a partly written file may remain.
			bResult = true;
			
		} catch (IOException e) { }
		finally {
			closeQuietly(arris);
			closeQuietly(fos);
		}
		
		return bResult;
	}
	
	/**
	 * Ignores null and suppresses IOException, so it can be called in finally blocks on streams
	 * that were never opened or are already closed.
	 */
	public static void closeQuietly(Closeable c)
	{
		if(c == null) return;
		try { c.close(); } catch (IOException e) { }
	}
	
	//String을 Hex로 바꾸기
	public static String toHex( String txt )
	{
	    // getBytes uses the platform default charset, and each byte becomes two uppercase hex
	    // digits, so "A" (0x41) gives "41".
	    byte[] buf = txt.getBytes();
	    StringBuffer result = null;
	    
	    if( buf != null )
	    {
	        result = new StringBuffer( 2*buf.length );
	        
	        for( int i = 0; i < buf.length; i++ )
			{
	            // Masking with 0x0f after the shift removes sign extension: byte 0xE9 is -23, -23
	            // >> 4 is -2, and -2 & 0x0f is 14, so the output is "E9".
	            result.append( HEX.charAt( (buf[i]>>4)&0x0f ) ).append( HEX.charAt( buf[i]&0x0f ) );
	        }
	        
	        return result.toString();
	    }
	    
	    return "";
	}
	
	public static byte[] toByte(String hexString)
	{
		// Reverses toHex: "FF" parses to 255, and byteValue makes it -1. An odd trailing character
		// is dropped, and non-hex text throws NumberFormatException.
		int len = hexString.length()/2;
		byte[] result = new byte[len];
		
		for (int i = 0; i < len; i++)
		      result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
		
		return result;
	}
	
	//fileString을 File에서 읽기
	public static void readFileToString(StringBuilder sb, String strSourceFilePath)
	{
		try
		{
			if(strSourceFilePath.indexOf("file://") != -1 ) strSourceFilePath = strSourceFilePath.substring(7);
			
			int len=0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			FileInputStream fis = new FileInputStream(strSourceFilePath);
			byte[] kk=new byte[8192];
			
			while((len=fis.read(kk))!=-1)
			{
				baos.write(kk,0,len);
			}
			
			// ByteArrayOutputStream.toString decodes with the platform default charset. On any
			// exception the stack trace is printed and sb gains nothing.
			sb.append(baos.toString());
			baos.close();
			
			if(fis!=null)
				fis.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//fileString 읽기(assets)
	public static void readAssetToString(StringBuilder sb, String strSourceFilePath, Context context)
	{
		try
		{
			AssetManager assetManager = context.getAssets();
			// Same as readFileToString but reads from the APK assets with a 1 KB buffer; failures
			// are printed and leave sb unchanged.
			InputStream is = assetManager.open(strSourceFilePath);
			int len=0;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] kk=new byte[1024];
			
			while((len=is.read(kk))!=-1)
			{
				baos.write(kk,0,len);
			}
			
			sb.append(baos.toString());
			baos.close();
			
			if(is!=null)
				is.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//비트맵을 바이트어레이로 변경하기
	public static byte[] bitmapToByteArray(Bitmap bitmap, Bitmap.CompressFormat format, int quality)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		 // quality is 0 to 100 and is ignored by lossless formats such as PNG.
		 bitmap.compress(format, quality, stream);

		return stream.toByteArray();
	}
	
    // Calculate sample size for decoding
    public static Bitmap loadImageFile(int minImageSize, String strImagePath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(strImagePath, options);

        int scale = 1;
        // Images whose longer side is within minImageSize are decoded at full size.
        if (options.outHeight > minImageSize || options.outWidth > minImageSize)
        {
            // Picks the power of two nearest to longer side / minImageSize: a 3000-pixel side with
            // minImageSize 1000 gives log2(3) ≈ 1.58, which rounds to 2, so the scale is 4 and the
            // decoded side is 750.
            scale = (int) Math.pow(
                                    2,
                                    (int) Math.round(Math.log(minImageSize
                                            / (double) Math.max(options.outHeight,
                                                    options.outWidth))
                                            / Math.log(0.5)));
        }

        // A fresh Options object clears inJustDecodeBounds so that the second decode returns
        // pixels; it returns null if the file cannot be decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(strImagePath, options);
    }

	public static boolean saveImage(String strResourcePath, String strTargetPath, int nMaxWidthHeight)
	{
		boolean bResult = false;
		
    	Bitmap bt = IPubUtility.loadImageFile(nMaxWidthHeight, strResourcePath);
    	// Returns false when the source cannot be decoded.
    	if(bt == null) return bResult;
    	
    	Matrix matrix = new Matrix();
    	matrix.postScale(bt.getWidth(), bt.getHeight());
    	
    	// Copies the sampled bitmap at its own size; the only reduction is the sampling done by
    	// loadImageFile.
    	Bitmap resizedBitmap = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight());
    	
    	FileOutputStream fos;
		try {
			fos = new FileOutputStream(strTargetPath);
			
			if(fos != null )
	    	{
	    		resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    		fos.close();
	    	}
			
			// Set once the PNG has been written; the result of compress is not checked.
			bResult = true;
			
		} catch (Exception e) { }
		
		return bResult;
	}
	
	// 이미지파일을 사이즈(긴쪽)만큼 작게 저장한다
	public static boolean saveImage(String strResourcePath, String strTargetPath, int nLimitWidth, int nLimitHeight)
	{
		boolean bResult = false;
		
		FileInputStream is = null;
		
    	try
    	{
    		is = new FileInputStream(new File(strResourcePath));
    	}
    	catch(FileNotFoundException e) { return bResult;}
    	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
    	try
    	{
    		byte[] byteBuffer = new byte[2048];
        	
        	int nLength = -1;
        	
        	while((nLength = is.read(byteBuffer)) > 0)
        		baos.write(byteBuffer, 0, nLength);
        	
        	is.close();
        	
        	// The whole source file is held in memory before it is decoded.
        	byte[] byteData = baos.toByteArray();
        	
        	Bitmap bitmapResource = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
        	
        	if(bitmapResource == null) return bResult;
        	
        	float nBasicWidth = bitmapResource.getWidth();
        	float nBasicHeight = bitmapResource.getHeight();
        	float nDecreaseWidth = nBasicWidth;
        	float nDecreaseHeight = nBasicHeight;
        	
        	// The rates are percentages of the source size. For 2000x1000 with limits 500x500, the
        	// width rate is 25 and the height rate 50; the smaller, 25, gives 500x250 and keeps
        	// the aspect ratio.
        	float nRate = 100.0f;
        	float nWidthRate = (nLimitWidth * nRate) / nBasicWidth;
        	float nHeightRate = (nLimitHeight * nRate) / nBasicHeight;
        	
        	// Since the rates are percentages, this holds for nearly every limit, and a source
        	// smaller than the limits is enlarged: 200x100 with limits 500x500 gives a rate of 250
        	// and a 500x250 result.
        	if(nWidthRate > 1 || nHeightRate > 1)
		    {
		    	if(nWidthRate <= nHeightRate)
		    		nRate = nWidthRate;
		    	else
		    		nRate = nHeightRate;
		    	
		    	nDecreaseWidth = (nBasicWidth * nRate) / 100.0f;
		    	nDecreaseHeight= (nBasicHeight * nRate) / 100.0f;
		    }
        	
            float scaleWidth  = nDecreaseWidth / nBasicWidth;
            float scaleHeight = nDecreaseHeight / nBasicHeight;
            
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            
            // Applies the scale matrix with filtering on, which smooths the resized pixels.
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmapResource, 0, 0, (int)nBasicWidth, (int)nBasicHeight, matrix, true);
	    	
	    	FileOutputStream fos;
	    	
			fos = new FileOutputStream(strTargetPath);
			
			if(fos != null )
	    	{
	    		resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    		fos.close();
	    	}
			
    		bResult = true;
		}
        catch (Exception e){ bResult = false;}
    	
		return bResult;
	}
	
	//get로 파일다운로드하기(sdcard - download에 저장)
	public static String downloadFileByGet(String strDownloadFileUrl, String strSaveFileName)
	{
		// Returns the saved path, or an empty string if the URL is malformed or anything fails.
		String strPath = "";
		URL myFileUrl = null;
		
		try {
			myFileUrl= new URL(strDownloadFileUrl);	
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return strPath;
		}
		
		HttpURLConnection conn = null;
		InputStream arris = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
		    // For HTTP error statuses getInputStream throws IOException, so such responses also
		    // return an empty string.
		    conn.connect();
		    
		    arris = conn.getInputStream();
		    
		    // The file goes into the download folder of external storage; that folder is not
		    // created here, so if it is missing the open fails and the result is empty.
		    strPath = Environment.getExternalStorageDirectory() + "/download/" + strSaveFileName;
		    
		    File f = new File(strPath);
		    fos = new FileOutputStream(f);
		    BufferedOutputStream bos = new BufferedOutputStream(fos);
		    
		    int read = -1;
		    byte[] buffer = new byte[8192];
		 
		    while ((read = arris.read(buffer, 0, 8192)) != -1) {
		       bos.write(buffer, 0, read);
		    }
		    
		    bos.flush();
		    bos.close();
		    fos.close();
		} 
		catch (IOException e) { 
			// A file that was partly written before the failure is left on disk.
			strPath = "";
		}
		finally {
			closeQuietly(arris);
			closeQuietly(fos);
			// Disconnecting in finally releases the connection on both success and failure.
			if(conn != null) conn.disconnect();
		}
		
		return strPath;
	}
	
	//log파일 생성하기
	public static void log(String strMsg)
	{
		String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The file name is the current time with ':' and ' ' replaced by '_', followed by the
		// epoch milliseconds, so each call writes a new file holding only this message.
		String strDate = getDateByCurrent().replace(":", "_").replace(" ", "_");
		
		strDate += "_" + IPubUtility.getTimeByCurrent();
		strDate += ".log";
		
		try
		{
			// 이름을 날짜로 해서 저장하게 만들기
			File f =new File(SDCARD_PATH + "/debugLog/" + strDate);
			
			FileOutputStream fileoutputstream = new FileOutputStream(f);
			OutputStreamWriter out = new OutputStreamWriter(fileoutputstream, "UTF-8");
			
			out.write(strMsg);
			out.flush();
			out.close();
			fileoutputstream.close();  
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	// 파일 복사하기
    public static boolean fileCopy(String strResPath, String strTargetPath)
    {
    	boolean bResult = false;
    	
    	File fOld = new File(strResPath);
        // Returns false when the source does not exist.
        if(fOld.exists() == false)
        	return bResult;
    	
        File fNew = new File(strTargetPath);
        FileChannel fi = null;
        FileChannel fo = null;
		try {
			fi = new FileInputStream(fOld).getChannel();
			fo = new FileOutputStream(fNew).getChannel();
			// Copies from position 0 over the source size into the target, which is created or
			// truncated when it is opened.
			fi.transferTo(0, fi.size(), fo);
			fi.close();
			fo.close();
			
			bResult = true;
			
		} catch (Exception e) { }
		
		finally {
			// Handles the exception path; closing an already closed channel has no effect.
			closeQuietly(fi);
			closeQuietly(fo);
		}
		
		return bResult;
    }
	
	// 파일의 사이즈 2자리이하 MB단위로 가져오기
	public static String getFileSize_2MB(File file)
	{
		String strFileSize = "";
		
		// null gives an empty string, and a zero length, as for an empty or missing file, gives
		// "0".
		if (file == null) 
        {
            return  strFileSize;
        }

        long length = file.length();
        
        if (length == 0) 
        {
            return "0";
        }

        // Divides by 1,024,000, so 1,536,000 bytes gives "1.50" and 2,048,000,000 bytes gives
        // "2,000.00"; separators follow the default locale.
        double LengthbyUnit = (length / 1.024E06);
        
        // 소수점 둘째 자리까지 표시한다.
        DecimalFormat df = new DecimalFormat("#,##0.00");
        
	    final StringBuilder result = new StringBuilder(df.format(LengthbyUnit).length());
	    result.append(df.format(LengthbyUnit));
	    
	    strFileSize = result.toString();
		
		return strFileSize;
	}
	
	// MAC주소알아내기:wifi로 접속이 안되면 와이파인가 활성화된후에 알아냄
	public static String getMacAddress(Activity activity)
	{
		WifiManager wm = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		
		if( wm == null) return "";
		
		String strMacAddress = "";
		
		// The connection info is read before Wi-Fi is switched on, and that same object is used
		// afterwards.
		WifiInfo wInfo = wm.getConnectionInfo();
		
		if( wm.isWifiEnabled() == false)
		{
			// Turns Wi-Fi on as a side effect whenever it is off.
			wm.setWifiEnabled(true);
			
		    if( wm.isWifiEnabled() == true)
		    {
		    	strMacAddress = wInfo.getMacAddress();
		    }
		    else
		    {
		    	if( wm.isWifiEnabled() == true)
		    	{
		    		strMacAddress = wInfo.getMacAddress();
		    	}
		    }
		}
		else
		{
			strMacAddress = wInfo.getMacAddress();
		}
		
		
		return strMacAddress;
	}	
	
	// 네트워크 설정을 확인부터 하세요:Wifi, 4g(LTE),3g(mobile) 이 셋중에서 하나라도 켜져 있다면 일단 정상이야
	public static boolean isConnectedNetworkService(Activity activity)
	{
		boolean bResult = false;
		boolean isWifiConn = false;
		boolean isMobileConn = false;
		boolean isLTEconn = false;
		
		// Returns true if Wi-Fi, mobile or WiMAX reports connected; getNetworkInfo can return null
		// for a type the device lacks, hence each check.
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(cm != null)
		{
		    NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    if(wifi != null) isWifiConn = wifi.isConnected();
		    
		    NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    if(mobile != null) isMobileConn = mobile.isConnected();
		    
		    NetworkInfo lte = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		    if(lte != null) isLTEconn = lte.isConnected();
		    
		    if( isWifiConn || isMobileConn || isLTEconn )
		    	bResult = true;
		}
	    
		return bResult;
	}
	
	//진동시작
	public static void doVibrate(Context ctx)
    {
        Vibrator vibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 100 milliseconds; the app needs the VIBRATE permission.
        vibrator.vibrate(100);
    }
	
	//push-notification - bigPicture(images), 현재 동작 없음
	public static void notificationWithBigPicture(int nNotiType, Context context, String title, String message, String strLinkUrl, int icon, Bitmap banner)
	{
	}
	
	//push-notification - bigText(text), 현재 동작 없음
	public static void notificationWithBigText(int nNotiType, Context context, String title, String message, String strLinkUrl, int icon)
	{
	}
}
