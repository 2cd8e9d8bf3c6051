/*
 * Static file helpers with no shared state. The MD5 helpers give lowercase hex digests of files
 * and strings, and verifyMd5 compares a file's digest with an expected value. The storage helpers
 * check free space and whether a path is usable, and isStorageAvailable combines the mount state
 * with runtime read and write permissions. The rest size folders recursively, format byte counts
 * as text and empty the app's cache folders depth first.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

/**
 * <br/>Description: 文件工具类
 *
 */
public class FileUtils {

    /**
     * 获取文件md5值
     *
     * @param file 文件
     * @return
     */
    public static String md5OfFile(File file) {
        // Returns 32 lowercase hex characters. Returns null when MD5 is unavailable or the file
        // cannot be opened. A read error is thrown as RuntimeException.
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", "Exception while getting digest", e);
            return null;
        }
        InputStream is;
        // A missing or unreadable file ends here with null before any bytes are read, so callers
        // such as verifyMd5 must handle null.
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("MD5", "Exception while getting FileInputStream", e);
            return null;
        }
        // Reads 8 KB at a time, so a large file is hashed without being loaded into memory whole.
        byte[] buffer = new byte[8192];
        try {
            int read = 0;
            // The loop ends when read returns -1 at end of file; each chunk feeds only the bytes
            // actually read into the digest, so a short last chunk adds no stale buffer contents.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 treats the 16 digest bytes as a positive number, so a first byte of 0x80 or
            // more gives no minus sign in the hex text.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // BigInteger drops leading zero digits. For example, a digest that starts with byte
            // 0x0f prints as "f...", so it is left-padded back to 32 characters.
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            // Closes on success and on read failure alike; a close error is only logged, so it
            // never replaces the digest or the thrown read error.
            try {
                is.close();
            } catch (IOException e) {
                Log.e("MD5", "Exception on closing MD5 input stream", e);
            }
        }
    }

    /**
     * 获取字符串的md5值
     *
     * @param val
     * @return
     */
    public static String md5OfString(String val) {
        // Stays "" if the MD5 algorithm is unavailable.
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes as that
            // encoding's bytes; a null val throws NullPointerException.
            digest.update(val.getBytes());
            byte[] byteArray = digest.digest();
            StringBuilder sb = new StringBuilder();

            // value & 0xff turns a negative byte such as -1 into 255, printed as ff, and %02x
            // keeps the leading zero, so 0x0a prints as 0a and the result is always 32 characters.
            for (byte value : byteArray) {
                //convert the byte to hex format
                sb.append(String.format("%02x", value & 0xff));
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 检查是否有足够的内存空间
     *
     * @param requiredSpace 所需存储空间
     * @param requiredPath  存储的路径
     * @return
     */
    public static boolean hasEnoughSpace(long requiredSpace, String requiredPath) {
        boolean hasSpace = false;
        long availableBytes = getAvailableBytes(requiredPath);
        // Strictly greater: free space exactly equal to the required size counts as not enough.
        if (availableBytes > requiredSpace) {
            hasSpace = true;
        }
        return hasSpace;
    }

    /**
     * Android Marshmallow permission
     *
     * @param context context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M )
    public static boolean hasStoragePermissions(Context context) {
        return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, context)
                && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context);
    }

    /**
     * Checks if Storage is Available
     *
     * @param context Context
     * @param requiredPath  requiredPath
     * @return
     */
    public static boolean isStorageAvailable(Context context, String requiredPath) {
        boolean storageAvailable = true;
        // Only paths that contain the external storage root are checked. Any other path counts as
        // available.
        if (requiredPath.contains(Environment.getExternalStorageDirectory().getPath())) {
            boolean state = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            // From Marshmallow, runtime permissions are also required, and both read and write
            // must be granted alongside the mounted state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                if (!state || !FileUtils.hasStoragePermissions(context)) {
                    storageAvailable = false;
                }
            } else {
                // Below Marshmallow only the mount state is checked, with no permission check.
                storageAvailable = state;
            }
        }

        return storageAvailable;
    }

    /**
     * Is Permission Granted
     *
     * @param context Context
     * @param permission Permission
     * @return
     */
    private static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean verifyMd5(String md5, File updateFile) {
        boolean result = false;
        // An empty expected value or a null file always gives false. The comparison ignores case,
        // so uppercase hex matches.
        if (!TextUtils.isEmpty(md5) && updateFile != null) {
            // md5OfFile returns null for a file that cannot be opened, which is logged and gives
            // false here; a read failure inside md5OfFile is thrown on and is not caught here.
            String calculatedDigest = FileUtils.md5OfFile(updateFile);
            if (calculatedDigest == null) {
                Log.e("MD5", "calculatedDigest null");
            } else {
                Log.v("MD5", "Calculated digest: " + calculatedDigest);
                Log.v("MD5", "Provided digest: " + md5);
                result = calculatedDigest.equalsIgnoreCase(md5);
            }
        } else {
            Log.e("MD5", "MD5 string empty or updateFile null");
        }
        return result;
    }

    private static long getAvailableBytes(String path) {
        StatFs stat = new StatFs(path);
        // Casting to long before multiplying avoids int overflow. For example, 4096 × 1,000,000 =
        // 4,096,000,000 is above Integer.MAX_VALUE.
        return (long)stat.getBlockSize() * stat.getAvailableBlocks();
    }

    /**
     * Bytes in the folder and all below it; 0 for a missing folder.
     */
    public static long getFolderSize(File folder) {
        // A null or missing path gives 0, and a plain file gives its own length, so the recursion
        // below ends on files.
        if (folder == null || !folder.exists()) {
            return 0;
        }
        if (folder.isFile()) {
            return folder.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or an unreadable folder; such a folder adds 0
        // bytes instead of failing.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                // Sums every depth, e.g. a folder holding a 100-byte file and a subfolder with a
                // 50-byte file gives 150.
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * A size for people, e.g. 512B, 1.5KB, 2.25MB.
     */
    public static String formatSize(long size) {
        // Below 1024 whole bytes are shown, e.g. 512 gives 512B.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or GB is reached, so larger sizes stay in
        // GB: 1,610,612,736 bytes is 1,572,864 KB, then 1,536 MB, then 1.5GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The pattern 0.## shows at most two decimals and drops trailing zeros: 1536 bytes gives
        // 1.5KB, and 1,000,000 bytes (976.5625 KB) gives 976.56KB.
        return new DecimalFormat("0.##").format(value) + units[unit];
    }

    /**
     * Empties the app's internal cache folder.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * Empties the app's cache folder on external storage.
     */
    public static void clearExternalCache(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and
        // deleteContents then does nothing.
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File folder) {
        // Works depth first, deleting each child's contents before the child, because File.delete
        // fails on a non-empty folder. The given folder itself is kept, and the results of the
        // deletes are ignored.
        File[] children = folder == null ? null : folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }
}
