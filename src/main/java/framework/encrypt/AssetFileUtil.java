/*
 * Static helpers for file content: one reads a text asset into a single string, one decodes Base64
 * text into a file's bytes, and one trims equal-length padding off both ends of a string. None
 * keeps state, and the two I/O methods catch their IOExceptions and log or print them instead of
 * throwing.
 */
package framework.encrypt;

import android.content.res.AssetManager;
import android.util.Base64;

import framework.util.JsBridgeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetFileUtil {

    /**
     * 文件中读取文本
     * @param cfgFileName 在assets中的文件名
     */
    public static String readAssetText(AssetManager am, String cfgFileName){
        String text = "";
        try {
            //获取文件的字节流
            InputStream is = am.open(cfgFileName);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String tmp = "";
                //按行读取
                while ((tmp = br.readLine()) != null) {
                    // readLine strips line breaks, so lines are joined directly: an asset holding
                    // "a\nb" yields "ab".
                    text += tmp ;
                }
                is.close();
            }

        } catch (IOException e) {
            JsBridgeHelper.log(e.getMessage());
        }
        // After an IOException this returns whatever was read so far, which is empty if open
        // itself failed.
        return text;
    }



    public static void writeBase64ToFile(String content, File file) {

        try {
            if(!file.exists()){
                file.createNewFile();
            }

            // Malformed Base64 makes decode throw IllegalArgumentException, which the IOException
            // handler does not catch.
            byte[] bytes = Base64.decode(content, Base64.DEFAULT);

            // FileOutputStream truncates the file, so its old content is replaced rather than
            // appended to.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes);
                fos.flush();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips wrapper.length() characters from both ends of content.
     */
    public static String removeWrapper(String content, String wrapper) {
            int wl =  wrapper.length();
            // Example: content "[abc]" with wrapper "[" gives "abc"; the wrapper text itself is
            // never compared, and content shorter than twice the wrapper length makes substring
            // throw.
            content = content.substring(wl, content.length() - wl);
            return content;
    }
}
