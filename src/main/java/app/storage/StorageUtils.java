/*
 * Finds files by extension across mounted storage volumes. getStorageVolumes builds the volume
 * list from the primary external storage and from /proc/mounts. findFilesByExtension then walks
 * each volume's path depth-first through collectFiles, which appends matches to one shared list.
 * Removable volumes are numbered from 1 in the order found, with the primary first when it is
 * removable.
 */
package app.storage;

import android.os.Environment;
import android.util.Log;

import reader.core.app.lib.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility functions for finding storage volumes.
 */
public class StorageUtils {
	
	/**
	 * Shorthand for findFilesByExtension("mp3"); matching is left to PathUtils.hasExtension.
	 */
	public static List<String> findMp3Files()
	{
		return findFilesByExtension("mp3");
	}
	
	/**
	 * Matches come back in volume order, and within a volume in the depth-first order collectFiles
	 * visits them; with no volumes the list is empty.
	 */
	public static List<String> findFilesByExtension(String extension)
	{
		List<String> files = new ArrayList<String>();
		List<StorageVolume> volumes = getStorageVolumes();
		for (StorageVolume volume: volumes) {
			collectFiles(files, volume.getPath(), extension);
		}
		return files;
	}

	/**
	 * Tests the current path itself, then recurses into each entry that FileUtils.listDirectory
	 * returns for it; a null listing ends that branch.
	 */
	private static void collectFiles(List<String> collectedPath, String currPath, String extension) 
	{
		if (PathUtils.hasExtension(currPath, extension)) {
			collectedPath.add(currPath);
		}
		List<String> nextPathSegs = FileUtils.listDirectory(currPath);
        if (nextPathSegs != null) {
	        for (String pseg: nextPathSegs) {
	    		// A child's path is the current path joined with the entry name, so the recursion
	    		// always carries full paths.
	    		collectFiles(collectedPath, PathUtils.combine(currPath, pseg), extension);    			
	        }
        }
	}

	/**
	 * When the primary is mounted it sits at index 0, and /proc/mounts entries follow it. Example:
	 * a removable, mounted primary gets index 1 and the first mount found gets 2; a non-removable
	 * primary gets -1 and the first mount gets 1.
	 */
	public static List<StorageVolume> getStorageVolumes() {
	    List<StorageVolume> list = new ArrayList<StorageVolume>();
	    String primary = android.os.Environment.getExternalStorageDirectory().getPath();
	    boolean primaryIsRemovable = Environment.isExternalStorageRemovable();
	    boolean primaryIsMounted = false;
	    String extStorageState = Environment.getExternalStorageState();
	    // A read-only mount still counts as mounted, so it is listed and walked.
	    if (extStorageState.equals(Environment.MEDIA_MOUNTED) || extStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
	    	primaryIsMounted = true;
	    }
	    boolean primaryIsReadOnly = false;
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
	    	primaryIsReadOnly = true;
	    }
	    int primaryIndex = -1; // Non-removable primary storage gets no index
	    int extIndex = 1; // Index given to the next removable volume found
	    Set<String> mountSet = new HashSet<>();
	    if (primaryIsMounted) {
	    	mountSet.add(primary);
	    	if (primaryIsRemovable) {
	    		primaryIndex = 1;
	    		extIndex = 2;
	    	}
	        list.add(0, new StorageVolume(primary, primaryIsReadOnly, primaryIsRemovable, primaryIndex));
	    }
	    BufferedReader reader = null;
	    try {
	        // Each /proc/mounts line holds space-separated fields: device, mount point, filesystem
	        // type, options. So fields[1] is the mount point and fields[3] the comma-separated
	        // options.
	        reader = new BufferedReader(new FileReader("/proc/mounts"));
	        Log.d("AB-StorageUtils", "/proc/mounts");
	        String line;
	        while ((line = reader.readLine()) != null) {
	        	Log.d("AB-StorageUtils", line);
	            if (line.contains("vfat") || line.contains("/mnt") || line.contains("/storage")) {
	                String[] fields = line.split(" ");
	                if (fields.length > 3) {
	                    String mount = fields[1]; //mount point
	                    // Skipping mount points already recorded, the primary included, and a parent
	                    // of the primary, whose walk would cover the primary again, keeps each path
	                    // in the list once.
	                    if (mountSet.contains(mount) || (primaryIsMounted && primary.startsWith(mount + "/"))) {
	                        continue;
	                    }
	                    String flags = fields[3];
	                    String[] flaglist = flags.split(",");
	                    // Read-only only when "ro" is a whole option, not part of a longer one.
	                    boolean readonly = (Arrays.asList(flaglist).contains("ro")); 
	                    // Keeps lines for vold or fuse devices or paths under /storage, then drops
	                    // secure, asec, obb, device-mapper and tmpfs mounts. Each kept mount is
	                    // recorded as removable and takes the next index.
	                    if (line.contains("/dev/block/vold") || line.contains("/dev/fuse") || line.contains("/storage")) {
	                    	if (!(line.contains("/mnt/secure") || line.contains("/mnt/asec") || line.contains("/mnt/obb") || line.contains("/dev/mapper") || line.contains("tmpfs"))) {
	                            // Recording the mount makes a later line for the same mount point
	                            // get skipped.
	                            mountSet.add(mount);
	                            list.add(new StorageVolume(mount, readonly, true, extIndex++));
	                            Log.d("AB-StorageUtils", "Added to storage list: " + mount);
	                    	}
	                    }
	                }
	            }
	        }
	    } catch (FileNotFoundException e) {
	        // On a read error the stack trace is printed, and the volumes gathered so far, the
	        // primary included, are still returned.
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	    	// The reader is closed whatever happened, and a failure to close is ignored.
	    	if (reader != null) {
	    		try {
					reader.close();
				} catch (IOException e) {
				}
	    	}
	    }
	    if (list.size() > 0) {
	    	Log.i("AB-StorageUtils", "Storage found:");
		    for (StorageVolume vol: list) {
		    	Log.i("AB-StorageUtils", "  " + vol.getPath());
		    }
	    } else {
	    	Log.i("AB-StorageUtils", "No storage found");
	    }
	    return list;
	}
}
