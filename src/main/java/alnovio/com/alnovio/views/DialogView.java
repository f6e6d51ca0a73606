/*
 * Builds and shows the app's pop-up dialogs: two delete confirmations, an invite picker, a share
 * picker, a free-trial notice, a meeting prompt, a group action menu, a version update notice and
 * a loading spinner. Each init method inflates a layout, sizes the window as a fraction of the
 * screen width the caller passes, wires the buttons and shows the dialog right away. Buttons
 * either report back by sending Handler messages with fixed what values, or act directly by
 * starting an activity, sharing through UMShareAPI via ShareUtils, or copying to the clipboard.
 * isShowVersionDialog and dismissLoading read the same static fields that the builders write.
 */
package alnovio.com.alnovio.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.activities.GroupActivity;
import alnovio.com.alnovio.activities.ShareSysContactsActivity;
import alnovio.com.alnovio.entry.model.MettingModel;
import alnovio.com.alnovio.entry.model.VersionModel;
import alnovio.com.alnovio.tool.ClipboardUtils;
import alnovio.com.alnovio.tool.ShareUtils;
import alnovio.com.alnovio.tool.StringUtils;

/**
 * Every builder stores its dialog in one static field and the click handlers read that field when
 * clicked. Calling a builder again replaces the reference without closing the earlier dialog, so
 * later dismiss calls reach only the newest one; loadingDialog alone closes an earlier spinner
 * first. The context must be an Activity: the share taps
 * cast it, and a dialog needs an activity window to show.
 */
public class DialogView {
    //邀请内容前缀
    private static final String MESSAGE_CONTENT_INVITE = "【入目】";
    //分享内容
    private static final String MESSAGE_CONTENT_SHARE = "【入目】亲，我正在使用入目云视频会议，可在 http://www.meeting.example 免费获取。免费使用15天，客服电话：400-000-0000。";
    //分享链接
    private static final String SHARE_URL = "http://www.meeting.example";

    /**
     * Each field holds the dialog most recently built by its matching method and stays null until
     * that method first runs; the listeners read these fields when tapped, not a local copy.
     */
    private static Dialog makesureDeleteDialog = null;
    private static Dialog makesureDeleteByPositionDialog = null;
    private static Dialog freetipDialog = null;
    private static Dialog invitedDialog = null;
    private static Dialog shareDialog = null;
    private static Dialog mettingTipDialog = null;
    private static Dialog groupControlDialog = null;
    private static Dialog versionDialog = null;
    /**
     * Left without an initializer, so it starts as null like the others, and dismissLoading relies
     * on that null check before the first spinner exists.
     */
    private static Dialog loadingDialog;

    /**
     * 创建确认删除对话框
     */
    public static void initMakesureDeleteDialog(final Context context, final Handler handler, final MettingModel metting, int screenWidth) {
        // The dialog is bound to the given context, so showing it needs that context's window to
        // still be alive.
        makesureDeleteDialog = new Dialog(context, R.style.DialogTheme);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_makesuredelete, null);
        makesureDeleteDialog.setContentView(contentView);
        Window dialogWindow = makesureDeleteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Window size is derived from screenWidth, not measured from the layout: a 1000 px screen
        // gives a 700 x 500 px dialog, and the cast drops any fraction.
        lp.width = (int) (screenWidth * 0.70);
        lp.height = (int) (screenWidth * 0.5);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        //初始化视图
        TextView btn_makesure = (TextView) contentView.findViewById(R.id.dialog_makesuredelete_makesure);
        TextView btn_cancle = (TextView) contentView.findViewById(R.id.dialog_makesuredelete_cancle);
        //确定按钮响应事件
        btn_makesure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message.obtain reuses a pooled Message; once sent it belongs to the handler's
                // queue and must not be touched here again.
                Message msg = Message.obtain();
                // The same what value, 4097, is used by initMakesureDeleteByPositionDialog, which
                // puts a position in arg1 instead; this builder carries the meeting model in obj
                // and leaves arg1 at 0.
                msg.what = 4097;
                msg.obj = metting;
                // The message is queued with a 200 ms delay, so the handler runs it after the
                // dismiss on the next line has already been called.
                handler.sendMessageDelayed(msg, 200);
                makesureDeleteDialog.dismiss();
            }
        });
        //取消按钮响应事件
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makesureDeleteDialog.dismiss();
            }
        });
        // An outside tap closes the dialog the same way as the cancel button: no message is sent,
        // so the handler hears nothing.
        makesureDeleteDialog.setCanceledOnTouchOutside(true);
        makesureDeleteDialog.show();
    }

    /**
     * 创建确认删除对话框
     */
    public static void initMakesureDeleteByPositionDialog(final Context context, final Handler handler, final int position, int screenWidth, String tipMsg) {
        // Uses the same layout and sizing as initMakesureDeleteDialog; it differs by taking a list
        // position and an optional prompt text.
        makesureDeleteByPositionDialog = new Dialog(context, R.style.DialogTheme);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_makesuredelete, null);
        makesureDeleteByPositionDialog.setContentView(contentView);
        Window dialogWindow = makesureDeleteByPositionDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (screenWidth * 0.70);
        lp.height = (int) (screenWidth * 0.5);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        //初始化视图
        TextView tv_tip = (TextView) contentView.findViewById(R.id.dialog_makesuredelete_tipmsg);
        // When tipMsg is null or empty the layout's own prompt text is kept; any other string
        // replaces it.
        if (!TextUtils.isEmpty(tipMsg)) {
            tv_tip.setText(tipMsg);
        }
        TextView btn_makesure = (TextView) contentView.findViewById(R.id.dialog_makesuredelete_makesure);
        TextView btn_cancle = (TextView) contentView.findViewById(R.id.dialog_makesuredelete_cancle);
        //确定按钮响应事件
        btn_makesure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                // Sent with obj left null, so a handler that serves both delete dialogs can tell
                // them apart by whether obj or arg1 was set.
                msg.what = 4097;
                msg.arg1 = position;
                handler.sendMessageDelayed(msg, 200);
                makesureDeleteByPositionDialog.dismiss();
            }
        });
        //取消按钮响应事件
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makesureDeleteByPositionDialog.dismiss();
            }
        });
        makesureDeleteByPositionDialog.setCanceledOnTouchOutside(true);
        makesureDeleteByPositionDialog.show();
    }

    /**
     * 邀请对话框
     */
    public static void initInteviedDialog(final Context context, Handler handler, final int screenWidth, final MettingModel metting, final UMShareAPI mShareAPI) {
        // Only the width is set for this dialog, at 80 percent of the screen width; the height is
        // left as the window's attributes already had it.
        invitedDialog = new Dialog(context, R.style.DialogTheme);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_invited_metting, null);
        invitedDialog.setContentView(contentView);
        Window dialogWindow = invitedDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = (int) (screenWidth * 0.80);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        //初始化视图
        TextView btn_cancle = (TextView) contentView.findViewById(R.id.dialog_invited_metting_cancle);
        //邀请对话框按钮响应事件
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitedDialog.dismiss();
            }
        });
        LinearLayout wxLayout = (LinearLayout) contentView.findViewById(R.id.dialog_invited_metting_wx);
        LinearLayout qqLayout = (LinearLayout) contentView.findViewById(R.id.dialog_invited_metting_qq);
        LinearLayout msgLayout = (LinearLayout) contentView.findViewById(R.id.dialog_invited_metting_msg);
        LinearLayout copyLayout = (LinearLayout) contentView.findViewById(R.id.dialog_invited_metting_copy);
        LinearLayout groupLayout = (LinearLayout) contentView.findViewById(R.id.dialog_invited_metting_group);
        LinearLayout emailLayout = (LinearLayout) contentView.findViewById(R.id.dialog_invited_metting_email);
        // Every invite option builds its text the same way: the prefix constant followed by the
        // string StringUtils.makeJoinUrl returns for the meeting id, with that string also passed
        // on its own as the link where a link is taken.
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitedDialog.dismiss();
                // The dialog is dismissed before the share starts, so the pop-up is already
                // closing when the share screen opens.
                ShareUtils shareUtils = new ShareUtils(mShareAPI, SHARE_MEDIA.WEIXIN, MESSAGE_CONTENT_INVITE + StringUtils.makeJoinUrl(metting.getId()), StringUtils.makeJoinUrl(metting.getId()));
                // The share call needs an Activity, which is why the context is cast here; a plain
                // Context would throw ClassCastException on tap.
                shareUtils.share((Activity) context);
            }
        });
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitedDialog.dismiss();
                ShareUtils shareUtils = new ShareUtils(mShareAPI, SHARE_MEDIA.QQ, MESSAGE_CONTENT_INVITE + StringUtils.makeJoinUrl(metting.getId()), StringUtils.makeJoinUrl(metting.getId()));
                shareUtils.share((Activity) context);
            }
        });
        // Hands the invite text to ShareSysContactsActivity as the "link" extra, with "type" set
        // to "1" so that activity can tell it apart from the plain share picker, which passes "2".
        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitedDialog.dismiss();
                Intent intent = new Intent(context, ShareSysContactsActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("link", MESSAGE_CONTENT_INVITE + StringUtils.makeJoinUrl(metting.getId()));
                context.startActivity(intent);
            }
        });
        // Copies the invite text, confirms with a short toast, then closes the dialog; no Handler
        // message is sent.
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.clipCopy(MESSAGE_CONTENT_INVITE + StringUtils.makeJoinUrl(metting.getId()), context);
                toastTip(context, "复制成功");
                invitedDialog.dismiss();
            }
        });
        // Starts GroupActivity with flag 8193 and the invite text under the keys that activity
        // reads, then closes this dialog.
        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupActivity.class);
                intent.putExtra("group_entry_flag_key", 8193);
                intent.putExtra("group_entry_content_key", MESSAGE_CONTENT_INVITE + StringUtils.makeJoinUrl(metting.getId()));
                context.startActivity(intent);
                invitedDialog.dismiss();
            }
        });
        // Unlike the other options, this one never dismisses the invite dialog, so it is still
        // showing when the user returns from the mail chooser.
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用系统发送邮件
                Intent email = new Intent(android.content.Intent.ACTION_SEND);
                //设置邮件格式
                email.setType("plain/text");
                //设置邮件默认地址
                String[] emailReciver = new String[0];
                // An empty recipient array leaves the address field blank for the user to fill in
                // the mail app.
                email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
                //设置邮件默认标题
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, "【入目】邀请");
                //设置要默认发送的内容
                email.putExtra(android.content.Intent.EXTRA_TEXT, MESSAGE_CONTENT_INVITE + StringUtils.makeJoinUrl(metting.getId()));
                //调用系统发送邮件
                context.startActivity(Intent.createChooser(email, "请选择"));
            }
        });
        // No Handler message is sent by any invite option; the handler parameter is not used in
        // this method.
        invitedDialog.setCanceledOnTouchOutside(true);
        invitedDialog.show();
    }

    /**
     * 创建免费使用对话框
     */
    public static void initFreetipDialog(final Context context, final Handler handler, int screenWidth, int deadline) {
        // Shows the free-trial notice with the number of days passed in as deadline.
        freetipDialog = new Dialog(context, R.style.DialogTheme);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_freetip, null);
        freetipDialog.setContentView(contentView);
        Window dialogWindow = freetipDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (screenWidth * 0.8);
        lp.height = (int) (screenWidth * 0.5);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        //初始化视图
        TextView tv_message = (TextView) contentView.findViewById(R.id.dialog_freetip_message);
        // The message is the register_tip1 string, then deadline as a decimal number, then
        // register_tip2; a deadline of 15 puts "15" between the two resource strings.
        tv_message.setText(context.getResources().getString(R.string.register_tip1) + deadline + context.getResources().getString(R.string.register_tip2));
        TextView btn_makesure = (TextView) contentView.findViewById(R.id.dialog_freetip_makesure);
        //确定按钮响应事件
        btn_makesure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only way this dialog reports back: what 4098, delayed 200 ms, with no
                // arguments.
                handler.sendEmptyMessageDelayed(4098, 200);
                freetipDialog.dismiss();
            }
        });
        // setCancelable(false) runs after setCanceledOnTouchOutside(true) and turns cancelling off
        // again, so neither the back key nor an outside tap closes the dialog and the confirm
        // button is the only way out.
        freetipDialog.setCanceledOnTouchOutside(true);
        freetipDialog.setCancelable(false);
        freetipDialog.show();
    }

    /**
     * Short-length toast used for feedback after a copy to the clipboard.
     */
    private static void toastTip(Context context, String tips) {
        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * 分享对话框
     */
    public static void initShareDialog(final Context context, Handler handler, final int screenWidth, final UMShareAPI mShareAPI) {
        // Same structure as the invite dialog, but every option shares the fixed
        // MESSAGE_CONTENT_SHARE text and SHARE_URL link instead of a meeting-specific join link,
        // and the handler parameter is unused.
        shareDialog = new Dialog(context, R.style.DialogTheme);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        shareDialog.setContentView(contentView);
        Window dialogWindow = shareDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (screenWidth * 0.80);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        //初始化视图
        TextView btn_cancle = (TextView) contentView.findViewById(R.id.dialog_share_cancle);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        LinearLayout wxLayout = (LinearLayout) contentView.findViewById(R.id.dialog_share_wx);
        LinearLayout wxCircleLayout = (LinearLayout) contentView.findViewById(R.id.dialog_share_wxcircle);
        LinearLayout qqLayout = (LinearLayout) contentView.findViewById(R.id.dialog_share_qq);
        LinearLayout msgLayout = (LinearLayout) contentView.findViewById(R.id.dialog_share_msg);
        LinearLayout emailLayout = (LinearLayout) contentView.findViewById(R.id.dialog_share_email);
        LinearLayout sinaLayout = (LinearLayout) contentView.findViewById(R.id.dialog_share_sina);
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                // Each network option differs only in the SHARE_MEDIA constant; text and link are
                // the same class constants for all of them.
                ShareUtils shareUtils = new ShareUtils(mShareAPI, SHARE_MEDIA.WEIXIN, MESSAGE_CONTENT_SHARE, SHARE_URL);
                shareUtils.share((Activity) context);
            }
        });
        // The WEIXIN_CIRCLE target shares to the timeline rather than to a chat, using the same
        // text and link as the option above.
        wxCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                ShareUtils shareUtils = new ShareUtils(mShareAPI, SHARE_MEDIA.WEIXIN_CIRCLE, MESSAGE_CONTENT_SHARE, SHARE_URL);
                shareUtils.share((Activity) context);
            }
        });
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                ShareUtils shareUtils = new ShareUtils(mShareAPI, SHARE_MEDIA.QQ, MESSAGE_CONTENT_SHARE, SHARE_URL);
                shareUtils.share((Activity) context);
            }
        });
        // Passes only "type" set to "2", with no "link" extra, unlike the invite dialog's message
        // option.
        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                Intent intent = new Intent(context, ShareSysContactsActivity.class);
                intent.putExtra("type", "2");
                context.startActivity(intent);
            }
        });
        // Here the dialog is dismissed before the chooser starts, unlike the email option of the
        // invite dialog.
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                //调用系统发送邮件
                Intent email = new Intent(android.content.Intent.ACTION_SEND);
                //设置邮件格式
                email.setType("plain/text");
                //设置邮件默认地址
                String[] emailReciver = new String[0];
                email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
                //设置邮件默认标题
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, "【入目】分享");
                //设置要默认发送的内容
                email.putExtra(android.content.Intent.EXTRA_TEXT, MESSAGE_CONTENT_SHARE);
                //调用系统发送邮件
                context.startActivity(Intent.createChooser(email, "请选择"));
            }
        });
        // SINA uses the same ShareUtils call as the other networks; the cast to Activity applies
        // here too.
        sinaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                ShareUtils shareUtils = new ShareUtils(mShareAPI, SHARE_MEDIA.SINA, MESSAGE_CONTENT_SHARE, SHARE_URL);
                shareUtils.share((Activity) context);
            }
        });
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    /**
     * 创建会议提示对话框
     */
    public static void initMettingTipDialog(Context context, final Handler handler, int screenWidth) {
        // A two-button prompt whose buttons differ only in the what value sent: 4100 for cancel
        // and 4099 for confirm, both sent at once with no delay.
        mettingTipDialog = new Dialog(context, R.style.DialogTheme);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mettingtip, null);
        mettingTipDialog.setContentView(contentView);
        Window dialogWindow = mettingTipDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (screenWidth * 0.70);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        //初始化视图
        TextView btn_cancle = (TextView) contentView.findViewById(R.id.dialog_mettingtip_cancle);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mettingTipDialog.dismiss();
                // Sent after dismiss, so the handler runs with the dialog already closing; an
                // outside tap closes it without sending either value.
                handler.sendEmptyMessage(4100);
            }
        });
        TextView btn_makesure = (TextView) contentView.findViewById(R.id.dialog_mettingtip_makesure);
        btn_makesure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mettingTipDialog.dismiss();
                // Unlike the delete dialogs, there is no 200 ms delay here, so the handler's work
                // is queued right away.
                handler.sendEmptyMessage(4099);
            }
        });
        // Tapping outside cancels the dialog without any message, so the caller sees neither 4099
        // nor 4100 in that case.
        mettingTipDialog.setCanceledOnTouchOutside(true);
        mettingTipDialog.show();
    }

    /**
     * 创建群控制对话框
     */
    public static void initGroupControlDialog(Context context, final Handler handler, int screenWidth, final int position, boolean isShowDelete) {
        // An action menu for one group row: position is echoed back in arg1 by the details and
        // delete buttons so the handler knows which row was chosen.
        groupControlDialog = new Dialog(context, R.style.DialogTheme);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_group_control, null);
        groupControlDialog.setContentView(contentView);
        Window dialogWindow = groupControlDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (screenWidth * 0.70);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        //初始化视图
        //群记录
        TextView btn_details = (TextView) contentView.findViewById(R.id.dialog_group_details);
        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details sends what 4104 with the position in arg1, then closes the menu.
                Message message = Message.obtain();
                message.arg1 = position;
                message.what = 4104;
                handler.sendMessage(message);
                groupControlDialog.dismiss();
            }
        });
        //删除、解散该群
        TextView btn_delete = (TextView) contentView.findViewById(R.id.dialog_group_delete);
        // Delete sends what 4105 with the position in arg1; it is wired even when hidden below,
        // but a GONE view takes no taps and no space.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.arg1 = position;
                message.what = 4105;
                handler.sendMessage(message);
                groupControlDialog.dismiss();
            }
        });
        //是否显示删除、解散该群
        if (isShowDelete) {
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_delete.setVisibility(View.GONE);
        }
        //取消、返回按钮
        TextView btn_cancle = (TextView) contentView.findViewById(R.id.dialog_group_cancle);
        // Cancel sends what 4106 with no position, so the handler gets a signal on cancel here,
        // unlike an outside tap, which sends nothing.
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(4106);
                groupControlDialog.dismiss();
            }
        });
        groupControlDialog.setCanceledOnTouchOutside(true);
        groupControlDialog.show();
    }

    /**
     * 创建更新版本对话框
     */
    public static void initVersionDialog(final Context context, final Handler handler, int screenWidth, final VersionModel model) {
        // The update dialog's behaviour depends on model.getIsforce(): a value of 0 makes it
        // non-cancellable with no cancel button, any other value allows closing.
        versionDialog = new Dialog(context, R.style.DialogTheme);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        versionDialog.setContentView(contentView);
        Window dialogWindow = versionDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (screenWidth * 0.70);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        //初始化视图
        TextView tv_versionCode = (TextView) contentView.findViewById(R.id.dialog_version_code);
        TextView tv_content = (TextView) contentView.findViewById(R.id.dialog_version_content);
        TextView tv_update = (TextView) contentView.findViewById(R.id.dialog_version_update);
        TextView tv_cancle = (TextView) contentView.findViewById(R.id.dialog_version_cancle);
        ImageView iv_line = (ImageView) contentView.findViewById(R.id.dialog_version_line);
        // Shows "版本号: V" followed by the version number from the model, plus its description text
        // as given.
        tv_versionCode.setText("版本号: V" + model.getVersionNo());
        tv_content.setText(model.getVersionDesc());
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download URL with ACTION_VIEW, leaving it to whatever app handles that
                // link, usually a browser.
                Uri uri = Uri.parse(model.getDownloadUrl());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(it);
                // With isforce 0 the dialog is left showing after the link opens, so it is still
                // there when the user returns; with any other value it closes.
                if (model.getIsforce() != 0) {
                    versionDialog.dismiss();
                }
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionDialog.dismiss();
            }
        });
        // Hiding both the cancel button and the divider line keeps a single full-width update
        // button; turning off both cancel flags means back and outside taps do nothing.
        if (model.getIsforce() == 0) {//不可取消
            tv_cancle.setVisibility(View.GONE);
            iv_line.setVisibility(View.GONE);
            versionDialog.setCanceledOnTouchOutside(false);
            versionDialog.setCancelable(false);
        } else {
            tv_cancle.setVisibility(View.VISIBLE);
            iv_line.setVisibility(View.VISIBLE);
            versionDialog.setCanceledOnTouchOutside(true);
            versionDialog.setCancelable(true);
        }
        versionDialog.show();
    }

    /**
     * 更新版本dialog开启/关闭状态
     */
    public static boolean isShowVersionDialog() {
        // False both before the first initVersionDialog call, when the field is still null, and
        // after that dialog has been dismissed.
        return versionDialog != null && versionDialog.isShowing();
    }

    /**
     * 加载进度框
     */
    public static void loadingDialog(Context context, int screenWidth) {
        // A spinner still open is closed first, so dismissLoading always reaches the one shown.
        dismissLoading();
        // Sized as a square of 30 percent of the screen width: 1000 px gives 300 x 300 px.
        loadingDialog = new Dialog(context, R.style.DialogTheme);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_loading, null);
        loadingDialog.setContentView(contentView);
        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The spinner has no buttons and both cancel flags are off, so it stays until
        // dismissLoading is called.
        lp.width = (int) (screenWidth * 0.30);
        lp.height = (int) (screenWidth * 0.30);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * 关闭进度框
     */
    public static void dismissLoading() {
        // A no-op before the first loadingDialog call. Only one spinner is open at a time.
        if (loadingDialog != null) {
            // Dismissing a dialog that is already closed is harmless, so repeated calls are fine;
            // the field keeps its reference after closing.
            loadingDialog.dismiss();
        }
    }
}
