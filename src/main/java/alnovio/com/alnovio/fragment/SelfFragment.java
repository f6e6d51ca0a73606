/*
 * Builds the "self" tab: a header that switches between login and register buttons and the
 * signed-in user's name, membership days and avatar, plus a menu of rows that open other screens.
 * onCreateView inflates the layout, caches each view and registers the fragment as their single
 * click listener. onResume then refreshes the header from UserManager each time the tab comes
 * back. onClick routes a tapped view by identity to a jump or action method, and some of these
 * require a login. The UMShareAPI instance obtained in onCreateView serves both the share dialog
 * and onActivityResult.
 */
package alnovio.com.alnovio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.socialize.UMShareAPI;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.activities.AboutActivity;
import alnovio.com.alnovio.activities.AvatarActivity;
import alnovio.com.alnovio.activities.FeedbackActivity;
import alnovio.com.alnovio.activities.HelpActivity;
import alnovio.com.alnovio.activities.LoginActivity;
import alnovio.com.alnovio.activities.ModifyPwActivity;
import alnovio.com.alnovio.activities.ProfileActivity;
import alnovio.com.alnovio.activities.RegisterActivity;
import alnovio.com.alnovio.activities.SettingsActivity;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.ISubFragment;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.views.CircleImageView;
import alnovio.com.alnovio.views.DialogView;
import alnovio.com.alnovio.views.SelfItem;

/**
 * Implements ISubFragment so the host can notify it of tab switches, and OnClickListener so one
 * onClick handles every tappable view.
 */
public class SelfFragment extends Fragment implements ISubFragment,View.OnClickListener {

    private View view_root = null;
    private RelativeLayout rl_unLoginView = null;
    private Button btn_register = null;
    private Button btn_login = null;
    private RelativeLayout rl_hasLoginView = null;
    private TextView tv_nickName = null;
    private TextView tv_deadline = null;
    private CircleImageView iv_avatar = null;
    private SelfItem si_profile = null;
    private SelfItem si_modifyPassword = null;
    private SelfItem si_sysSetting = null;
    private SelfItem si_help = null;
    private SelfItem si_shareFriend = null;
    private SelfItem si_feedBack = null;
    private SelfItem si_about = null;
    private TextView tv_400Phone = null;
    /**
     * Obtained for the host activity in onCreateView; share() and onActivityResult both rely on it
     * being set there.
     */
    private UMShareAPI mShareAPI;
    /**
     * Refreshed in each onResume; read by onResume's logged-in branch and sent to the avatar
     * screen.
     */
    private UserModel userModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mShareAPI  = UMShareAPI.get(getActivity());
        view_root = inflater.inflate(R.layout.activity_self,container,false);
        rl_unLoginView = (RelativeLayout)view_root.findViewById(R.id.self_group_unlogin);
        btn_login = (Button)view_root.findViewById(R.id.self_btn_login);
        btn_login.setOnClickListener(this);
        btn_register = (Button)view_root.findViewById(R.id.self_btn_register);
        btn_register.setOnClickListener(this);
        rl_hasLoginView = (RelativeLayout)view_root.findViewById(R.id.self_group_login);
        tv_nickName = (TextView)view_root.findViewById(R.id.self_nickname);
        tv_deadline = (TextView)view_root.findViewById(R.id.self_deadline);
        iv_avatar = (CircleImageView)view_root.findViewById(R.id.self_avatar);
        iv_avatar.setOnClickListener(this);
        si_profile = (SelfItem)view_root.findViewById(R.id.self_profile);
        si_profile.setOnClickListener(this);
        si_modifyPassword = (SelfItem)view_root.findViewById(R.id.self_modyfypassword);
        si_modifyPassword.setOnClickListener(this);
        si_sysSetting = (SelfItem)view_root.findViewById(R.id.self_syssettings);
        si_sysSetting.setOnClickListener(this);
        si_help = (SelfItem)view_root.findViewById(R.id.self_help);
        si_help.setOnClickListener(this);
        si_shareFriend = (SelfItem)view_root.findViewById(R.id.self_menu_share);
        si_shareFriend.setOnClickListener(this);
        si_about = (SelfItem)view_root.findViewById(R.id.self_menu_about);
        si_about.setOnClickListener(this);
        si_feedBack = (SelfItem)view_root.findViewById(R.id.self_menu_feedback);
        si_feedBack.setOnClickListener(this);
        tv_400Phone = (TextView)view_root.findViewById(R.id.self_phone);
        // phoneStr returns two font-coloured spans, a grey label and a blue number, so fromHtml
        // renders both in one TextView.
        tv_400Phone.setText(Html.fromHtml(phoneStr()));
        tv_400Phone.setOnClickListener(this);
        // With every view cached and wired here, onResume, which runs after this, only has to
        // toggle visibility and set text.
        return view_root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("app-onResume()", "SelfFragment");
        // Read before the login check; only the logged-in branch below reads its fields.
        userModel = UserManager.getInstance().getUser();
        // Runs on every resume, so coming back from the login, register or profile screens redraws
        // the header with the current state: logged in shows the user group and the profile and
        // password rows, logged out hides them and shows the login/register group.
        if(UserManager.getInstance().isLogin(getActivity())) {
            rl_hasLoginView.setVisibility(View.VISIBLE);
            rl_unLoginView.setVisibility(View.GONE);
            si_profile.setVisibility(View.VISIBLE);
            si_modifyPassword.setVisibility(View.VISIBLE);
            // Name fallback order is nick name, then name, then phone; e.g. an empty nick name
            // with a set name shows the name.
            if(!TextUtils.isEmpty(userModel.getNick_name())){
                tv_nickName.setText(userModel.getNick_name());
            }else if(!TextUtils.isEmpty(userModel.getName())){
                tv_nickName.setText(userModel.getName());
            }else{
                tv_nickName.setText(userModel.getPhone());
            }
            // e.g. a deadline of 30 yields "会员服务还有30天到期", a days-left message.
            tv_deadline.setText("会员服务还有"+userModel.getDeadline()+"天到期");
            String avatar = userModel.getAvatar();
            // Glide is given the application context, so the load is not bound to the activity; an
            // empty avatar leaves the image view as it was.
            if(!TextUtils.isEmpty(avatar)) {
                Glide.with(getActivity().getApplicationContext()).
                        load(avatar).crossFade().into(iv_avatar);
            }
        }else{
            rl_hasLoginView.setVisibility(View.GONE);
            rl_unLoginView.setVisibility(View.VISIBLE);
            si_profile.setVisibility(View.GONE);
            si_modifyPassword.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK whatever its request code, including the
        // result from jumpToModifyAvatar, so results from activities the SDK starts reach it.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    protected void showToast(String msg){
        Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
    }

    /**
     * Passes the current userModel as a serializable "user" extra and waits for a result; unlike
     * profile or password, it does not check login first.
     */
    protected void jumpToModifyAvatar(){
        Intent i = new Intent(getActivity(),AvatarActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("user", userModel);
        i.putExtras(b);
        startActivityForResult(i,4103);
    }

    /**
     * Settings, password, profile and feedback follow one pattern: open the screen when logged in,
     * otherwise show the err_need_login toast and stay here.
     */
    protected void jumpToSettings(){
        if(UserManager.getInstance().isLogin(getActivity())) {
            Intent i = new Intent(getActivity(), SettingsActivity.class);
            startActivity(i);
        }else{
            showToast(getString(R.string.err_need_login));
        }
    }

    protected void jumpToPassword(){
        if(UserManager.getInstance().isLogin(getActivity())) {
            Intent i = new Intent(getActivity(), ModifyPwActivity.class);
            startActivity(i);
        }else{
            showToast(getString(R.string.err_need_login));
        }
    }

    protected void jumpToHelp(){
        Intent i = new Intent(getActivity(),HelpActivity.class);
        startActivity(i);
    }

    protected void jumpToAbout(){
        Intent i = new Intent(getActivity(),AboutActivity.class);
        startActivity(i);
    }

    /**
     * Hands the share dialog the display width in pixels from getScreenWidth, this fragment's
     * handler and the shared UMShareAPI instance.
     */
    protected void share(){
       DialogView.initShareDialog(getActivity(),handler,getScreenWidth(),mShareAPI);
    }

    protected void jumpToProfile(){
        if(UserManager.getInstance().isLogin(getActivity())) {
            Intent i = new Intent(getActivity(), ProfileActivity.class);
            startActivity(i);
        }else{
            showToast(getString(R.string.err_need_login));
        }
    }

    protected void jumpToFeedback(){
        if(UserManager.getInstance().isLogin(getActivity())) {
            Intent i = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(i);
        }else{
            showToast(getString(R.string.err_need_login));
        }
    }

    protected void jumpToLoginPage(){
        Intent i = new Intent(getActivity(),LoginActivity.class);
        startActivity(i);
    }

    protected void jumpToRegisterPage(){
        Intent i = new Intent(getActivity(),RegisterActivity.class);
        startActivity(i);
    }

    private void openCallPhone(){
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission; without it the
        // dialer opens with the number instead.
        boolean canCall = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
        startActivity(intent);
    }
    @Override
    public void onSwitched() {

    }

    private String phoneStr(){
        return "<font color='#c7c7c7'> 客服电话: </font>" +
                "<font color='#19adf9'> 400-0000-000 </font>";
    }

    /**
     * Reads the default display size through WindowManager and keeps only the x value, the width
     * in pixels; it needs an attached activity, which holds since it is reached only from a click.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        // 获得宽度
        return outSize.x;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }};
    /**
     * Compares by reference against the cached fields, so a view routes here only if onCreateView
     * both stored it and set this listener; a click on any other view falls through with no
     * effect.
     */
    @Override
    public void onClick(View v) {
        if(v==btn_register){
            jumpToRegisterPage();
        }else if(v==btn_login){
            jumpToLoginPage();
        }else if(v == iv_avatar){
            jumpToModifyAvatar();
        }else if(v == si_profile){
            jumpToProfile();
        }else if(v == si_modifyPassword){
            jumpToPassword();
        }else if(v == si_sysSetting){
            jumpToSettings();
        }else if(v == si_help){
            jumpToHelp();
        }else if(v == si_shareFriend){
            share();
        }else if(v == si_feedBack){
            jumpToFeedback();
        }else if(v == si_about){
            jumpToAbout();
        }else if(v == tv_400Phone){
            openCallPhone();
        }
    }

    /**
     * Only logs after calling super; the header refresh happens in onResume, not here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("app-setUserVisibleHint", "selffragment");
    }
}
