package net.lorbevik.lorbevikViewer.webstore;

import android.os.StatFs;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class StorageInfo {

	public StorageInfo() {}

	/**
	 * Walks up from strDefStoragePath one level at a time, collecting sibling directories whose
	 * absolute path contains "ext" in any case. Returns the first match only if checkMicroSDCard
	 * accepts it, otherwise "".
	 */
	public String getExtStoragePath(String strDefStoragePath) {

		List<String> listItemFile = new LinkedList<String>();
		StringBuilder sbParentFolderPath = new StringBuilder();
		sbParentFolderPath.append(strDefStoragePath);

		boolean bLoop = true;

		// Stops once any match is found, or when getParentFolder returns false because there is no
		// parent or it cannot be listed.
		while (bLoop) {
			// 상위폴더 검색 -> 폴더 추가
			bLoop = getParentFolder(sbParentFolderPath, listItemFile);

			if (listItemFile.size() > 0) {
				bLoop = false;
			}
		}

		return listItemFile.size() == 0 ? "" : checkMicroSDCard(listItemFile.get(0)) ? listItemFile.get(0) : "";
	}

	private boolean getParentFolder(StringBuilder sbParentFolderPath, List<String> listItemFile) {
		boolean result = false;
		File curFolder = new File(sbParentFolderPath.toString());
		File parentFolder = curFolder.getParentFile();
		if (null != parentFolder) {
			File[] files = parentFolder.listFiles();
			if (null != files) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory()) {
						String strPath = file.getAbsolutePath();
						if (strPath.toLowerCase().indexOf("ext") >= 0) {
							listItemFile.add(strPath);
						}
					}
				}
				// Advance only after a successful listing, so the next pass searches one level
				// higher.
				sbParentFolderPath.delete(0, sbParentFolderPath.length());
				sbParentFolderPath.append(parentFolder.getAbsolutePath());
				result = true;
			}
		}
		return result;
	}

	private static boolean checkMicroSDCard(String fileSystemName) {
		boolean result = false;
		try {
			StatFs statFs = new StatFs(fileSystemName);
			// This is total capacity, not free space. The long cast comes before the multiply, so
			// the product cannot overflow int.
			long lTotalSpace = (long) statFs.getBlockSize() * statFs.getBlockCount();
			
			// The threshold is 1,024,000,000 bytes. Smaller volumes, or any StatFs failure, count
			// as no card.
			if (lTotalSpace >= 1024 * 1000 * 1000) {
				// 실제 SDCard이면 불어오는 사이즈 충분히 큼~
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}
}
