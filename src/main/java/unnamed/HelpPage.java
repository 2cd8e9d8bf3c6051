package unnamed;

import android.content.Context;

import com.solnono.android.R;
import com.solnono.android.net.URLChooser;
import com.solnono.android.widget.WebViewActivity;

/**
 * The site's help page, shown in the app's web screen.
 */
public class HelpPage {

    /**
     * Appends /education/help to the web base URL from URLChooser and opens it in the web screen
     * under the localized help title.
     */
    public static void open(Context context) {
        WebViewActivity.launch(context, URLChooser.getWebUrl() + "/education/help", context.getString(R.string.help_title));
    }
}
