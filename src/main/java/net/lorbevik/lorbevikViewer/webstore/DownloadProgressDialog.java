/*
 * Downloads one URL into a local file on a worker thread that onStart launches, while the dialog
 * shows progress. The worker streams 8 KB chunks, adds each to mCurPosValue and takes the maximum
 * from the Content-Length header; setProgress() copies that counter into the bar and getStatusFlag
 * reports the outcome. onStop sets the stop flag the worker checks between chunks, while back
 * press and cancel only record -1 in the status.
 */
package net.lorbevik.lorbevikViewer.webstore;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

public class DownloadProgressDialog extends ProgressDialog {

	String m_strDownloadUrl = "";
	String m_strLocalEPubPath = "";
	
	int mCurPosValue = 0;
	int mMaxValue = 0;
	
	/**
	 * Volatile because onStop writes it on the UI thread while the worker polls it after each
	 * read.
	 */
	volatile boolean mIsStop = false;
	
	// 0 : successful download 
	// 1: Ready
	// 2: Runing
	// 3: Downloading
	// -1: Cancel
	// -2: Error => ETC
	volatile int mStatusFlag_Download = 1;
	
	/**
	 * The two-argument constructor and setter set this from whether the URL ends with
	 * ConfigValue.m_defDrmFileExtention; the other forms take it directly.
	 */
	boolean m_bDRM = true;
			
	public DownloadProgressDialog(Context context) {
		super(context);
	}

	public DownloadProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public DownloadProgressDialog(Context context, String strUrl, String strLocalEPubPath) {
		super(context);

		m_strDownloadUrl = strUrl;
		m_strLocalEPubPath = strLocalEPubPath;
		mIsStop = false;

		if ( true == m_strDownloadUrl.endsWith(ConfigValue.m_defDrmFileExtention) ) {
			m_bDRM = true;
		} else {
			m_bDRM = false;
		}
	}
	
	public DownloadProgressDialog(Context context, String strUrl, String strLocalEPubPath, boolean isDrm) {
		super(context);

		m_strDownloadUrl = strUrl;
		m_strLocalEPubPath = strLocalEPubPath;
		mIsStop = false;

		m_bDRM = isDrm;
	}
	
	public void setDownloadFilePath(String strUrl, String strLocalEPubPath) {
		m_strDownloadUrl = strUrl;
		m_strLocalEPubPath = strLocalEPubPath;
		mIsStop = false;
		
		if ( true == m_strDownloadUrl.endsWith(ConfigValue.m_defDrmFileExtention) ) {
			m_bDRM = true;
		} else {
			m_bDRM = false;
		}
	}
	public void setDownloadFilePath(String strUrl, String strLocalEPubPath, boolean isDrm) {
		m_strDownloadUrl = strUrl;
		m_strLocalEPubPath = strLocalEPubPath;
		mIsStop = false;
		
		m_bDRM = isDrm;
	}
	
	public int getStatusFlag()
	{
		return mStatusFlag_Download;
	}
	
	public boolean isDRM() {
		return m_bDRM;
	}
	
	@Override
	public void onStart() {
		// Counters and status are reset before the worker starts, so every show begins a fresh
		// download from byte zero.
		mCurPosValue = 0;
		mMaxValue = 0;
		mIsStop = false;
		mStatusFlag_Download = 2;
		
		downloadEPubThread();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		mIsStop = true;
		
		super.onStop();
	}
	
	public void setProgress() {
		super.setProgress(mCurPosValue);
	}

	@Override
	public void setProgress(int value) {
		super.setProgress(value);
	}

	@Override
	public void setMax(int max) {
		super.setMax(max);
	}
	
	@Override
	public void setIcon(int resId) {
		super.setIcon(resId);
	}

	@Override
	public void setIcon(Drawable icon) {
		super.setIcon(icon);
	}

	@Override
	public void onBackPressed() {
		mStatusFlag_Download = -1;
		super.onBackPressed();
	}
	
	@Override
	public void cancel() {
		mStatusFlag_Download = -1;
		super.cancel();
	}
	
	private void downloadEPubThread() {
		
		new Thread(new Runnable() {
			public void run() {
				try	{
					Thread.sleep(50);
					downloadEPubFile();
				}
				catch(Exception e) {
					mStatusFlag_Download = -2;
				}
			}
		}).start();
		
	}
	
	private void downloadEPubFile()
	{
		mStatusFlag_Download = 3;
		URL myFileUrl = null;
		
		try
		{
			myFileUrl = new URL(m_strDownloadUrl);
		}
		catch(MalformedURLException e)
		{
			// myFileUrl stays null here, so openConnection below throws and the outer catch
			// records -2 again.
			mStatusFlag_Download = -2;
		}
		
		HttpURLConnection conn = null;
		InputStream arris = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try
		{
			conn = (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();

			// Without a usable Content-Length the maximum is 0.
			mMaxValue = getFileSizeByHeader(conn);
			setMax(mMaxValue);
			
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException e)
			{
				mStatusFlag_Download = -2;
			}
			
			arris = conn.getInputStream();
			
			File f = new File(m_strLocalEPubPath);
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			
			int read = 0;
			byte[] buffer = new byte[1024*8];
			while (true)
			{
				read = arris.read(buffer, 0, buffer.length);
				
				if ( read == -1 )
					break;
				
				if ( false == mIsStop )
				{
					bos.write(buffer, 0, read);
					
					mCurPosValue+=read;
				}
				else
					break;

				try
				{
					// The 30 ms pause per chunk limits the rate to about 8192 bytes per 30 ms,
					// roughly 273,000 bytes per second.
					Thread.sleep(30);
				}
				catch(InterruptedException e){
					mStatusFlag_Download = -2;
					break;
				}
			}
			
			bos.flush();
			bos.close();
			
			fos.close();
			
			// Forced to the maximum whatever was written, including after a stop.
			mCurPosValue = mMaxValue;
			
			// A stop still leaves the partial file on disk; only the status tells it apart from a
			// complete one.
			if ( true == mIsStop ) {
				mStatusFlag_Download = -1;
				return;
			} else {
				mStatusFlag_Download = 0;
			}
			
			return;
		}
		catch(Exception e)
		{
			mStatusFlag_Download = -2;
		}
		finally
		{
			// Reached on every path, including after the returns above; closing again here covers
			// exceptions that skipped the closes in the try.
			IPubUtility.closeQuietly(bos);
			IPubUtility.closeQuietly(fos);
			IPubUtility.closeQuietly(arris);
			if ( conn != null )
				conn.disconnect();
		}
	}
	
	/**
	 * Matches the key case-insensitively, so the null key HttpURLConnection uses for the status
	 * line just fails the comparison; returns the first value that parses as an int, else 0, as
	 * with a length beyond Integer.MAX_VALUE.
	 */
	private int getFileSizeByHeader(HttpURLConnection conn) {

		Map<String, List<String>> header = conn.getHeaderFields();
		Iterator<String> iter = header.keySet().iterator();
		
		while (iter.hasNext()) {
			String key = iter.next();
			
			if ( true == "Content-Length".equalsIgnoreCase(key) ) {
				List<String> values = header.get(key);
				
				for (String v : values) {
					try
					{
						return Integer.parseInt(v);
					}
					catch(Exception e) { }
				}
			}
		}
		
		return 0;
	}
	
}
