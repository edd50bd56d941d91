/*
 * Appends time-stamped lines to log.txt under ConfigPath.m_defPathRoot, first creating the file
 * with a "start log" header if it does not exist. Each call opens and closes the file itself, and
 * any exception is caught and dropped, so a logging failure is never reported to the caller.
 */
package net.lorbevik.lorbevikViewer.mgmt;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.RandomAccessFile;

import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

public class SystemLog {
	
	public static void save(String strLogMsg) {
		String strFileName = (ConfigPath.m_defPathRoot + "log.txt"); 
		
		try {
			// FileWriter truncates an existing file, so the header is written only when the file
			// is missing; without this check each call would wipe the log.
			if (IPubUtility.existFile(strFileName) == false) {
				BufferedWriter out = new BufferedWriter(new FileWriter(strFileName));	// BufferedWriter를 사용한 방법	    		
				out.write(IPubUtility.getDatatime() + " ==> " + "start log" + "\r\n");
				out.close();
			}
			
			// log쓰기
			RandomAccessFile raf = new RandomAccessFile(strFileName, "rw");	// RandomAccessFile 방법
			// Seeking to the current length makes the rw handle append; without it each entry
			// would overwrite the file from offset zero.
			raf.seek(raf.length());
			// The entry is written as plain text bytes in the default charset, as the header is.
			raf.write(("\r\n" + IPubUtility.getDatatime() + " ==> " + strLogMsg).getBytes());
			raf.close();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Works like the single-argument form, but writes strSeparateName and " --> " between the
	 * timestamp and the message.
	 */
	public static void save(String strSeparateName, String strLogMsg) {
		String strFileName = (ConfigPath.m_defPathRoot + "log.txt"); 
		
		try {
			if (IPubUtility.existFile(strFileName) == false) {
				BufferedWriter out = new BufferedWriter(new FileWriter(strFileName));	// BufferedWriter를 사용한 방법	    		
				out.write(IPubUtility.getDatatime() + " ==> " + "start log" + "\r\n");
				out.close();
			}
			
			// log쓰기
			RandomAccessFile raf = new RandomAccessFile(strFileName, "rw");	// RandomAccessFile 방법
			raf.seek(raf.length());
			raf.write(("\r\n" + IPubUtility.getDatatime() + " ==> " + strSeparateName + " --> " + strLogMsg).getBytes());
			raf.close();
		} catch (Exception e) {
			
		}
	}
}
