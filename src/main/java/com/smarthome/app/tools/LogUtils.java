/*
 * Collects log lines in one growing text buffer, echoes each to logcat under the tag Syslog while
 * DEBUG is true, and sends a MSG_LOG_CONTENT_UPDATE message to the Handler bound through
 * bindHandler after every log or clear.
 */
package com.smarthome.app.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class LogUtils {

    /**
     * Static, so one switch controls logcat echo for all instances; the buffer fills either way.
     */
    public static boolean DEBUG = true;

    public static final int MSG_LOG_CONTENT_UPDATE = 0;

    private static LogUtils instance = null;

    private StringBuffer logContent = null;

    private Handler handler = null;

    public LogUtils() {
        logContent = new StringBuffer();
    }
    
    public void bindHandler(Handler h)
    {
        handler = h;
    }

    /**
     * Creates the shared instance on first call; the public constructor can still make others with
     * their own buffer and handler.
     */
    public static LogUtils getInstance() {
        if (instance == null)
            instance = new LogUtils();
        return instance;
    }

    public void clear() {
        if (logContent != null) {
            logContent = new StringBuffer();
        }
        notifyUpdate(MSG_LOG_CONTENT_UPDATE);
    }

    public synchronized LogUtils log(String str) {
        if (logContent != null) {
            logContent.append("\n >>  ");
            logContent.append(str);
            
            if( DEBUG )
            {
                Log.d("Syslog", ">>  " + str);
            }
            
            notifyUpdate(MSG_LOG_CONTENT_UPDATE);
        }

        return this;
    }
    
    /**
     * Returns the text so far and leaves the buffer as it is; only clear() empties it.
     */
    public String flush() 
    {
        return logContent.toString();
    }
    
    private void notifyUpdate(int message) 
    {
        if( handler != null )
        {
            Message msg = new Message();
            msg.what = message;
            handler.sendMessage(msg);
        }
    }
}
