package prilalio.common.util;

import android.content.Context;
import android.text.TextUtils;

import prilalio.common.util.io.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    // 读取 assets 中的文本文件
    public static String readAssetFile(Context context, String fileName) {
        // A null context or empty name returns null, the same result as a failed read.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(context.getResources()
                    .getAssets().open(fileName));
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings and each line gets "\n" back. So "a\r\nb" becomes
                // "a\nb\n", and the result always ends with a newline.
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success, failure and early return, so the asset stream is closed in every
            // case.
            IoUtils.closeQuietly(br, isr);
        }

        return null;
    }
}
