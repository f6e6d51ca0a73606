/*
 * Keeps the app's signed-in user as one shared instance, storing its fields in the user
 * SharedPreferences and reloading them on demand. isLogin fills the cached userModel from storage
 * on first use, and loginRongyun relies on that cache to connect to RongIM and then publish the
 * user's name and avatar. autoLogin chains a storage read, the RongIM connection and a JPush
 * alias. logout clears the stored preferences, the RongIM session and the cache, so the next
 * isLogin reads empty storage.
 */
package alnovio.com.alnovio.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import alnovio.com.alnovio.app.EApplication;
import alnovio.com.alnovio.entry.model.UserModel;

public class UserManager {
	
	/**
	 * Callback that autoLogin invokes on both paths, whether or not a stored user exists.
	 */
	public interface IUserManagerLoginHandler {
		public void onLoginComplete(UserModel userModel);
	}
	
	/**
	 * Created eagerly; all state lives in its fields, and every method synchronizes on it.
	 */
	private static final UserManager instance = new UserManager();
	public static UserManager getInstance() {
		return instance;
	}
	
	/**
	 * 自动登录：读取本地保存的用户信息，连接融云并设置推送别名
	 */
	public synchronized void autoLogin(Context ctx, IUserManagerLoginHandler loginHandler) {
		// The stored user is read here without touching the cache; loginRongyun fills the cache
		// through isLogin.
		UserModel user = readLocalUserInfo(ctx);
		if ( null != user) {
			loginRongyun(ctx);
			// The JPush alias is set only when the stored server token is non-empty.
			if ( !TextUtils.isEmpty(user.getToken()) ) {
				JPushInterface.setAliasAndTags(ctx, user.getToken(),null);
			}
			loginHandler.onLoginComplete(null);
		} else {
			loginHandler.onLoginComplete(null);
		}
	}
	
	/**
	 * A null value means either not yet loaded or logged out, so isLogin re-reads storage on each
	 * call until a stored id exists.
	 */
	private UserModel userModel = null;
	public synchronized boolean isLogin(Context ctx) {
		if ( userModel == null ) {
			userModel = readLocalUserInfo(ctx);
		}		
		// A user installed through setUser with an empty id still counts as logged out.
		return userModel != null && !TextUtils.isEmpty(userModel.getUserId());
	}
	
	public synchronized void setUser(UserModel user) {
		this.userModel = user;
	}
	
	public synchronized void loginRongyun(final Context context) {
		// When no user is logged in, nothing is connected and no callback fires.
		if ( isLogin(context) ) {
			// The callbacks read the user taken when connect is called, so a logout before they
			// fire does not clear it under them.
			final UserModel userModel = this.userModel;
			RongIM.connect(userModel.getRy_token(), new RongIMClient.ConnectCallback() {
				
				@Override
				public void onTokenIncorrect() {
					Log.d("err", "融云token错误");
				}
				
				@Override
				public void onSuccess(String userId) {
					Log.d("err", "融云连接成功");
					String name;
					// The display name falls back to the phone number when the nickname is empty.
					if(!TextUtils.isEmpty(userModel.getNick_name())) {
						name = userModel.getNick_name();
					} else {
						name = userModel.getPhone();
					}
					String avatar;
					if (!TextUtils.isEmpty(userModel.getAvatar())) {
						avatar = userModel.getAvatar();
					} else {
						// An empty string keeps Uri.parse from receiving null.
						avatar = "";
					}
					UserInfo info = new UserInfo(userModel.getUserId(),name, Uri.parse(avatar));
					RongIM.getInstance().setCurrentUserInfo(info);
					RongIM.getInstance().setMessageAttachedUserInfo(true);
				}
				
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("err", "融云连接错误");
				}
			});
		}
	}
	
	public synchronized void setPassword(String password) {
		// This needs a loaded user; with userModel null it throws NullPointerException.
		userModel.setPassword(password);
	}
	public synchronized UserModel getUser() {		
		return this.userModel;
	}
	
	public synchronized String getWechatName() {
		return "";
	}
	
	public synchronized String getWeiboName() {
		return "";
	}
	
	public synchronized String getQQName() {
		return "";
	}
	
	/**
	 * The same nickname-then-phone fallback is used as in the RongIM onSuccess callback.
	 */
	public synchronized String getMettingDisplayName() {
		if (userModel != null) {
			if(!TextUtils.isEmpty(userModel.getNick_name())) {
				return userModel.getNick_name();
			} else {
				return userModel.getPhone();
			}
		} else {
			// Without a user the guest name is shown.
			return "Guest";
		}
	}
	
	public synchronized void logout(Context context) {
		SharedPreferences spf = EApplication.getUserPreference();
		SharedPreferences.Editor sedit = spf.edit();
		// This clears every key in the user preferences, not only the keys that saveLocalUserInfo
		// writes.
		sedit.clear();
		sedit.commit();
		RongIM.getInstance().logout();
		// Resetting the cache makes isLogin re-read the now-empty storage and return false.
		userModel = null;
	}
	
	public synchronized void saveLocalUserInfo(Context context, UserModel user) {
		SharedPreferences spf = EApplication.getUserPreference();
		SharedPreferences.Editor sedit = spf.edit();
		// Empty fields are skipped, so earlier stored values survive. For example, saving a user
		// without an avatar keeps the previous "user_avatar".
		if (!TextUtils.isEmpty(user.getUserId())) {
			sedit.putString("user_id", user.getUserId());
		}
		if (!TextUtils.isEmpty(user.getPhone())) {
			sedit.putString("user_phone", user.getPhone());
		}
		if (!TextUtils.isEmpty(user.getName())) {
			sedit.putString("user_name", user.getName());
		}
		if (!TextUtils.isEmpty(user.getNick_name())) {
			sedit.putString("user_nickname", user.getNick_name());
		}
		if (!TextUtils.isEmpty(user.getAvatar())) {
			sedit.putString("user_avatar", user.getAvatar());
		}
		if (!TextUtils.isEmpty(user.getE_mail())) {
			sedit.putString("user_email", user.getE_mail());
		}
		if (!TextUtils.isEmpty(user.getRy_token())) {
			sedit.putString("user_ry_token", user.getRy_token());
		}
		if (!TextUtils.isEmpty(user.getToken())) {
			sedit.putString("user_token", user.getToken());
		}
		// The deadline is written unconditionally, since an int has no empty state.
		sedit.putInt("user_deadline", user.getDeadline());
		// commit writes synchronously before the method returns.
		sedit.commit();
	}
	
	public synchronized UserModel readLocalUserInfo(Context context) {
		SharedPreferences spf = EApplication.getUserPreference();
		UserModel user = null;
		String id = spf.getString("user_id",null);
		// Without a stored id this returns null, even if other keys remain; a missing deadline
		// reads as 0.
		if ( !TextUtils.isEmpty(id) ) {
			user = new UserModel();
			user.setUserId(id);
			user.setPhone(spf.getString("user_phone",null));
			user.setName(spf.getString("user_name",null));
			user.setNick_name(spf.getString("user_nickname",null));
			user.setAvatar(spf.getString("user_avatar",null));
			user.setE_mail(spf.getString("user_email",null));
			user.setRy_token(spf.getString("user_ry_token",null));
			user.setToken(spf.getString("user_token",null));
			user.setDeadline(spf.getInt("user_deadline",0));
		}
		return user;
	}
}
