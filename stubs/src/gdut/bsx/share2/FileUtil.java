/*
 * Stand-in for share2's FileUtil (gdut.bsx.share2, not served): a content uri for a file to share,
 * through the app's FileProvider (authority <package>.fileprovider).
 */
package gdut.bsx.share2;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {
    public static Uri getFileUri(Context context, String type, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
