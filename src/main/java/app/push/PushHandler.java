package app.push;

import android.content.Context;

import java.util.Map;

/**
 * 推播處理器基礎類別
 */
public abstract class PushHandler {

    /**
     * command is the push type each subclass switches on; data holds the payload fields.
     */
    public abstract void handle(Context context, String command, Map<String, String> data);

}
