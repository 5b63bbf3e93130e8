/*
 * Static helpers for files: pulling a name out of a URL, checking for and writing files under a
 * directory below the external storage root, and checking the app's assets. Paths are built by
 * string-appending filepath to the storage root and then adding the file name, so filepath should
 * start with a separator; for example, "/dl" with "a.apk" resolves to the root plus /dl/a.apk.
 */
package cn.obvifen.sdk.login.utils;

import android.content.Context;
import android.os.Environment;

import cn.obvifen.sdk.common.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class FileHelper {
    /**
     * 根据url字符串，获取其中的文件名称，url无法解析时返回null
     *
     * @param url
     * @return
     */
    public static String getFileNameFromUrl(String url) {
        String filename = null;
        try {
            URL mUrl = new URL(url);
            filename = new File(mUrl.getFile()).getName();
        } catch (MalformedURLException e) {
            filename = null;
        }
        return filename;
    }

    /**
     * 在根目录下检查某个文件是否存在
     *
     * @param filepath
     * @param filename
     * @return
     */
    public static boolean isFileSaved(String filepath, String filename) {
        // The storage mount state is not checked here, so an unmounted card simply yields false.
        File mFile = new File(Environment.getExternalStorageDirectory().toString() + filepath, filename);
        return mFile.exists();
    }

    /**
     * 获取一个输出流,写入sdcard
     *
     * @param filepath
     * @param filename
     * @return
     */
    public static OutputStream getOutputStreamFromSdcard(String filepath, String filename) {
        //有SD卡并且可以写入的时候才写入
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Returns null when external storage is not mounted, and also when the file cannot be
            // created.
            return null;
        }
        OutputStream os = null;
        try {
            File mFile = new File(Environment.getExternalStorageDirectory().toString() + filepath, filename);
            File parent = mFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (mFile.exists()) {
                // Any existing file is deleted so the returned stream starts from an empty file.
                // The caller owns the stream and must close it.
                mFile.delete();
            }
            mFile.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(mFile));
        } catch (Exception e) {
            Logger.print_red(e.getLocalizedMessage());
        }
        return os;
    }

    /***
     * 保存文件到sd卡上
     *
     * @param is
     * @param savefileName
     * 某给定父目录下的一个文件名
     * @return 保存的文件，失败返回null
     */
    public static File saveFileToSdcard(InputStream is, String filepath, String savefileName) {
        //有SD卡并且可以写入的时候才写入
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Returns null when storage is not mounted. On success the returned File is the
            // complete copy.
            return null;
        }
        File mFile = new File(Environment.getExternalStorageDirectory().toString() + filepath, savefileName);
        try {
            File parent = mFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (mFile.exists()) {
                mFile.delete();
            }
            mFile.createNewFile();
            // The stream is copied in 4 KB chunks until read reports -1 at end of stream.
            byte buf[] = new byte[1024 * 4];
            BufferedInputStream bins = new BufferedInputStream(is);
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(mFile));
            while (true) {
                int size = bins.read(buf, 0, buf.length);
                if (size == -1)
                    break;
                bos.write(buf, 0, size);
            }
            bos.flush();
            // Closing the buffered wrapper also closes the caller's InputStream.
            bins.close();
            bos.close();
            return mFile;
        } catch (Exception e) {
            Logger.print_red(e.getLocalizedMessage());
            // A partly written file is removed on failure, so isFileSaved does not report a
            // half-finished copy.
            if (mFile.exists()) {
                mFile.delete();
            }
            return null;
        }
    }


    /**
     * Only the part after the last "/" is used, and only the top level of the assets folder is
     * listed. For example, "a/b/c.txt" looks for "c.txt" at the asset root, and any exception
     * yields false.
     */
    public static boolean assertsFileIsExists(Context mContext, String strFile) {
        boolean isExists = false;
        String[] fileStrArr = strFile.split("/");
        String fileName = fileStrArr[fileStrArr.length - 1];

        try {
            isExists = Arrays.asList(mContext.getAssets().list("")).contains(fileName);
        } catch (Exception e) {
        }
        return isExists;
    }

}
