/*
 * Takes a list of signing roles through the shared signature dialog one at a time, driven by each
 * role's sign state: 0 waiting, 1 cancelled, 2 signed. startSign shows the dialog for the first
 * role in state 0. After each onSingleRoleConfirm or onSingleRoleCancel, the caller must call
 * triggerNextSign to go on. When no role is left in state 0, signing stops and onSignComplete
 * fires, and isAllSigned stays false after any cancel until cleanState.
 */
package com.pelnerex.ai.commonlib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;

import com.pelnerex.ai.commonlib.module.MsxfSignInfoInterf;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.util.ArrayList;
import java.util.List;

public class MsxfChatSignatureWrapper<T extends MsxfSignInfoInterf> {
	private static final String TAG = "MsxfChatSignatureWrapper";
	private List<T> roles;
	private int layoutResId;
	private Context mContext;
	private OnSignListener mOnSignListener;
	//是否完成全部签名
	private boolean isAllSigned = true;
	//是否正在签名
	private boolean isSigning = false;

	public MsxfChatSignatureWrapper(Activity activity, int signatureLayoutId, List<T> roles) {
		this.mContext = activity;
		this.layoutResId = signatureLayoutId;
		// A non-null list is kept as given, so roles appended by refreshSignRoleList land in the
		// caller's list.
		this.roles = roles == null ? new ArrayList<T>() : roles;
	}

	/**
	 * <p>
	 * 更新签名角色列表
	 */
	public void refreshSignRoleList(List<T> roles) {
		// Roles are matched by role number: a match copies the new data in, and otherwise the role
		// is appended. A number repeated later in the same input merges into the role just
		// appended.
		if (roles != null && roles.size() > 0) {
			for (T it: roles) {
				boolean have = false;
				for (T ir: this.roles) {
					if (ir.getRoleNum().equals(it.getRoleNum())) {
						//角色编号相同的时候，copy from
						have = true;
						ir.copyFrom(it);
						break;
					}
				}
				if (!have) {
					//如果沒有，则加入到数列中
					this.roles.add(it);
				}
			}
		}
	}

	/**
	 * 清除签名状态
	 */
	public void cleanState() {
		// After this, cancelled roles (state 1) are pending again, and no cancel is counted against
		// isAllSigned. isSigning is left unchanged.
		isAllSigned = true;
		if (roles != null && roles.size() > 0) {
			for (T it: roles) {
				it.setSignState(0);
			}
		}
	}

	/**
	 * <p>
	 * 资源释放
	 */
	public void release() {
		MsxfChatSignatureV3.getInstance().destorySignatureDialog();
		mContext = null;
	}

	/**
	 * <p>
	 * 开始签名
	 */
	public void startSign() {
		// Blocks a second sequence while one runs; isSigning is cleared only when no waiting role
		// remains.
		if (isSigning) {
			return;
		}
		isSigning = true;
		startSignInner();
	}

	private void startSignInner() {
		final T signRoleInfo = tryObtainSignRole();
		if (signRoleInfo == null) {
			isSigning = false;
			if (mOnSignListener != null) {
				mOnSignListener.onSignComplete();
			}
		} else {
			//还有未签名的角色，弹出签名板让用户签名
			CharSequence msg = !TextUtils.isEmpty(signRoleInfo.getHtmlPromptMessage()) ? Html.fromHtml(signRoleInfo.getHtmlPromptMessage()) : "";
			// No sign text gives null names, so the dialog shows no name cells.
			char[] names = !TextUtils.isEmpty(signRoleInfo.getSign()) ? signRoleInfo.getSign().toCharArray() : null;

			// The cast holds because the constructor takes an Activity, but mContext is null after
			// release.
			MsxfChatSignatureV3.getInstance().showSignatureDialog((Activity) mContext, layoutResId, msg, names, new MsxfChatSignatureV3.SignatureListener() {
				@Override
				public void onSignatureDone(Bitmap signBitmap) {
					signRoleInfo.setSignState(2);
					if (mOnSignListener != null) {
						mOnSignListener.onSingleRoleConfirm(signRoleInfo, signBitmap);
					}
				}

				@Override
				public void onBackListener() {
					isAllSigned = false;
					//这样也能触发下次
					signRoleInfo.setSignState(1);
					if (mOnSignListener != null) {
						mOnSignListener.onSingleRoleCancel(signRoleInfo);
					}
				}
			});
		}
	}

	private T tryObtainSignRole() {
		if (roles != null && roles.size() > 0) {
			for (T it: roles) {
				// Returns the first role still in state 0, in list order.
				if (it.getSignState() == 0) {
					return it;
				}
			}
		}
		return null;
	}

	/**
	 * <p>
	 * 开始下一个签名
	 */
	public boolean triggerNextSign() {
		// Returns false when signing never started or has already finished.
		if (!isSigning) {
			MsLog.d(TAG, "没开始签或者签完了");
			return false;
		}
		startSignInner();
		return true;
	}

	/**
	 * <p>
	 * 返回状态，是否完成签名工作
	 */
	public boolean isAllSigned() {
		return isAllSigned;
	}

	/**
	 * <p>
	 * 返回状态，是否正在签名工作
	 */
	public boolean isSigning() {
		return isSigning;
	}

	/**
	 * <p>
	 * 设置签名监听器
	 */
	public void setOnSignListener(OnSignListener onSignatureListener) {
		this.mOnSignListener = onSignatureListener;
	}

	public interface OnSignListener<T> {
		void onSingleRoleConfirm(T roleInfo, Bitmap signBitmap);

		void onSingleRoleCancel(T roleInfo);

		void onSignComplete();
	}
}
