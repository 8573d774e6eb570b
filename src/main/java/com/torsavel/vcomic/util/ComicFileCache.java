/*
 * Builds paths under a fixed folder on external storage, and reads, writes and prunes the comic,
 * image, index and other cached files kept there. Every path helper starts from getRootDir, which
 * returns null when external storage is not mounted, and that null is passed on so callers skip
 * the file work. Writers call getOrCreateFile to make parent folders and an empty file, and then
 * writeFile fills it. Readers look the file up and return null when it is missing or unreadable.
 * cleanCache empties the cache folder and then trims the two image folders by free space and
 * folder size.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ComicFileCache {

	/**
	 * Set lazily by getInstance; the constructor keeps nothing from the context, so every caller
	 * shares one object.
	 */
	public static ComicFileCache instance;
	private ComicFileCache(Context context) {
	}
	public static ComicFileCache getInstance(Context context) {
		if (instance == null) {
			instance = new ComicFileCache(context);
		}
		return instance;
	}
	
	/**
	 * Returns the URL's last segment with a .png, .jpg or .gif ending removed; this name is used
	 * as the file name for saved images and comic files.
	 */
	public static final String getFileName(String url) {
		return extractFileName(url, true);
	}
	
	/**
	 * Returns root + comic/name/version with no trailing slash, for example .../comic/abc/2.
	 * Returns null when either argument or the root is null.
	 */
	public static final String getComicDir(String name, String version) {
		if (name == null || version == null)
			return null;
		String path = getRootDir();
		if (path != null) {
			path += "comic/";
			path += name;
			path += "/";
			path += version;
		}
		return path;
	}

	public static final String getComicFilePath(String name, String version, String url) {
		String filePath = null;
		String pathname = getFileName(url);
		if (pathname == null || pathname.length() == 0)
			return filePath;
		String dirPath = getComicDir(name, version);
		if (dirPath != null) {
			dirPath += "/";
			// create is true, so a missing file is made here as an empty file. Its path is
			// returned whenever the file then exists, even if it has no content.
			File file = getOrCreateFile(dirPath + pathname, true);
			if (file != null && file.exists())
				filePath = file.getAbsolutePath();
		}
		
		return filePath;
	}
	
	public static void writeInternalFile(Context context, byte[] data, String filename)
	{
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE writes into app-internal storage and replaces any earlier file of that
			// name.
			out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Overwrites the whole file. A null file returns false without touching storage.
	 */
	public static boolean writeFile(File file, byte[] data) {
		boolean success = false;
		if (file == null)
			return success;

	    FileOutputStream out = null;
	    try {
	    	out = new FileOutputStream(file);
	    	out.write(data, 0, data.length);
	    	success = true;
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      if (out != null) {
	        try {
	          out.close();
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	      }
	    }
	    // reports true only when the write completed without an I/O error
	    return success;
	}
	
	public static byte[] readInternalFile(Context context, String filename)
	{
		FileInputStream in = null;
		byte[] data = null;
		try {
			in = context.openFileInput(filename);
			int size = in.available();
			data = new byte[size];
			int offset = 0;
			int bytesRead;
			// Reads repeat until the buffer is full (a zero-length read returns 0) or the stream
			// ends, so a short read does not cut the data off.
			while ((bytesRead = in.read(data, offset, size - offset)) > 0) {
				offset += bytesRead;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			data = null;
		} catch (IOException e) {
			e.printStackTrace();
			data = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return data;
	}
	
    public static byte[] readFile(File file) {
    	byte[] data = null;
    	// A null or missing file gives null without opening a stream.
    	if (file == null || !file.exists())
    		return data;

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            data = new byte[in.available()];
            in.read(data, 0, data.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            data = null;
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }	

	/**
	 * Looks in bookshelfimage/ when splash is true and in image/ otherwise, using the URL's last
	 * segment without its extension. Example: .../p/cover.jpg with splash false reads root +
	 * image/cover.
	 */
	public static final byte[] readImage(String imageUrl, boolean splash) {
		String name = getFileName(imageUrl);		
		if (name == null || name.length() == 0)
			return null;
		
		byte[] data = null;
		String fpath = getImagePath(name, splash);
		if (fpath != null) {
			data = readFile(new File(fpath));
		}
		
		return data;
	}
	
	public static final String getImageDir() {		
	    String path = getRootDir();
	    if (path != null)
	    	path += "image/";
	    return path;
	}	
	
	/**
	 * Returns the comic folder plus /config.json, for example .../comic/abc/2/config.json.
	 */
	public static final String getConfigPath(String name, String version) {
		String filePath = getComicDir(name, version);
		if (filePath != null)
			filePath += "/config.json";
		return filePath;
	}
		
    public static final String extractFileName(String url, boolean removePostfix)
    {
        String fileName = null;
        if ((url != null) && ((url.lastIndexOf('/') > 0) && (url.lastIndexOf('/') < (url.length() - 1))))
        {
        	fileName = url.substring(url.lastIndexOf('/') + 1);
        	
        	if (removePostfix && fileName != null) {
        		if (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".gif")) {
        			fileName = fileName.substring(0, fileName.length() - 4);
        		}        		
        	}
        }
        
        return fileName;
    }
    
    public static byte[] readFile(String path) {
    	return readFile(getOrCreateFile(path, false));
    }
    
    /**
     * With create false this only wraps the path. With create true, a missing file gets its parent
     * folders, then an empty file only while external storage is mounted (getAvailableSize is not
     * -1). The File returned may still not exist, so callers check exists(); an exception gives
     * null.
     */
    public static File getOrCreateFile(String filePath, boolean create) {
    	if (filePath == null)
    		return null;
    	
    	File file =  new File(filePath);
    	if (file != null && !file.exists() && create) {
    		try {
    			mkdirs(file.getParent());
    			long s = getAvailableSize();
    			if (s != -1)
    				file.createNewFile();
    		} catch (Exception e) {
    			e.printStackTrace();
    			file = null;
    		}
    	}
    	
    	return file;
    }
    
    public static final String getSaveDir() {    	
        String saveDir = getRootDir();
        if (saveDir != null)
        	saveDir += "save/";
        
        return saveDir;
    }
    
    /**
     * Deletes children depth first, so each folder is empty before its own delete.
     */
    private void deleteRecursive(File dir) {
    	if (dir != null) {
    		if (dir.isDirectory()) {
    			File fs[] = dir.listFiles();
    			if (fs == null || fs.length <= 0) {
    				dir.delete();
    				return;
    			}
    			
    			for (int i = 0; i < fs.length; i ++) {
    				File f = fs[i];
    				deleteRecursive(f);
    			}
    			dir.delete();
    		} else {
    			try {
    				dir.delete();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
	/**
	 * Same depth-first delete as the File version, walking child names joined to the path with a
	 * slash.
	 */
	public static void deleteRecursive(String path) {
		if (path != null) {
			File f = new File(path);
			if (f != null && f.exists()) {
				if (f.isDirectory()) {
					String[] filenames = f.list();
					for (int i = 0; i < filenames.length; i++)
						deleteRecursive(path + "/" + filenames[i]);
					f.delete();
				} else if (f.isFile()) {
					f.delete();
				}
			}
		}
	}   
	
    /**
     * Free bytes on external storage, computed as available blocks times block size; for example
     * 2,000 × 4,096 = 8,192,000. Returns -1 when storage is not mounted.
     */
    public static long getAvailableSize() {  
        long memSize = -1;  
        if (Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) {  
            File sdcardDir = Environment.getExternalStorageDirectory();  
            StatFs sf = new StatFs(sdcardDir.getPath());  
            long blockSize = sf.getBlockSize();  
            long availCount = sf.getAvailableBlocks();  
            memSize = availCount * blockSize ;
        }  
  
        return memSize;  
    }
    
    /**
     * Adds the lengths of direct files and the recursive sizes of subdirectories, then divides by
     * 0x100000. For example, 52,428,800 bytes gives 50. A null listing counts as 0.
     */
    public int getFolderSizeMb(File folder) throws IOException {   
        return (int) (getFolderSize(folder) / 0x100000);
    } 
    
    /**
     * Returns available() from a fresh stream, or 0 when the file does not exist; the stream is
     * closed even if available() throws.
     */
    public static long getFileSize(File file) throws IOException   
    {   
        FileInputStream fis = null;   
        long size = 0;   
        if (file.exists())   
        {   
            fis = new FileInputStream(file);   
            try {
                size = fis.available();   
            } finally {
                fis.close();
            }
        }   
        return size;   
    }

    private static long getFolderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files == null)
            return 0;
        for (int i = 0; i < files.length; i++)
            size += files[i].isDirectory() ? getFolderSize(files[i]) : files[i].length();
        return size;
    }
	
	/**
	 * Like extractFileName but keeps the extension: x/y.gif gives y.gif, while /y.gif gives null
	 * because its slash is at index 0.
	 */
	public static final String getBaseName(String url) {
		String name = null;
		if (url != null) {
			int lastIndex = url.lastIndexOf('/');
			if (lastIndex > 0 && lastIndex < url.length() - 1) {
				name = url.substring(lastIndex + 1);
			}
		}
		
		return name;
	}

	/**
	 * Recurses on the parent first, then makes this folder, so each mkdir has an existing parent.
	 */
	private static void mkdirs(String url) {
		File file = new File(url);
		if (file == null || !file.exists()) {
			mkdirs(file.getParent());
			file.mkdir();
		}
	}
	
	private static final String getImagePath(String name, boolean splash) {
		String path = getRootDir();
	    if (path != null) {
	    	if (splash)
	    		path += "bookshelfimage/";
	    	else
	    		path += "image/";
	    	
	    	path += name;
	    }
	    
	    return path;
	}
	
	public static final String getCacheDir() {
		String path = getRootDir();
		if (path != null)
			path += "cache/";
		return path;
	}

	public static final String getRootDir() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(Environment.getExternalStorageDirectory());
		sb.append("/").append("weicomic/cartoon/");

		return sb.toString();
	}

	private static final String getBookshelfImageDir() {	
		String path = getRootDir();
		if (path != null)
			path += "bookshelfimage/";
		return path;
	}
	
	/**
	 * Index files live in splash/ or cache/ as name.index. cleanCache empties cache/ every time,
	 * so only the splash ones survive it.
	 */
	public static final String getIndexPath(String name, boolean splash) {
		String path = getRootDir();
		if (path != null) {
			if (splash)
				path += "splash/";
			else
				path += "cache/";
			
			path += name;
			path += ".index";
		}
		return path;
	}
	
	/**
	 * Empties only image/; bookshelfimage/ is left as it is.
	 */
	public void clearImageCache() {
		String path = getImageDir();
		if (path != null) {
			File image = new File(path);
			if (image != null && image.exists())
				deleteRecursive(image);
		}
	}
	
	/**
	 * Returns tc/ plus the name, or null when the name or the root is null.
	 */
	public static final String getTcFile(String name) {
		String path = getTcDir();
		if (name != null && path != null)
			path += name;
		else
			path = null;
		return path;
	}
	
	public void saveTcFile(String name, byte[] data) {
		// A null path from getTcFile makes getOrCreateFile return null, so nothing is written. The
		// write result is dropped.
		name = getTcFile(name);
		writeCacheFile(name, data);
	}
	
	/**
	 * Creates the file and its parent folders first, then writes. Returns false when the file
	 * could not be made or the write failed.
	 */
	public static boolean writeCacheFile(String name, byte[] data)
	{
		boolean success = false;
		File file = getOrCreateFile(name, true);
		if (file != null && file.exists()) {
			success = writeFile(file, data);
		}
		return success;
	}
	
	/**
	 * Null or empty data writes nothing, so an earlier index file is kept.
	 */
	public void saveCacheFile(String name, byte[] data, boolean splash) {
		String path = getIndexPath(name, splash);
		if (path != null && data != null
				&& data.length > 0) {
			File file = getOrCreateFile(path, true);
			writeFile(file, data);
		}
	}
	
	public static final byte[] readCacheBytes(String name, boolean splash) {
		byte[] data = null;		
		String fpath = getIndexPath(name, splash);
		if (fpath != null) {
			data = readFile(new File(fpath));
		}

		return data;
	}

	/**
	 * cache/ is emptied every time. checkSize true then deletes both image folders outright, while
	 * false deletes each one only under the low-space or size rule.
	 */
	public void cleanCache(boolean checkSize) {
		clearCache();
		trimCache(checkSize);
	}

	// Deletes the image and bookshelf image folders when forced, when free space is low or when a folder exceeds 50 MB.
	private void trimCache(boolean checkSize) {
		boolean clear = checkSize;
		String imageDir = getImageDir();
		if (imageDir != null) {
			File imageFolder = new File(imageDir);
			if (!clear) {
				long availableSize = getAvailableSize();
				// getAvailableSize is in bytes, so it is compared in MB. A result of -1 (unmounted) also forces the delete.
				if (availableSize / 0x100000 >= 10) {
					try {
						if (imageFolder != null
								&& getFolderSizeMb(imageFolder) > 50)
							clear = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					clear = true;
			}

			if (clear) {
				deleteRecursive(imageFolder);
			}
		}
		
		// Reset so the bookshelf folder is judged on its own, not deleted just because image/ was.
		clear = checkSize;
		String imageCache = getBookshelfImageDir();
		if (imageCache != null) {
			File image = new File(imageCache);
			if (!clear) {
				long availableSize = getAvailableSize();
				if (availableSize / 0x100000 >= 10) {
					try {
						if (image != null
								&& getFolderSizeMb(image) > 50)
							clear = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					clear = true;
			}

			if (clear) {
				deleteRecursive(image);
			}
		}		
	}

	private void clearCache() {
		String path = getCacheDir();
		if (path != null) {
			deleteRecursive(new File(path));
		}
	}

	/**
	 * success starts true, so empty data or an unmounted root skips the write yet still returns
	 * true. Only a URL without a usable name returns false outright.
	 */
	public boolean saveImage(String url, byte[] data, boolean splash) {
		boolean success = true;
		String pathname = getFileName(url);
		if (pathname == null || pathname.length() == 0)
			return false;
	
		String dirPath = getImagePath(pathname, splash);
		if (dirPath != null && data != null && data.length > 0) {
			File file = getOrCreateFile(dirPath, true);
			success = writeFile(file, data);
		}
		
		return success;
	}
	
	public static final String getGfdDir() {	
		String path = getRootDir();
		if (path != null)
			path += "gfd/";
		return path;
	}
	
	public static final String getTcDir() {
		String path = getRootDir();
		if (path != null)
			path += "tc/";
		return path;
	}	
}
