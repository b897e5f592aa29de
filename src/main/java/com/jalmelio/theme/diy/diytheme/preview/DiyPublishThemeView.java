/*
 * Runs the publish screen of the DIY theme editor. It shows a form for theme name, category, up to
 * four tags and a public flag, then a result panel with share, continue-editing, download and
 * apply actions. Views are only bound in onFinishInflate, so the constructor wires the singleton
 * managers and registers a preview-manager listener, whose publishThemeCompleted callback later
 * swaps the form for the result panel or reports the error. The publish button checks network,
 * name, category and tags in that order, then locks the inputs and shows a wait view until that
 * callback unlocks them. Theme download runs through DiyThemeDownUtil, which reports back through
 * onSuc; when the launcher is absent, the view fetches the launcher's package info and downloads
 * or installs its APK itself.
 */
package com.jalmelio.theme.diy.diytheme.preview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.auth.pojo.SharePOJO;
import com.jalmelio.common.utils.ApkUtil;
import com.jalmelio.common.utils.NetUtils;
import com.jalmelio.downloader.Callback;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeMainActivity;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeTagItem;
import com.jalmelio.theme.diy.diytheme.launcher.DiyThemeLauncherManger;
import com.jalmelio.theme.diy.diytheme.preview.interfaces.IDiyPreviewUiListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.view.DiyRadioButtonDialog;
import com.jalmelio.theme.diy.diytheme.view.DiyThemePublishFlowlayout;
import com.jalmelio.theme.diy.diytheme.view.DiyThemePublishTagEditDialog;
import com.jalmelio.theme.diy.domain.GetApiUseCase;
import com.jalmelio.theme.diy.share.TaskCompletedManager;
import com.jalmelio.theme.diy.share.TmShareActivity;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.update.ApkUpdatePOJO;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.utils.StringUtils;
import com.jalmelio.theme.diy.utils.TmToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class DiyPublishThemeView extends RelativeLayout implements DiyThemeDownUtil.DownloadListener {
    private static final String TAG = "DiyPublishThemeView";
    /**
     * Caps the tag row: initTagLayout inflates at most this many tag views and hides the add
     * button once the list reaches it.
     */
    private static final int THEME_TAG_MAX = 4;
    private static final int EDIT_INPUT_START_INDEX = 2;
    private static final int DIALOG_MARGIN_SCREEN = 40;

    private LinearLayout mWaitView;
    private RelativeLayout mPublishMainView;
    private RelativeLayout mPublishInfoLayout;
    private RelativeLayout mPublishResultLayout;
    private InputMethodManager mInputMethodManager;
    private EditText mThemeNameEdit;
    private TextView mThemeCateEdit;
    private ImageView mShareThemeView;
    private ImageView mContinueThemeView;
    private ImageView mDownLoadThemeView;
    private TextView mDownLoadThemeTipTv;
    private TextView mPublishInfoBtn;
    private TextView mPublishUseThemeView;

    /**
     * Starts as public, matching the selected radio image; each tap on mThemeIsOpenRadioButton
     * flips it, and it is passed unchanged to publishTheme.
     */
    private boolean mThemeIsOpen = true;
    private ImageView mThemeIsOpenRadioButton;

    private DiyThemeManger mDiyThemeManger;

    private DiyThemeLauncherManger mDiyThemeLauncherManger;

    private DiyPreviewManger mDiyPreviewManger;

    /**
     * Stays empty until a category is confirmed in the radio dialog, so isValidThemeCate can
     * reject a publish where no category was picked.
     */
    private String mThemeCategory = "";

    /**
     * Replaced by a fresh list from DiyThemeManger each time the category dialog opens;
     * confirmOnclick indexes into it and the publish check validates against it.
     */
    private List<String> mThemeCategoryList = new ArrayList<String>();

    /**
     * Index of the last confirmed category, passed back to the dialog so the previous choice is
     * preselected when it reopens.
     */
    private int mItemIndex = 0;

    private DiyRadioButtonDialog mDiyRadioButtonDialog;

    /**
     * Overlay made visible while the category dialog is open and hidden both on confirm and on any
     * dismiss.
     */
    private LinearLayout mDiyCateDialogMask;

    private ImageView mPublishHeadBackImg;

    private Context mContext;

    private OnClickListener mHeadBackListener;

    private ImageView mPublishNameEndImg;
    private ImageView mPublishCateEndImg;

    private DiyThemeDownUtil mDiyThemeDownUtil;

    /**
     * Tag strings typed by the user, in display order; it is the source for the tag views and for
     * the space-joined label sent on publish.
     */
    private ArrayList<String> mTagList = new ArrayList<String>();
    private Button mTagAddButton;
    private FrameLayout mTagAddFrameLayout;

    /**
     * Records tags the user has selected by tapping them; doAddText keeps at most one entry per
     * tag text.
     */
    private ArrayList<DiyThemeTagItem> mAddThemeTags = new ArrayList<DiyThemeTagItem>();

    private DiyThemePublishFlowlayout mDiyThemePublishFlowlayout;

    /**
     * Only non-view state is set up here, because child views are not looked up until
     * onFinishInflate; the listener registered by initPreviewManger reads mWaitView and the form
     * views, so it relies on inflation having finished before a publish result arrives.
     */
    public DiyPublishThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mDiyThemeDownUtil = new DiyThemeDownUtil(mContext, this);
        initPreviewManger();
        mDiyThemeManger = DiyThemeManger.getInstance(mContext);

        mDiyThemeLauncherManger = DiyThemeLauncherManger.getInstance(mContext);

        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initPreviewManger() {

        mDiyPreviewManger = DiyPreviewManger.getInstance(mContext);
        // The listener is set on the shared DiyPreviewManger instance, so publish results for this
        // screen arrive through publishThemeCompleted below.
        mDiyPreviewManger.setDiyPreviewUiListener(new IDiyPreviewUiListener() {
            @Override
            public void publishThemeCompleted(boolean isSuccess, int errorCode, String msg) {
                MXLog.d(TAG, "jdoe-publishThemeCompleted isSuccess=" + isSuccess +" errorCode="+errorCode+" msg="+msg);

                // Hiding the wait view and re-enabling input happen on both outcomes, undoing what
                // the publish button did before calling publishTheme.
                mWaitView.setVisibility(View.GONE);

                setUserInputEnable(true);
                if (isSuccess) {
                    // A second credit award is made under "act" only when a source event was
                    // recorded, passing that event as its argument.
                    TaskCompletedManager.getCreditsWhenMedalCompletedActionMain(mContext, "diy", "");
                    if(!TextUtils.isEmpty(mDiyThemeManger.getSourceEvent())){
                        TaskCompletedManager.getCreditsWhenMedalCompletedActionMain(mContext, "act", mDiyThemeManger.getSourceEvent());
                    }

                    mPublishInfoLayout.setVisibility(View.GONE);
                    showPublishResultView();

                } else {
                    // An invalid-user error code opens the account login on the theme activity
                    // when one is available; the server message is shown as a toast on every
                    // failure, whether or not login was started.
                    if(DiyPreviewManger.SERVER_USER_INVALID_ERROR_CODE == errorCode) {
                        Activity activity = mDiyThemeManger.getThemeActivity();
                        MXLog.d(TAG, "jdoe-publishThemeCompleted themeActivity=" + activity);
                        if (activity != null){
                            MxAccount.login(activity, "theme");
                        }

                    }
                    TmToast.Toast(mContext, msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Locks or unlocks the form controls together; the publish button disables them before a
     * request so the form cannot be edited or submitted again until publishThemeCompleted
     * re-enables them.
     */
    private void setUserInputEnable(boolean isEnabled) {
        MXLog.d(TAG, "jdoe-setUserInputEnable isEnabled=" + isEnabled);
        mThemeNameEdit.setEnabled(isEnabled);
        mThemeCateEdit.setClickable(isEnabled);
        mTagAddButton.setClickable(isEnabled);
        mThemeIsOpenRadioButton.setClickable(isEnabled);
        mPublishInfoBtn.setClickable(isEnabled);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MXLog.d(TAG, "jdoe-onFinishInflate");

        initView();

    }

    /**
     * The order matters for later calls: initPulishInfoView creates mTagAddButton and
     * mThemeNameEdit, which setUserInputEnable touches, and initPublishResultView hides the result
     * panel so only the form is visible at first.
     */
    private void initView() {

        mPublishMainView = (RelativeLayout) findViewById(R.id.diy_publish_view_layout);
        mWaitView = (LinearLayout) findViewById(R.id.diy_publish_theme_wait_layout);
        mDiyCateDialogMask = (LinearLayout) findViewById(R.id.diy_publish_theme_cate_mask);

        initShareThemeImgView();

        initContinueThemeImgView();

        initDownLoadImgView();

        initPublishUseThemeImgView();

        initPulishInfoView();

        initPublishResultView();

        initPublishHeadBackImgView();
        initReliefTextView();
    }

    /**
     * Renders the disclaimer string as HTML, and LinkMovementMethod makes any links inside it
     * tappable.
     */
    private void initReliefTextView() {
        TextView reliefTextView = (TextView) findViewById(R.id.diy_publish_relief_tv);
        reliefTextView.setText(Html.fromHtml(getContext().getResources().getString(R.string.diy_publish_relief_text)));
        reliefTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void initShareThemeImgView() {
        mShareThemeView = (ImageView) findViewById(R.id.diy_result_publish_share_theme);
        mShareThemeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "jdoe-mShareThemeView onClick 111111");
                StatisticsAgent.onEvent("APP_DIY_Finish_Share_BLY");

                // The share data is read from the preview manager, which holds the title and URLs
                // of the theme that was just published.
                mDiyPreviewManger.getShareUrl();

                // Any exception while building the share data or starting the share screen is
                // logged, so a failed share leaves the result panel as it is.
                try {
                    SharePOJO shareInfo = new SharePOJO();
                    shareInfo.setShareTitle(mDiyPreviewManger.getThemeTitle());
                    shareInfo.setShareUrl(mDiyPreviewManger.getShareUrl());
                    shareInfo.setSharePre(mDiyPreviewManger.getSharePreUrl());
                    shareInfo.setShareType("diy");

                    Intent intent = new Intent(mContext, TmShareActivity.class);
                    intent.putExtra("SHAREPOJO", shareInfo);
                    intent.putExtra("shareSource", "ThemeDiy");
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e(TAG, "jdoe-mShareThemeView onClick e=" + e.toString());
                }
            }
        });
    }

    private void initContinueThemeImgView() {
        mContinueThemeView = (ImageView) findViewById(R.id.diy_result_publish_continue_theme);
        mContinueThemeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "jdoe-mContinueThemeView onClick");
                StatisticsAgent.onEvent("APP_DIY_Finish_Again_BLY");

                Intent intent = new Intent();
                // With CLEAR_TOP, an existing DiyThemeMainActivity in the task is brought to the
                // front and the activities above it, including this publish screen, are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(mContext.getApplicationContext(), DiyThemeMainActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    private void initDownLoadImgView() {
        mDownLoadThemeView = (ImageView) findViewById(R.id.diy_result_publish_down_load);
        mDownLoadThemeTipTv = (TextView) findViewById(R.id.diy_down_theme_tip);
        mDownLoadThemeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The statistics event records whether the launcher is present before the click is
                // handled.
                String launcher;
                if (mDiyThemeDownUtil.isLauncherApply())
                    launcher = "existence";
                else
                    launcher = "noexistence";
                StatisticsAgent.onEvent("APP_DIY_Finish_Down_BLY", "launcher", launcher);

                MXLog.d(TAG, "jdoe-mDownLoadThemeView onClick loading=" + mDiyThemeDownUtil.isDownLoading() +
                        " isThemeExist=" + mDiyThemeDownUtil.isThemeExist() + " isApplaying=" + mDiyThemeDownUtil.isApplaying());

                // The checks run in priority order: an active download only shows a toast, an
                // existing theme file goes to the local theme page, a theme being applied shows a
                // warning, and only when none of these hold does a new download start.
                if (mDiyThemeDownUtil.isDownLoading()) {
                    TmToast.Toast(mContext, "正在下载中~", Toast.LENGTH_SHORT);
                } else if (mDiyThemeDownUtil.isThemeExist()) {
                    goToLocalThemePage();
                } else if (mDiyThemeDownUtil.isApplaying()) {
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_down_load_on_apply_theme_msg),
                            Toast.LENGTH_SHORT);
                } else {
                    TmToast.Toast(mContext, "开始下载~", Toast.LENGTH_SHORT);
                    mDiyThemeDownUtil.downDiyThemeOnly();
                }
            }
        });
    }


    /**
     * Opens the launcher's local-theme page through a view intent when the launcher can apply
     * themes; otherwise it offers to download the launcher, tagging the source as "check" for
     * statistics.
     */
    private void goToLocalThemePage() {

        if (mDiyThemeDownUtil.isLauncherApply()) {
            Uri uri = Uri.parse("jalmelio://minelocal/local");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is set because the intent targets another app and the start call goes
            // through mContext.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            mContext.startActivity(intent);
        } else {
            showDownLauncherDialog("check");
        }
    }

    /**
     * Asks the user to install the launcher. Only the positive button starts downloadApk, and the
     * from value is passed through to the install statistics event.
     */
    private void showDownLauncherDialog(final String from) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("星云桌面未安装！")
                .setMessage(
                        "需要下载星云桌面，才能查看本地主题和应用主题哟！！！\n初次安装星云桌面，需打开桌面才能应用主题！！！")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadApk("https://soft.launcher.example/json.php?do=Last&packagename=com.jalmelio.launcher", "com.jalmelio.launcher", from);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Queries the update endpoint for the latest package info and hands it to checkToDownLoad.
     * AppName is overwritten with the package name, so the local file name and download id depend
     * on the package name and not on what the server returns. Errors only print a stack trace, so
     * nothing is shown to the user.
     */
    private void downloadApk(String url, final String pkg, final String from) {
        GetApiUseCase.get(url, ApkUpdatePOJO.class).subscribe(new Subscriber<ApkUpdatePOJO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(ApkUpdatePOJO data) {
                data.AppName = pkg;
                checkToDownLoad(mContext, data, from);
            }
        });
    }

    /**
     * Compares the server's version_code with the APK already on disk, using 0 when no file
     * exists. For example, a local file at version 30 and server version 31 deletes the file and
     * downloads again, while server version 30 installs the local file directly. The download id
     * is the MD5 of the file name, so repeated requests for the same package share one id.
     */
    private void checkToDownLoad(final Context context, ApkUpdatePOJO data, final String from) {
        final String id = StringUtils.getMD5(data.AppName + ".apk");
        final String fileFullPath = C.APK_DOWNLOAD_PATH + data.AppName + ".apk";
        File file = new File(fileFullPath);
        int version = 0;
        if (file.exists()) {
            version = ApkUtil.getVersionCode(context, file.getAbsolutePath());
        }
        MXLog.e(TAG, "checkToDownLoad data= "+data+"\nfileFullPath="+fileFullPath+",version="+version);
        if (data.version_code > version) {
            if (file.exists()) {
                // The outdated file is deleted first, so the new download is written to the same
                // path that onSuccess installs from.
                file.delete();
            }
            FileEntity entity = new FileEntity();
            entity.url = data.url;
            entity.extension = "apk";
            entity.downType = DownType.OTHER;
            entity.notificationType = NotificationType.PROGRESS;
            entity.name = data.AppName;
            entity.notification_title = data.AppName;
            entity.needToast = true;
            entity.autoOpen = false;

            entity.id = id;
            entity.targetFolder = C.APK_DOWNLOAD_PATH;

            try {
                // Callback.Stub is a binder callback, so its methods can run off the main thread;
                // only success and failure are acted on.
                MXDownloadClient.getInstance().download(entity, new Callback.Stub(){
                    @Override
                    public void onData(FileEntity fileEntity) throws RemoteException {

                    }

                    @Override
                    public void onPending() throws RemoteException {

                    }

                    @Override
                    public void onStart() throws RemoteException {

                    }

                    @Override
                    public void onProgress(long current, long total) throws RemoteException {

                    }

                    @Override
                    public void onPause() throws RemoteException {

                    }

                    @Override
                    public void onSuccess() throws RemoteException {
                        // Installs the finished APK through the app's file provider authority and
                        // logs the launcher-download event with the source tag passed in from the
                        // dialog.
                        ApkUtil.installApkByPath(mContext, fileFullPath, "com.jalmelio.theme.diy.fileprovider");
                        StatisticsAgent.onEvent("APP_DIY_Launcher_Down_BLY", "source", from);
                    }

                    @Override
                    public void onStop() throws RemoteException {

                    }

                    @Override
                    public void onFail(final String s) throws RemoteException {
                        // post moves the failure toast onto this view's UI thread, because the
                        // callback may arrive on a binder thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
              // Reached when the local file is at least as new as the server version. Because a
              // missing file counts as version 0, this branch only comes up when the server
              // reports version 0 or lower and no file exists.
              ApkUtil.installApkByPath(mContext, fileFullPath, "com.jalmelio.theme.diy.fileprovider");

        }
    }

    private void initPublishUseThemeImgView() {
        mPublishUseThemeView = (TextView) findViewById(R.id.diy_result_publish_use_theme);
        mPublishUseThemeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Applying the published theme is left to DiyThemeDownUtil, which also keeps track
                // of the applying state checked by the download button.
                mDiyThemeDownUtil.applyTheme();
            }
        });
    }

    /**
     * initThemeInputLabelEdit runs first because it creates mTagAddButton, which
     * setUserInputEnable later toggles along with the other form controls.
     */
    private void initPulishInfoView() {
        mPublishInfoBtn = (TextView) findViewById(R.id.diy_preview_publish_info_btn);

        initThemeInputLabelEdit();
        setPublishBtnListener();

        mPublishInfoLayout = (RelativeLayout) findViewById(R.id.diy_publish_info);
        mPublishInfoLayout.setVisibility(View.VISIBLE);

        initThemeNameEdit();

        initThemeCateEdit();

        mThemeIsOpenRadioButton = (ImageView) findViewById(R.id.diy_publish_info_open_radio_button);
        mThemeIsOpenRadioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mThemeIsOpen = !mThemeIsOpen;
                MXLog.d(TAG, "jdoe-mThemeIsOpenRadioButton onClick mThemeIsOpen=" + mThemeIsOpen);

                // Every form tap outside the name field hides the soft keyboard so it does not
                // cover the form.
                mInputMethodManager.hideSoftInputFromWindow(mThemeNameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (mThemeIsOpen) {
                    mThemeIsOpenRadioButton.setImageResource(R.drawable.diy_radio_button_selected);
                } else {
                    mThemeIsOpenRadioButton.setImageResource(R.drawable.diy_radio_unselected_img);
                }
            }
        });

        mPublishNameEndImg = (ImageView) findViewById(R.id.diy_publish_info_name_end_img);
        mPublishCateEndImg = (ImageView) findViewById(R.id.diy_publish_info_cate_end_img);
    }

    private void initThemeInputLabelEdit() {

        mDiyThemePublishFlowlayout = (DiyThemePublishFlowlayout) findViewById(R.id.diy_publish_tag_layout);

        // The add button is inflated without a parent so the same view can be re-added to the end
        // of the flow layout each time initTagLayout rebuilds it.
        mTagAddFrameLayout = (FrameLayout) (LayoutInflater.from(mContext)).inflate(R.layout.diy_publish_theme_tag_add_btn, null);
        mTagAddButton = (Button) mTagAddFrameLayout.findViewById(R.id.diy_publish_tag_add_btn);
        mTagAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final DiyThemePublishTagEditDialog diyThemePublishTagEditDialog = new




                        DiyThemePublishTagEditDialog(mContext);
                // A non-empty label is appended to mTagList and the whole tag row is rebuilt,
                // which also hides the add button once the list reaches THEME_TAG_MAX.
                diyThemePublishTagEditDialog.setPositiveButton(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String label = diyThemePublishTagEditDialog.getTagText();
                        String[] newStr = new String[mDiyThemePublishFlowlayout.getChildCount()];
                        if(label != null && !label.equals("")) {
                            for(int m=0; m<mDiyThemePublishFlowlayout.getChildCount()-1; m++) {
                                newStr[m] = ((TextView)mDiyThemePublishFlowlayout.getChildAt(m).findViewById(R.id.diy_theme_publish_tag_text)).getText().toString();
                            }
                            mTagList.add(label);
                            initTagLayout(mTagList);
                        }
                    }
                });
                diyThemePublishTagEditDialog.show();
            }
        });

        // Builds the initial row; with an empty list it contains only the add button.
        initTagLayout(mTagList);
    }

    /**
     * Rebuilds the tag row from scratch. Text comes from mTagList, and every call here passes
     * mTagList as arr. With 3 tags the row holds 3 tag views plus the add button; with 4 it holds
     * 4 tag views and no add button. The arrays are sized to the full list, but only the first
     * count entries are filled.
     */
    private void initTagLayout(final ArrayList<String> arr) {
        final int size = arr.size();
        final TextView[] textViews = new TextView[size];

        mDiyThemePublishFlowlayout.removeAllViewsInLayout();
        final TextView[] icons = new TextView[size];
        int count = Math.min(size, THEME_TAG_MAX);
        for (int i = 0; i < count; i++) {
            final int pos = i;
            View view = (LayoutInflater.from(mContext)).inflate(R.layout.diy_publish_theme_tag_text_view, mDiyThemePublishFlowlayout, false);
            final TextView text = (TextView) view.findViewById(R.id.diy_theme_publish_tag_text);
            final TextView icon = (TextView) view.findViewById(R.id.diy_theme_publish_tag_delete_icon);
            text.setText(mTagList.get(i));
            textViews[i] = text;
            icons[i] = icon;

            // Tapping a tag's delete icon removes the tag at the icon's position from both the row
            // and mTagList, then rebuilds the row so positions and listeners match the shortened
            // list.
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {//点击了刪除图标
                    for(int j=0 ; j<icons.length; j++){
                        if(icon.equals(icons[j])){
                            mDiyThemePublishFlowlayout.removeViewAt(j);
                            mTagList.remove(j);
                            initTagLayout(mTagList);
                        }
                    }
                }
            });

            // Tapping a tag toggles its activated state. An activated tag is recorded through
            // doAddText and its delete icon is shown. The loop at the end deactivates every other
            // tag and hides their icons, so at most one tag is selected and only that tag's delete
            // icon is visible.
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {//点击了tag
                    text.setActivated(!text.isActivated());
                    if (text.isActivated()) {
                        boolean bResult = doAddText(mTagList.get(pos), false, pos);
                        text.setActivated(bResult);

                        for(int j = 0;j<textViews.length;j++){
                            if(text.equals(textViews[j])){
                                icons[j].setVisibility(VISIBLE);
                            }
                        }

                    }else{
                        for(int j = 0 ; j< textViews.length ; j++) {
                            icons[j].setVisibility(GONE);
                        }
                    }
                    for (int j = 0; j < textViews.length; j++) {
                        if (!text.equals(textViews[j])) {
                            textViews[j].setActivated(false);
                            icons[j].setVisibility(GONE);
                        }
                    }
                }
            });
            mDiyThemePublishFlowlayout.addView(view);
        }

        // Uses the full list size, not count, so the add button disappears exactly when
        // THEME_TAG_MAX tags exist.
        if (size < THEME_TAG_MAX) {
            mDiyThemePublishFlowlayout.addView(mTagAddFrameLayout);
        }
    }


    /**
     * Always returns true. If a tag with the same text is already recorded, that entry is marked
     * as not custom and its idx is set to its own position in mAddThemeTags; otherwise a new entry
     * is appended with the given text, custom flag and index.
     */
    private boolean doAddText(String str, boolean bCustom, int idx) {

        int tempIdx = idxTextTag(str);

        if (tempIdx >= 0) {
            DiyThemeTagItem p = mAddThemeTags.get(tempIdx);
            p.tagCustomEdit = false;
            p.idx = tempIdx;
            return true;
        }

        DiyThemeTagItem p = new DiyThemeTagItem();
        p.tagText = str;
        p.tagCustomEdit = bCustom;
        p.idx = idx;

        mAddThemeTags.add(p);

        return true;
    }

    /**
     * Linear search by exact text; returns the position in mAddThemeTags or -1 when absent.
     */
    protected int idxTextTag(String text) {
        int mTagCnt = mAddThemeTags.size();
        for (int i = 0; i < mTagCnt; i++) {
            DiyThemeTagItem p = mAddThemeTags.get(i);
            if (text.equals(p.tagText)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Joins the non-empty tags with single spaces and drops the trailing space. For example,
     * ["sky", "", "blue"] gives "sky blue". An empty list or all-empty tags give "", which the
     * publish button rejects.
     */
    private String getTagText() {
        String s;
        StringBuffer tags = new StringBuffer();
        StringBuffer resultTag = new StringBuffer();
        int size = mTagList.size();
        if (size == 0) {
            return "";
        }
        for (String tag : mTagList) {
            if (!TextUtils.isEmpty(tag)) {
                tags.append(tag);
                tags.append(' ');
            }
        }
        if (TextUtils.isEmpty(tags)) {
            s = "";
        } else {
            s = resultTag.append(tags, 0, tags.length() - 1).toString();
        }
        return s;
    }

    private void setPublishBtnListener() {
        mPublishInfoBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network connection nothing is validated or sent; only a toast is
                // shown.
                if (!NetUtils.isConnected(mContext)) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.tm_network_not_avail),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                StatisticsAgent.onEvent("APP_DIY_Preview_PublishClick_BLY DIY");
                MXLog.d(TAG, "jdoe-mPublishInfoBtn onClick name=" + mThemeNameEdit.getText());

                try {
                    String themeName = mThemeNameEdit.getText().toString();
                    String themeLabel = getTagText();
                    MXLog.d(TAG, "jdoe-mPublishInfoBtn themeName=" + themeName + " mThemeCategory = " + mThemeCategory
                            + " themeLabel=" + themeLabel + " mThemeIsOpen=" + mThemeIsOpen);
                    // Only the first failing check shows its message: name, then category, then
                    // tags.
                    if(mDiyPreviewManger.isInValidThemeName(themeName)) {
                        TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_invalid_thme_name_msg), Toast.LENGTH_SHORT);
                    } else if(!mDiyPreviewManger.isValidThemeCate(mThemeCategory, mThemeCategoryList)) {
                        TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_invalid_theme_cate_msg), Toast.LENGTH_SHORT);
                    }else if(TextUtils.isEmpty(themeLabel)) {
                        TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_invalid_thme_label_msg), Toast.LENGTH_SHORT);
                    }else {
                        // The inputs are locked and the wait view shown before the request; both
                        // are restored in publishThemeCompleted.
                        setUserInputEnable(false);
                        mWaitView.setVisibility(View.VISIBLE);
                        publishTheme(themeName, themeLabel, mThemeCategory, mThemeIsOpen);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e(TAG, "jdoe-mPublishInfoBtn onClick e=" + e.toString());
                }
            }
        });
    }

    /**
     * Publishing runs in this order: save the launcher's online app icons when not in DIY mode,
     * save the unlock text size, send the project, then restore the editor's size.
     */
    private void publishTheme(String themeName, String themeLabel, String themeCategory, boolean isOpen) {

        boolean isDiyMode = mDiyThemeLauncherManger.isDiyMode();
        if(!isDiyMode) {
            mDiyThemeManger.saveLauncherOnlineAppIcon(mDiyThemeLauncherManger.getOnlineApps());
        }

        // The size is read before saveUnlockTextSize so the original value is still available to
        // put back into the project after the publish call.
        int unlockSize = mDiyThemeManger.getUnlockTextSize();
        MXLog.d(TAG, "jdoe-publishTheme unlockSize=" + unlockSize);
        mDiyThemeManger.saveUnlockTextSize(unlockSize);


        StatisticsAgent.onEvent("APP_DIY_Preview_Publish_BLY");

        mDiyPreviewManger.publishTheme(themeName, themeLabel, themeCategory, isOpen);
        // The project was sent in the server's unit; the editor keeps its px size for a retry.
        mDiyThemeManger.getProject().unlock.size = unlockSize;
    }

    private void initThemeNameEdit() {
        mThemeNameEdit = (EditText) findViewById(R.id.diy_publish_info_name);

        // Losing focus hides the soft keyboard, so moving to another control closes it.
        mThemeNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MXLog.d(TAG, "jdoe-mThemeNameEdit onFocusChange hasFocus=" + hasFocus);
                if (!hasFocus) {
                    mInputMethodManager.hideSoftInputFromWindow(mThemeNameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        mThemeNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check image is hidden on every change and shown again in afterTextChanged
                // only if the new name is valid, so it always reflects the current text.
                mPublishNameEndImg.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String themeName = s.toString();
                // The name is validated on every edit, so the invalid-name toast can repeat with
                // each keystroke while the text stays invalid.
                if(mDiyPreviewManger.isInValidThemeName(themeName)) {
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_invalid_thme_name_msg), Toast.LENGTH_SHORT);
                } else {
                    mPublishNameEndImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void initThemeCateEdit() {
        mThemeCateEdit = (TextView) findViewById(R.id.diy_publish_info_input_cate);
        mThemeCateEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "jdoe-mThemeCateEdit onClick aaa");
                // The mask is shown before the dialog opens and hidden again by either the confirm
                // handler or the dismiss listener.
                mDiyCateDialogMask.setVisibility(View.VISIBLE);
                mInputMethodManager.hideSoftInputFromWindow(mThemeNameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                showRadioButtonDialog();

            }
        });
    }

    private void showRadioButtonDialog() {
        // Reloads the category list each time, and the confirmed index is looked up in this same
        // list, so the index and the list always match.
        mThemeCategoryList = mDiyThemeManger.getThemeCategory();
        mDiyRadioButtonDialog = new DiyRadioButtonDialog(mContext, mThemeCategoryList, mItemIndex);
        mDiyRadioButtonDialog.setDiyDialogListener(new DiyRadioButtonDialog.DiyRadioButtonDialogListener() {
            @Override
            public void confirmOnclick(int item) {

                // An out-of-range index from the dialog ends up in the catch, so the category
                // stays unchanged and the dialog stays open.
                try {
                    mItemIndex = item;
                    mThemeCategory = mThemeCategoryList.get(item);
                    MXLog.d(TAG, "jdoe-confirmOnclick mThemeCategory=" + mThemeCategory);
                    mDiyRadioButtonDialog.dismiss();

                    mPublishCateEndImg.setVisibility(View.VISIBLE);

                    mDiyCateDialogMask.setVisibility(View.GONE);
                    mThemeCateEdit.setText(mThemeCategory);

                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e(TAG, "jdoe-confirmOnclick e=" + e.toString());
                }
            }
        });
        // Touching outside cannot close the dialog; it closes through confirm or the dialog's own
        // dismissal, and both paths hide the mask.
        mDiyRadioButtonDialog.setCanceledOnTouchOutside(false);
        mDiyRadioButtonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MXLog.d(TAG, "jdoe-mDiyRadioButtonDialog onDismiss");
                mDiyCateDialogMask.setVisibility(View.GONE);
            }
        });
        mDiyRadioButtonDialog.show();
    }

    /**
     * Switches to the result panel and records which launcher style was used; it also marks the
     * current page as the publish result for DiyThemeManger.
     */
    private void showPublishResultView() {

        boolean isDiyMode = mDiyThemeManger.isLauncherDiyMode();
        StatisticsAgent.onEvent("APP_DIY_Preview_PublishSuccess_BLY", "style", (isDiyMode ? "diy" : "sets"));
        mDiyThemeManger.setCurrentDisplayPage(DiyThemeConstants.PAGE_PUBLISH_RESULT);
        mPublishResultLayout.setVisibility(View.VISIBLE);

        // Resets the download hint to its initial text; onSuc replaces it when a download
        // completes.
        mDownLoadThemeTipTv.setText(R.string.diy_publish_down_load_theme_txt);

        mPublishInfoLayout.setVisibility(View.GONE);
    }

    private void initPublishResultView() {
        mPublishResultLayout = (RelativeLayout) findViewById(R.id.diy_publish_theme_result);
        mPublishResultLayout.setVisibility(View.GONE);
    }

    private void initPublishHeadBackImgView() {
        mPublishHeadBackImg = (ImageView) findViewById(R.id.diy_publish_head_btn_back);
    }

    /**
     * The listener is stored, but it is attached only when the back image has already been found,
     * which happens in onFinishInflate; calling this earlier or with null attaches nothing.
     */
    public void setPublishHeadListener(OnClickListener listener) {
        mHeadBackListener = listener;
        if (mPublishHeadBackImg != null && listener != null) {
            mPublishHeadBackImg.setOnClickListener(mHeadBackListener);
        }
    }

    /**
     * The current page is recorded as the publish form only when the view becomes visible; hiding
     * it leaves the recorded page as it was.
     */
    public void setPublishViewVisibility(int visibility) {

        mPublishMainView.setVisibility(visibility);

        if (visibility == View.VISIBLE)
            mDiyThemeManger.setCurrentDisplayPage(DiyThemeConstants.PAGE_PUBLISH_INFO);
    }

    /**
     * Called by DiyThemeDownUtil when the theme download finishes; it switches the hint under the
     * download button to the completed text.
     */
    @Override
    public void onSuc() {
        mDownLoadThemeTipTv.setText(R.string.diy_publish_down_load_theme_completed_tip_txt);
    }

    @Override
    public void onFailed() {

    }

}
