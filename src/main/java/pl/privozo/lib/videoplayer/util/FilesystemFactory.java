/*
 * Reads, writes, lists and prunes text files in one folder named vplaylog at the root of external
 * storage. Each file is addressed by a base name plus an extension. The constructor stores the
 * folder path only if the folder already exists, while init creates the folder and throws
 * SDCardException when storage is not mounted read-write. The file methods build their paths from
 * that stored path. Most failures come back as false, empty strings or empty arrays rather than
 * exceptions.
 */
package pl.privozo.lib.videoplayer.util;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilesystemFactory {

	/**
	 * Holds the writer of the most recent appendFile or writeFile call, which closes it before
	 * returning true.
	 */
	private BufferedWriter writer;
	/**
	 * Stays empty until the constructor finds the folder or init creates it.
	 */
	private String dataFolderPath = "";

	/**
	 * Only looks up an existing folder and never creates one, so a first run needs init before
	 * files can land in it.
	 */
	public FilesystemFactory(Context ctx) {
		boolean sdcardPresent = _isExternalStoragePresent();
		if (sdcardPresent) {
			dataFolderPath = _getDir();
		}

	}

	public String getDataFolder() {
		return dataFolderPath;
	}

	/**
	 * Stores the created or existing folder path, or an empty string when mkdirs fails;
	 * unavailable or read-only storage raises SDCardException.
	 */
	public void init() throws SDCardException {

		try {
			// check SD card
			boolean sdcardPresent = _isExternalStoragePresent();
			if (sdcardPresent) {
				dataFolderPath = _createDirIfNotExists();
			} else {
				throw new SDCardException();
			}

		} catch (SDCardException e) {
			throw new SDCardException();
		}
	}

	/**
	 * Returns null when storage is not writable, and every caller treats that as failure; ("log",
	 * "txt") resolves to log.txt inside the data folder.
	 */
	private File _getFile(String fileName, String fileExt) {
		return (_isExternalStoragePresent()) ? new File(dataFolderPath, fileName + "." + fileExt) : null;
	}

	public boolean fileExists(String fileName, String fileExt) {
		boolean result = false;

		if (_isExternalStoragePresent()) {
			File f = _getFile(fileName, fileExt);
			if (f != null && f.exists()) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Opens the file in append mode and writes a dashed separator line, then rowData, each
	 * followed by a newline; a null file or an IOException returns false.
	 */
	public boolean appendFile(String fileName, String fileExt, String rowData) {

		boolean result = true;

		File file = _getFile(fileName, fileExt);

		if (file != null) {
			try {
				writer = new BufferedWriter(new FileWriter(file, true));

				writer.write("-------------------------");
				writer.newLine();
				writer.write(rowData);
				writer.newLine();

				writer.flush();
				writer.close();

				return result;
			}

			catch (IOException e) {
			}
		}

		return false;
	}

	/**
	 * Truncates the file and writes rowData plus one newline; folderType is not read.
	 */
	public boolean writeFile(String fileName, String fileExt, String rowData, int folderType) {
		File file = _getFile(fileName, fileExt);

		if (file != null) {
			try {
				writer = new BufferedWriter(new FileWriter(file));
				writer.write(rowData);
				writer.newLine();

				writer.flush();
				writer.close();

				return true;

			} catch (IOException e) {
			}
		}

		return false;

	}

	/**
	 * Success is judged by existence after createNewFile, so a file that already existed also
	 * yields true.
	 */
	public boolean createFile(String fileName, String fileExt, int folderType) {
		boolean result = false;
		File file = _getFile(fileName, fileExt);

		if (file != null) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}

			if (file.exists()) {
				result = true;
			}
		}

		return result;
	}

	public boolean renameFile(String fileName, String fileExt, String fileNameTo, String fileExtTo) {
		File fileFrom = _getFile(fileName, fileExt);
		File fileTo = _getFile(fileNameTo, fileExtTo);

		// The rename is attempted only when the source exists and both paths could be built.
		return (fileFrom != null && fileTo != null && fileFrom.exists()) ? fileFrom.renameTo(fileTo) : false;
	}

	/**
	 * Reports success whenever the file is absent afterwards, so a missing file, or unwritable
	 * storage giving a null file, also returns true.
	 */
	public boolean deleteFile(String fileName, String fileExt) {
		File file = _getFile(fileName, fileExt);

		if (file != null) {
			try {
				file.delete();
			} catch (Exception e) {
			}

			if (file.exists()) {
				return false;
			} else {
				return true;
			}
		} else
			return true;
	}

	/**
	 * True only for MEDIA_MOUNTED; read-only mounts and every other state count as absent.
	 */
	public static boolean _isExternalStoragePresent() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. it may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return (mExternalStorageAvailable && mExternalStorageWriteable);
	}

	// path to the log folder
	public static String getAbsolutePath(Context ctx) {
		// Built from the storage root with a trailing slash, unlike the stored folder path, which
		// has none; ctx is not read.
		return Environment.getExternalStorageDirectory() + "/vplaylog/";
	}

	/**
	 * Returns the folder path, or an empty string when the folder did not exist and mkdirs failed.
	 */
	private String _createDirIfNotExists() {
		File file = null;
		file = new File(Environment.getExternalStorageDirectory(), "/vplaylog");

		if (file != null) {
			// If file currentFile doesn't exist
			if (file.exists() == false) {
				if (file.mkdirs() == false) {
					return "";
				}
			}
		}

		return file.toString();
	}

	/**
	 * Works like _createDirIfNotExists but never creates the folder; an absent folder yields an
	 * empty string.
	 */
	private String _getDir() {
		File file = null;
		file = new File(Environment.getExternalStorageDirectory(), "/vplaylog");

		if (file != null) {
			if (file.exists() == true) {
				return file.toString();
			}
		}

		return "";
	}

	// get name of the first file with the given extension
	public String getFileNameByExtension(String fileExt) {
		// Takes the first match in listFiles order, which is unsorted, and removes every
		// occurrence of the dotted extension, so a.txt.txt gives a; a null listing throws inside
		// the try and leaves the empty result.
		File file = new File(this.dataFolderPath);
		String fileName = "";
		try {
			if (file != null) {
				File[] files = file.listFiles();

				if (files.length > 0) {
					for (File onefile : files) {
						if (onefile.getName().endsWith("." + fileExt)) {
							fileName = onefile.getName().replace("." + fileExt, "");
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		return fileName;

	}

	/**
	 * Returns full names with their extension, sorted lexicographically; a null listing throws
	 * inside the try, so an empty list comes back.
	 */
	public List<String> getFilesByExtension(String fileExt) {

		File file = new File(this.dataFolderPath);
		List<String> fileList = new java.util.ArrayList<String>();

		if (file != null) {
			File[] files = file.listFiles();
			try {
				for (File onefile : files) {
					if (onefile.getName().endsWith("." + fileExt)) {
						fileList.add(onefile.getName());
					}
				}

				Collections.sort(fileList);

			} catch (Exception e) {
			}
		}

		return fileList;

	}

	// remove older files, keep only $maxCountInFolder
	public void shrinkFilesCountByExt(String fileExt, int maxCountInFolder) {

		File file = new File(this.dataFolderPath);
		List<String> fileList = new java.util.ArrayList<String>();

		if (file != null) {
			File[] files = file.listFiles();
			try {
				for (File onefile : files) {
					if (onefile.getName().endsWith("." + fileExt)) {
						fileList.add(onefile.getName());
					}
				}

				// The descending sort keeps the first maxCountInFolder names and deletes the rest;
				// with a limit of 2 and a.log, b.log and c.log, only a.log is deleted.
				Collections.sort(fileList);
				Collections.reverse(fileList);
				int iteration = 0;
				for (String onefile : fileList) {
					iteration++;
					if (iteration > maxCountInFolder) {
						// deleteFile appends the extension again, so the stripped base name points
						// back at the same file.
						deleteFile(onefile.replace("." + fileExt, ""), fileExt);
					}
				}

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Reads the file twice, first to count lines and size the array, then to fill it; folderType
	 * is not read, and any failure, such as a missing file, returns an empty array.
	 */
	public String[] readFileLineByLine(String fileName, String fileExt, int folderType, boolean reverse) {

		String[] retData = {};

		// Unlike _getFile, this path is built without checking storage state.
		File file = new File(this.dataFolderPath, fileName + "." + fileExt);

		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));

			// get lines counter
			int linesCount = 0;
			while (true) {
				if (reader.readLine() != null) {
					linesCount++;
				} else {
					reader.close();
					break;
				}
			}

			// read again
			if (linesCount > 0) {
				// A fresh reader is needed because the first one reached end of stream and was
				// closed.
				reader = new BufferedReader(new FileReader(file));
				retData = new String[linesCount];
				int lineIndex = 0;
				String line;
				while ((line = reader.readLine()) != null) {
					if (reverse) {
						// For 3 lines, line 0 lands at index 2 and line 2 at index 0.
						retData[linesCount - lineIndex - 1] = line; // append from last
					} else {
						retData[lineIndex] = line;
					}
					lineIndex++;
				}

				reader.close();
			}

		}

		catch (Exception e) {
		}

		return retData;
	}

	/**
	 * Rejoins the lines with \n, so CRLF endings become LF and a final newline is always appended;
	 * text read before a failure is still encoded and returned.
	 */
	public String getFileContent(String fileName, String fileExt, int folderType) {
		StringBuilder text = new StringBuilder();

		File file = new File(this.dataFolderPath, fileName + "." + fileExt);

		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line + "\n");
			}
		}

		catch (Exception e) {
		}

		return compress(text.toString());

	}

    /**
     * Only Base64-encodes the bytes in the platform default charset, and Base64.DEFAULT inserts
     * line breaks into the output.
     */
    private static String compress(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }
}
