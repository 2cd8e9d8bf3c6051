package unnamed;

import android.content.Context;

/**
 * 自定义事件处理者
 */
public interface CustomActionHandler {
    /**
     * custom is the notification's custom payload. The Umeng provider never passes it null or
     * empty.
     */
    void handleCustomAction(Context context, String custom);
}
