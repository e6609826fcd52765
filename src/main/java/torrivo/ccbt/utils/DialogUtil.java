/*
 * Builds two dialogs: a progress dialog with a loading message that the user cannot cancel, and a
 * dialog inflated from dialog_regist whose send-code button calls the given listener.
 */
package torrivo.ccbt.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import torrivo.ccbt.R;

public class DialogUtil {

    public static Dialog createCommonDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        // Back-press and outside taps cannot close it, so whoever shows it must dismiss it once
        // the work ends.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 注册/找回密码对话框, listener 处理获取验证码
     */
    public static Dialog createRegistDialog(Context context, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_regist);
        dialog.findViewById(R.id.bt_send_code).setOnClickListener(listener);
        return dialog;
    }
}
