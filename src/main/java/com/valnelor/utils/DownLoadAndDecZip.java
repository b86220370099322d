/*
 * Background task that fills a folder from a zip. It first copies the bundled asset named fileName
 * plus .zip into decZipToFile+fileName and extracts it into decZipToFile. Only if that throws does
 * it download downUrl instead. A class-wide list of URLs stops two tasks from downloading the same
 * URL at once. Extraction checks every entry's path first, tries a fixed password and then none,
 * and deletes the zip afterwards.
 */
package com.valnelor.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.utils.FileStorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class DownLoadAndDecZip extends AsyncTask<Void, Void, Boolean> {

    private final String downUrl;
    private final String decZipToFile;
    private final String fileName;
    private final Context mContext;

    /**
     * URLs being downloaded right now, shared by all tasks and guarded by the class lock.
     */
    private static final ArrayList<String> downingUrl = new ArrayList<>();

    public DownLoadAndDecZip(String downUrl, String decZipToFile, String filesName, Context context) {
        this.downUrl = downUrl;
        this.decZipToFile = decZipToFile;
        this.fileName = filesName;
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Paths are joined by plain concatenation, so decZipToFile must end with a separator: with
        // "/data/res/" and "eq", the copy goes to /data/res/eq/eq.zip and is extracted into
        // /data/res/.
        File file = new File(decZipToFile + fileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (true ) {
            try {
                // Any failure here, such as a missing asset, falls through to the network download
                // below.
                InputStream stream = MyApplication.getContext().getAssets().open(fileName + ".zip");
                FileStorageHelper.readInputStream(decZipToFile + fileName + "/" + fileName + ".zip", stream);
                upZipFile(new File(decZipToFile + fileName + "/" + fileName + ".zip"), decZipToFile);
                return true;
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
        }
        HttpURLConnection connection = null;
        FileOutputStream os = null;
        try {
            synchronized (DownLoadAndDecZip.class) {
                if (downingUrl.contains(downUrl)) {
                    // Another task is already downloading this URL, so this one reports success
                    // and leaves the list entry for that task to remove.
                    return true;
                }
                downingUrl.add(downUrl);
            }
            URL url = new URL(downUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            InputStream in = connection.getInputStream();
            int length = connection.getContentLength();
            Log.e("tag", decZipToFile + fileName + ".zip" + "*************开始下载 " + downUrl);
            // The download lands beside the folder, at decZipToFile+fileName+.zip, not inside it
            // as the asset copy does.
            File result = new File(decZipToFile + fileName + ".zip");
            if (result.exists()) {
                deleteDir(result);
            } else {
                result.createNewFile();
            }
            result.setReadable(true);
            result.setWritable(true);
            result.setExecutable(true);
            os = new FileOutputStream(result);
            byte[] b = new byte[256];
            int temp;
            while ((temp = in.read(b)) != -1) {
                os.write(b, 0, temp);
            }
            in.close();
            os.flush();
            os.close();
            connection.disconnect();
            // Extraction runs only when the byte count matches the reported length; a server that
            // sends no length reports -1, so that zip is never extracted.
            if (length == result.length()) {
                Log.e("tag", "*************下载完成：准备解压  " + result.getAbsolutePath() + "  " + result.getName());
                upZipFile(result, decZipToFile);
            }
        } catch (java.net.MalformedURLException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // disconnect also releases the connection's input stream.
            try {
                if (os != null) os.close();
            } catch (IOException e) {
            }
            if (connection != null) connection.disconnect();
        }
        // Reached only by the task that added the URL, after a download, a failed one too.
        synchronized (DownLoadAndDecZip.class) {
            downingUrl.remove(downUrl);
        }

        // After the download path the result is null whether or not extraction ran, so only the
        // asset path and the duplicate case give true.
        return null;
    }

    /**
     * 删除文件（夹以及夹内所有文件和文件夹）
     *
     * @param dir path
     */
    public void deleteDir(File dir) {
        if (!dir.exists()) {
            return;
        }
        // Children are removed first, because a directory can only be deleted once it is empty; a
        // plain file goes straight to the final delete.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                dir.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                deleteDir(file);
            }
        }
        dir.delete();
    }

    /**
     * 解压文件
     *
     * @param file  压缩文件
     * @param extratpath 解压到文件夹
     * @throws IOException
     */
    public void upZipFile(File file, String extratpath) throws IOException {
        File f = new File(extratpath);
        if (!f.exists()) {
            f.mkdir();
        }
        try {
            // The password attempt comes first; any failure, such as a wrong password or a
            // rejected entry, retries without one, and a rejected entry then throws from the
            // retry.
            ZipFile zipFile = new ZipFile(file, new char[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R',});
            checkEntries(zipFile, extratpath);
            zipFile.extractAll(extratpath);
        } catch (Exception e) {
            //未加密
            ZipFile zipFile = new ZipFile(file);
            checkEntries(zipFile, extratpath);
            zipFile.extractAll(extratpath);
        }

        // The zip is deleted only after a successful extraction; an exception from the retry skips
        // this step.
        deleteDir(file);
    }

    private void checkEntries(ZipFile zipFile, String extratpath) throws IOException {
        File baseDir = new File(extratpath).getCanonicalFile();
        String basePath = baseDir.getPath();
        // The trailing separator stops a sibling folder such as /data/resx from passing as inside
        // /data/res.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        for (FileHeader header : zipFile.getFileHeaders()) {
            // Canonical paths resolve .. parts, so entry ../x/f under /data/res becomes /data/x/f
            // and is rejected before anything is written.
            String entryPath = getRealFileName(basePath, header.getFileName()).getCanonicalPath();
            if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                throw new IOException("Zip entry outside target folder: " + header.getFileName());
            }
        }
    }

    public File getRealFileName(String baseDir, String absFileName) {
        return new File(baseDir, absFileName);
    }

}
