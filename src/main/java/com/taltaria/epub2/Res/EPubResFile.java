/*
 * Base resource parser whose parseInfo ignores its input and reports success.
 */
package com.taltaria.epub2.Res;

import java.io.InputStream;

public class EPubResFile {
    public boolean parseInfo(Book books, InputStream isInfo) {
        return true;
    }
}
