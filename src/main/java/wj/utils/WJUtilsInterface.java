/*
 * The calls WJUtils makes on its host: getActivity supplies the Context for system services,
 * sounds and views, and onBeforeHandleMessage receives every message the game sends through
 * sendMessage. getLayout gives the layout that holds the splash, as the tests read it.
 */
package wj.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.widget.RelativeLayout;

/** What WJUtils asks of the activity that hosts it (BaseActivity). */
public interface WJUtilsInterface {
    Activity getActivity();

    RelativeLayout getLayout();

    boolean onShowARCameraDialog(Uri uri, String arg);

    boolean onBeforeShowARDialogPrompt(String arg);

    boolean onARCameraComplete(String filePath);

    void iapSuccess(String pid);

    void moregameDialogOpened();

    void moregameAppClicked(String id);

    boolean onBeforeHandleMessage(Message msg);

    String onBeforeHandleRetStringMessage(int what, String param);

    boolean isUnity();

    void unityCallback(int what, String param, int retFlag);
}
