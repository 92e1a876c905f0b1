/*
 * Provides a full-width bar, 80 dp high, at the bottom of the window that serves as a drop target
 * for hiding the ball, reached through IBottomViewStatus's show, hide and status. getInstance
 * creates one instance whose constructor inflates the layout and adds it to the window manager,
 * invisible. showBottomDeleteView makes it visible, and setStatus switches its icon and text
 * between the in-target and out-of-target states. hideBottomDeleteView removes it and clears the
 * single instance, so the next getInstance attaches a fresh view.
 */
package com.ralvenor.channel.ralvenor.module.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenor.channel.ralvenor.utils.SDKUtils;
import com.ralvenor.channel.ralvenor.utils.SpanUtil;
import com.ralvenor.common.utils.LayoutUtil;

public class HideFloatView extends LinearLayout implements IBottomViewStatus {
	
	/**
	 * Cleared by hideBottomDeleteView and setNull. The next getInstance then builds and attaches a
	 * new view.
	 */
	private static HideFloatView hideFloatView = null;
	private static final Object LOCK = new Object();
	private ImageView ivStatus;
	private TextView tvStatus;
	protected WindowManager mWindowManager;
	protected WindowManager.LayoutParams floatLayoutParams;
	private Context pluginContext;
	
	public static HideFloatView getInstance(Context context) {
		if (hideFloatView == null) {
			synchronized (LOCK) {
				if(hideFloatView == null) {
					hideFloatView = new HideFloatView(context);
				}
			}
		}
		return hideFloatView;
	}

	/**
	 * Inflates into this view using a layout name resolved at runtime. init runs here, so
	 * constructing the view also adds it to the window.
	 */
	public HideFloatView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(LayoutUtil.getIdByName("tzsdk_view_bottom_delete", "layout", context), this);
		ivStatus = findViewById(LayoutUtil.getIdByName("iv_status", "id", context));
		tvStatus = findViewById(LayoutUtil.getIdByName("tv_status", "id", context));
		init();
	}

	public void init() {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		}
		// A panel window that takes no focus, lets outside touches pass through and may extend
		// past screen limits.
		floatLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.RGBA_8888);
		floatLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// These later assignments win: the window ends up a sub-panel, full width, 80 dp high and
		// aligned to the bottom, replacing the TOP|LEFT gravity just above.
		floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
		floatLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		floatLayoutParams.height = SDKUtils.dp2px(getContext(),80);
		floatLayoutParams.gravity = Gravity.BOTTOM;
		// Added invisible, so nothing appears until showBottomDeleteView.
		mWindowManager.addView(this, floatLayoutParams);
		setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置隐藏栏文字和图
	 */
	public void setStatus(boolean haveIn) {
		// haveIn sets both the icon's selected state and the text: orange "release to hide" when
		// true, white "drag here to hide" when false. Both use 15 dp converted to pixels.
		ivStatus.setSelected(haveIn);
		int fontSizePx = SDKUtils.dp2px(getContext(), 15);
		if (haveIn) {
			tvStatus.setText(SpanUtil.getFontString("释放隐藏", fontSizePx,  Color.parseColor("#fff57900")));
		} else {
			// 检测到离开标记，更改文字内容
			tvStatus.setText(SpanUtil.getFontString("拖动到此处隐藏", fontSizePx, Color.WHITE));
		}
	}

	/**
	 * 显示隐藏标记
	 */
	public void showBottomDeleteView() {
		// Does nothing once the view has left the window.
		if (!isAttachedToWindow()) {
			return;
		}
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			update();
		}
	}

	/**
	 * 隐藏隐藏标记
	 */
	public void hideBottomDeleteView() {
		if (!isAttachedToWindow()) {
			Log.e("HideFloatView", "not attached to window");
			return;
		}
		// After going invisible the view is also removed and the single instance cleared, so this
		// object cannot be shown again. Removal errors are only logged.
		if (getVisibility() != View.INVISIBLE) {
			setVisibility(View.INVISIBLE);
			update();
			try {
				mWindowManager.removeView(this);
			} catch (Exception e){
				Log.e("HideFloatView", "remove view exception: " + e.getMessage());
			}
			hideFloatView = null;
		}
	}

	/**
	 * update to window
	 */
	public void update() {
		// Skipped when detached, so calls after removal never reach the window manager.
		if (isAttachedToWindow() && mWindowManager != null
				&& floatLayoutParams != null) {
			mWindowManager.updateViewLayout(this, floatLayoutParams);
		}
	}
	
	/**
	 * 支持从外部引用
	 */
	@Override
	public void hide() {
		hideBottomDeleteView();
	}

	@Override
	public void show() {
		showBottomDeleteView();
	}

	@Override
	public void status(boolean haveIn) {
		setStatus(haveIn);
	}
	
	/** 手动置空单例 */
	public void setNull() {
		// Drops the stored reference without removing the view from the window.
		hideFloatView = null;
	}
}
