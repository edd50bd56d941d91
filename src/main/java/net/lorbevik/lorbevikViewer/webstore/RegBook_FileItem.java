/*
 * One row of the folder list: a folder, or an .epub or .txt file, with its path, type and tick
 * state; m_strSortName, the lowercased name, is the key for sorting folders.
 */
package net.lorbevik.lorbevikViewer.webstore;

public class RegBook_FileItem {
	
	String m_strName = "";
	String m_strAbsolutePath = "";
	String m_strFileType = "";	// ".epub", ".txt", ""
	String m_strSortName = "";
	
	boolean	m_bFolder;
	boolean	m_bSelection;
	
	public RegBook_FileItem(boolean bFolder, String strName, String strDirectory, String strFileType) {
		
		m_bFolder = bFolder;
		m_strName = strName;
		m_strAbsolutePath = strDirectory;
		m_bSelection = false;
		m_strFileType = strFileType;
		m_strSortName = m_strName.toLowerCase();
	}
	
}
