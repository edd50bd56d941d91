/*
 * Downloads a URL to a local file with an HTTP GET, streaming the response body into the named
 * file in 8 KB chunks and reporting success as a boolean. downloadFileByGet opens and connects the
 * connection, asks getFileSizeByHeader for the Content-Length, then copies the stream. Any
 * exception makes the result false. The finally block closes the streams, disconnects, and removes
 * a partly written file.
 */
package com.LanreRo.Eink;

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

import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

public class BBPushImageDownloader
{
    // return : 다운로드 성공 여부
    public static boolean downloadFileByGet(String strDownloadFileUrl, String strSaveFileName)
    {
        URL myFileUrl;

        try
        {
            // A malformed URL fails before any connection or file is touched, so there is nothing
            // to clean up.
            myFileUrl = new URL(strDownloadFileUrl);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            return false;
        }

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        File f = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        boolean   bResult   = false;
        int       nFileSize = 0;

        try
        {
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            // Called after connect() so the response headers are available; a missing or
            // unparsable length gives 0.
            nFileSize = getFileSizeByHeader(conn);

            inputStream = conn.getInputStream();

            f = new File(strSaveFileName);

            // Opening the stream creates or truncates the target file, so an existing file at this
            // path is overwritten.
            fos = new FileOutputStream(f);
            bos = new BufferedOutputStream(fos);

            int nCurPos = 0;

            byte[] buffer = new byte[8 * 1024];

            while (true)
            {
                int nCount = inputStream.read(buffer, 0, buffer.length);
                // -1 marks the end of the stream; any other count is the number of bytes just read
                // into buffer, which may be fewer than 8192.
                if (nCount == -1)
                    break;

                bos.write(buffer, 0, nCount);
                nCurPos += nCount;
            }

            bos.flush();
            bos.close();
            fos.close();

            // Set only after every byte was flushed and both output streams closed without error.
            bResult = true;
        }
        catch (Exception e)
        {
            bResult = false;
        }
        finally
        {
            IPubUtility.closeQuietly(bos);
            IPubUtility.closeQuietly(fos);
            IPubUtility.closeQuietly(inputStream);
            if (conn != null)
                conn.disconnect();
            // A failed download whose output file was already opened leaves a partial file, which
            // is deleted here; fos being non-null implies f was already set.
            if (!bResult && fos != null)
                f.delete();
        }

        return bResult;
    }

    /**
     * Scans the header keys case-insensitively for Content-Length and returns the first of its
     * values that parses as an int, so values ["x", "2048"] give 2048. Returns 0 when the header
     * is absent or no value parses, which includes lengths above Integer.MAX_VALUE. The status
     * line's null key simply fails the comparison.
     */
    public static int getFileSizeByHeader(HttpURLConnection conn)
    {
        Map<String, List<String>> header = conn.getHeaderFields();
        Iterator<String> iter = header.keySet().iterator();

        while (iter.hasNext())
        {
            String key = iter.next();
            if ("Content-Length".equalsIgnoreCase(key))
            {
                List<String> values = header.get(key);
                Iterator<String> iter2 = values.iterator();
                while (iter2.hasNext())
                {
                    String value = iter2.next();
                    try
                    {
                        return Integer.parseInt(value);
                    }
                    catch (Exception e)
                    {
                        // continue
                    }
                }
            }
        }
        return 0;
    }
}
