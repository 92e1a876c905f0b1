/*
 * Handles browser-side events for a WebView: page dialogs, load progress, file picking and
 * full-screen video. JavaScript alert, confirm and prompt calls become modal AlertDialogs that
 * hold the page until the user answers. Progress goes to the SdkWebCallback set by the constructor
 * or by init. File requests open a system chooser from mContext, which must be an Activity, and
 * the picked files reach the page only when onActivityResult is called with the chooser's result.
 * Full-screen video needs the WebView passed to the three-argument init, and it hides the
 * WebView's grandparent until onHideCustomView restores it.
 */
package com.ralvenor.channel.ralvenor.module.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

public class SdkWebChromeClient extends WebChromeClient {
    /**
     * Shared instance, created on the first getInstance call; instances built with the public
     * constructor are separate from it.
     */
    public static SdkWebChromeClient instance;
    /**
     * An empty array used only as the monitor that guards creation of instance.
     */
    public static final byte[] lock = new byte[0];

    private Context mContext;
    private SdkWebCallback mCallback;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    /**
     * Set only by the three-argument init; while it is null, the custom-view methods do nothing
     * beyond the framework defaults.
     */
    private WebView mWebview;
    /**
     * Request code that ties the chooser launch to its result in onActivityResult.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending single-file callback stored by openFileChooser; cleared once a value has been
     * delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-file callback stored by onShowFileChooser; cleared once a value has been
     * delivered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Creation is synchronized on lock, so concurrent first calls build only one instance.
     */
    public static SdkWebChromeClient getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new SdkWebChromeClient();
            }
        }

        return instance;
    }

    private SdkWebChromeClient() {
    }

    public SdkWebChromeClient(Context context, SdkWebCallback callback) {
        mCallback = callback;
        mContext = context;
    }

    /**
     * Rebinds the context and callback so the shared instance can serve another page; the stored
     * WebView is left unchanged.
     */
    public void init(Context context, SdkWebCallback callback) {
        mCallback = callback;
        mContext = context;
    }

    /**
     * The only way to set the WebView that the full-screen video handling depends on.
     */
    public void init(Context context, WebView webView, SdkWebCallback callback) {
        mCallback = callback;
        mContext = context;
        mWebview = webView;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                  Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    /**
     * Returning true tells WebView that this client will finish the alert, so the script stays
     * blocked until the OK button calls result.confirm.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_HOLO_LIGHT);
        b.setTitle("来自\"" + url + "\"的提示:").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        // Consuming every key means the back key cannot close the dialog, which leaves OK as the
        // only way out.
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        b.setCancelable(false);
        b.create().show();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * Confirm resolves as true through the OK button, and as false through Cancel or through the
     * dialog being cancelled.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_HOLO_LIGHT);
        b.setTitle("对话框").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });

        // Every key event is consumed here too, so the back key neither cancels the dialog nor
        // reaches the cancel listener.
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        b.create().show();
        return true;
    }

    /**
     * Prompt resolves with the edited text on OK, starting from defaultValue, or as cancelled
     * through the Cancel button.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              final JsPromptResult result) {
        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_HOLO_LIGHT);
        b.setTitle("对话框").setMessage(message);
        final EditText et = new EditText(view.getContext());
        et.setSingleLine();
        et.setText(defaultValue);
        b.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm(et.getText().toString());
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        b.create().show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // Progress, from 0 to 100, is forwarded only when a callback was supplied.
        if (mCallback != null) {
            mCallback.loading(newProgress);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    /**
     * Each openFileChooser overload stores a single-file callback and opens the chooser without
     * parameters, so multiple selection is never requested on this path.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        uploadMessage = valueCallback;
        openImageChooserActivity(null);
    }

    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        uploadMessage = valueCallback;
        openImageChooserActivity(null);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        uploadMessage = valueCallback;
        openImageChooserActivity(null);
    }

    /**
     * Returning true keeps the request open until onActivityResult delivers a value.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        uploadMessageAboveL = filePathCallback;
        openImageChooserActivity(fileChooserParams);
        return true;
    }

    /**
     * Builds a chooser for any openable content type; the cast below requires mContext to be an
     * Activity.
     */
    private void openImageChooserActivity(FileChooserParams fileChooserParams) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);

        i.setType("*/*");
        if (fileChooserParams != null) {
            // Multiple selection is requested only when the page asked for MODE_OPEN_MULTIPLE.
            if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        try {
            ((Activity) mContext).startActivityForResult(Intent.createChooser(i, "选择文件"), FILE_CHOOSER_RESULT_CODE);
        } catch (ActivityNotFoundException e) {

            e.printStackTrace();

            // When no app can handle the intent, both pending callbacks receive null and are
            // cleared, which ends the page's request with no file.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    /**
     * Entry point for activity results; it ignores other request codes and any result that arrives
     * with no callback pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        if (requestCode != FILE_CHOOSER_RESULT_CODE || (uploadMessage == null && uploadMessageAboveL == null))
            return;
        Uri result = null;
        // A cancelled pick or a missing intent leaves result null, which tells the page that no
        // file was chosen.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }
        // The multi-file callback takes priority, and each branch clears what it delivers, so a
        // pending request receives exactly one value.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }


    /**
     * Builds the Uri array for the multi-file callback from the chooser result and always clears
     * the callback after delivering, even when the result is null.
     */
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive as ClipData, so two chosen files give a two-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string replaces any ClipData array with a single-element one, so
                // when both are present only that Uri is delivered.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    /**
     * Supplies a 1x1 bitmap, whose pixels start transparent, as the video poster, and falls back
     * to the framework default if creating it throws.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        try {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
        }
        return super.getDefaultVideoPoster();
    }

    /**
     * Shows a full-screen view by hiding the WebView's grandparent and adding the view at full
     * size to the container above it.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        if (mWebview == null) {
            return;
        }

        // 已有全屏视图时先退出它，再显示新的
        if (mCustomViewCallback != null) {
            onHideCustomView();
        }

        ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Requires the WebView to sit inside at least three nested ViewGroups: its grandparent is
        // hidden and the great-grandparent hosts the video view.
        ViewGroup parent = (ViewGroup) mWebview.getParent().getParent();
        parent.setVisibility(View.GONE);
        ViewGroup grandfather = (ViewGroup) parent.getParent();
        grandfather.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mCustomView = view;
        // Kept so that onHideCustomView can notify WebView and remove the view later.
        mCustomViewCallback = callback;
    }

    /**
     * Undoes onShowCustomView: notifies WebView that the view is gone, clears window full-screen,
     * removes the view and shows the WebView's grandparent again.
     */
    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (mWebview == null || mCustomView == null) {
            return;
        }

        if (mCustomViewCallback != null) {
            // Tells WebView that the custom view has been hidden; the field is cleared so a second
            // hide does not repeat the call.
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }

        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (mCustomView != null) {
            if (mCustomView.getParent() != null) {
                ViewGroup viewParent = (ViewGroup) mCustomView.getParent();
                viewParent.removeView(mCustomView);
                // The grandparent is shown again only if the custom view was still attached when
                // it was hidden.
                if (mWebview.getParent().getParent() != null) {
                    ((ViewGroup) mWebview.getParent().getParent()).setVisibility(View.VISIBLE);
                }
            }
        }

        mCustomView = null;
    }

}
