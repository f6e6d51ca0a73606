/*
 * Shows a user's avatar and, when that user is the signed-in one, lets them replace it. The first
 * press of the top-right button opens a panel offering the gallery or the camera. Either source
 * image goes through an external crop activity, whose returned bitmap is shown and kept. A second
 * press then encodes that bitmap as Base64 PNG and uploads it. The network callbacks post messages
 * to the base class handler, and uiHandler updates the cached signed-in user, saves it locally and
 * closes the screen; m_isCroped decides which action the top-right button performs.
 */
package alnovio.com.alnovio.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.druid.util.Base64;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.IUserRequest;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

public class AvatarActivity extends BaseActivity {
    private ImageView m_imgAvatar = null;
    private RelativeLayout m_panel = null;
    private Button m_btnPhoto = null;
    private Button m_btnCamera = null;
    private Button m_btnCancel = null;
    private RelativeLayout m_mask = null;
    private String m_avatarUrl = "";

    private IUserRequest iUserRequest;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell
     * gallery pick, camera capture and crop results apart.
     */
    private final int PICK_FROM_FILE = 1;
    private final int PICK_FROM_CAMERA = 2;
    private final int PICK_FROM_CLIP = 3;

    /**
     * Source image handed to the crop step: set to a file path before a camera capture, or to the
     * picked content URI after a gallery choice.
     */
    private Uri m_imgUri;

    /**
     * Cropped bitmap taken from the crop result; doSubmit encodes it, or shows an error while it
     * is still null.
     */
    private Bitmap m_bitmap = null;

    private UserModel m_user;
    /**
     * Set once a crop result arrives; from then on the top-right button submits instead of
     * reopening the picker panel.
     */
    private boolean m_isCroped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);

        iUserRequest = new RequestUtils();

        initTopPanel();
        updateTitle(getString(R.string.avatar_title));

        m_panel = (RelativeLayout)findViewById(R.id.avatar_panel_operator);
        m_imgAvatar = (ImageView)findViewById(R.id.avatar_image);

        m_btnCancel = (Button)findViewById(R.id.avatar_btn_cancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });
        m_btnCamera = (Button)findViewById(R.id.avatar_btn_camera);
        m_btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        m_btnPhoto = (Button)findViewById(R.id.avatar_btn_photo);
        m_btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto();
            }
        });
        m_mask = (RelativeLayout)findViewById(R.id.avatar_mask);

        // The displayed user arrives as the serializable "user" extra; the top-right button only
        // gets a label when that user's id matches the signed-in user, otherwise it is left blank.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            m_user = (UserModel) bundle.getSerializable("user");
            if(m_user != null) {
                if(m_user.getUserId().equals(UserManager.getInstance().getUser().getUserId())) {
                    updateTopRightTitle("...");
                } else {
                    updateTopRightTitle("");
                }
                String avatar = m_user.getAvatar();
                if(avatar != null && !avatar.isEmpty()) {
                    // Glide loads the remote avatar asynchronously with a cross-fade; a null or
                    // empty avatar leaves the layout's default image.
                    Glide.with(getApplicationContext()).load(avatar).crossFade().into(m_imgAvatar);
                }
            }
        }
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    @Override
    protected void onTopRightBtnClickHandler() {
        // Only the owner can change the avatar: the first press opens the source panel, and once a
        // crop has been returned the press uploads it.
        if(m_user.getUserId().equals(UserManager.getInstance().getUser().getUserId())) {
            if(m_isCroped) {
                doSubmit();
            } else {
                showPanel();
            }
        }
    }

    /**
     * The mask is this screen's own overlay, separate from the dialog shown by loading(); the
     * failure and success branches in uiHandler clear both together.
     */
    private void startLoading() {
        m_mask.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        m_mask.setVisibility(View.INVISIBLE);
    }

    private void showPanel() {
        m_panel.setVisibility(View.VISIBLE);
    }

    private void hidePanel() {
        m_panel.setVisibility(View.INVISIBLE);
    }

    private void openPhoto() {
        hidePanel();

        // ACTION_PICK over external images lets the user choose an existing picture; its URI comes
        // back in onActivityResult under PICK_FROM_FILE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_FROM_FILE);
    }

    private void openCamera() {
        hidePanel();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to this timestamped file, so the crop step reads it from
        // m_imgUri instead of from the result intent; the millisecond timestamp gives each capture
        // its own name.
        m_imgUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "avatar_" + String.valueOf(System.currentTimeMillis()) + ".png"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored and change nothing. Gallery picks carry their
        // URI in the intent, while camera captures rely on the m_imgUri set in openCamera.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_FILE:
                    m_imgUri = data.getData();
                    doCrop();
                    break;
                case PICK_FROM_CAMERA:
                    doCrop();
                    break;
                case PICK_FROM_CLIP:
                    if(data != null) {
                        setCropImg(data);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void doCrop() {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setType("image/*");

            // Activities that answer the crop action are looked up first; when there are none a
            // toast reports it and no crop starts.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

            if(list.size() == 0) {
                Toast.makeText(this, "can't find crop app", Toast.LENGTH_SHORT).show();
            } else {
                intent.setData(m_imgUri);
                // Asks for a square 300x300 result, scaled to fit and returned as a bitmap in the
                // result extras under "data"; setCropImg reads it from there.
                intent.putExtra("outputX", 300);
                intent.putExtra("outputY", 300);

                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);

                intent.putExtra("scale", true);

                intent.putExtra("return-data", true);

                // The first matching activity is targeted explicitly, so no chooser appears when
                // several crop handlers exist.
                ResolveInfo res = list.get(0);

                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(intent, PICK_FROM_CLIP);
            }
        } catch (Exception e) {
            // Any failure while building or launching the crop intent ends in this toast, leaving
            // the current avatar and state unchanged.
            Toast.makeText(this, "can't crop image", Toast.LENGTH_SHORT).show();
        }
    }

    private void setCropImg(Intent picdata) {
        // The flag and the save label are set before the extras are checked, so a crop result
        // without data still switches the button to submit, where doSubmit reports the missing
        // bitmap.
        m_isCroped = true;
        updateTopRightTitle(getString(R.string.avatar_save));

        Bundle bundle = picdata.getExtras();

        if(bundle != null) {
            Bitmap bitmap = bundle.getParcelable("data");
            m_imgAvatar.setImageBitmap(bitmap);

            m_bitmap = bitmap;
        }
    }

    private void doSubmit() {
        startLoading();

        if(m_bitmap == null) {
            stopLoading();

            showToast(getString(R.string.err_upload_avatar));
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality argument; the bytes are Base64-encoded and
            // sent with the "png" format label.
            m_bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            String imgString = Base64.byteArrayToBase64(bytes);

            // Both the mask and the progress dialog are now showing; each result branch in
            // uiHandler clears both.
            loading();
            // The upload always uses the signed-in user's id. The callbacks only post messages, so
            // all view changes happen in uiHandler on the handler's thread.
            iUserRequest.modifyUserAvatar(UserManager.getInstance().getUser().getUserId(), imgString, "png", new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp httpResp) {
                    Message msg = Message.obtain();
                    msg.obj    = httpResp;
                    // upload succeeded
                    msg.what   = 589859;
                    uiHandler.sendMessage(msg);
                }

                @Override
                public void doFailedResult(String tag, Exception e) {
                    // upload failed
                    uiHandler.sendEmptyMessage(36900);
                }
            });
        }
    }

    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);
        // On failure both loaders are cleared and the screen stays open so the user can press save
        // again.
        if (msg.what == 36900){
            stopLoading();
            dismissLoading();
            showToast(getString(R.string.err_upload_avatar));
        }
        if (msg.what == 589859){
            HttpResp httpResp = (HttpResp)msg.obj;
            // A reply with a non-empty avatar updates the cached user and its saved copy; any
            // other non-null reply still closes the screen without changing them.
            if (httpResp != null){
                UserModel userModel = httpResp.parseData(UserModel.class);
                if (userModel != null && !TextUtils.isEmpty(userModel.getAvatar())){
                    UserManager.getInstance().getUser().setAvatar(userModel.getAvatar());
                    UserManager.getInstance().saveLocalUserInfo(this,UserManager.getInstance().getUser());
                }
                stopLoading();
                dismissLoading();
                finish();
            }
        }
    }
}
