/*
 * Collects identity card data for a caller. The user captures the portrait and emblem sides in one
 * of three ways: an in-app scanner activity, an OCR SDK, or a gallery photo sent to a network OCR
 * service. Recognized text fills editable fields, and the images are copied into a per-instance
 * save folder. Tapping next runs checkResult, then either returns the data at once or runs face
 * liveness against the portrait image and shows a result screen. Child-activity results and SDK
 * callbacks all write the same fields (image paths, bitmaps, scanType, scanOrientation). The
 * caller's callback sits in a static field set by startIdCardActivity and is called from myResult
 * just before the activity finishes.
 */
package com.pelnerex.ai.selfai.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.module.IdcardEntity;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsBitmapUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.LoadingDialog;
import com.pelnerex.ai.dr.faceoperate.FaceOperateHelper;
import com.pelnerex.ai.dr.faceoperate.result.FaceCorrectResult;
import com.pelnerex.ai.selfai.Component;
import com.pelnerex.ai.selfai.MSLiveManager;
import com.pelnerex.ai.selfai.MSOCRManager;
import com.pelnerex.ai.selfai.R;
import com.pelnerex.ai.commonlib.module.BankCardEntity;
import com.pelnerex.ai.selfai.entity.IDAndBankCardInfo;
import com.pelnerex.ai.selfai.entity.IDCardScanEntity;
import com.pelnerex.ai.selfai.entity.lby.MSFaceCompareImageType;
import com.pelnerex.ai.selfai.entity.lby.MSLiveCombModel;
import com.pelnerex.ai.selfai.entity.lby.MSLiveConfigModel;
import com.pelnerex.ai.selfai.entity.lby.MSLiveResponse;
import com.pelnerex.ai.selfai.entity.lby.MSLiveStatus;
import com.pelnerex.ai.selfai.entity.ocr.MSCardOCRStatus;
import com.pelnerex.ai.selfai.entity.ocr.MSIDCardEmblemModel;
import com.pelnerex.ai.selfai.entity.ocr.MSIDCardPortraitModel;
import com.pelnerex.ai.selfai.factory.AIFactory;
import com.pelnerex.ai.selfai.model.IDCard;
import com.pelnerex.ai.selfai.util.IDCardValidate;
import com.pelnerex.ai.selfai.util.OCRNetManager;
import com.pelnerex.ai.selfai.util.PermissonUtils;
import com.pelnerex.ai.selfai.view.SpinnerPopWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

public class IdcardActivity extends MsBaseActivity implements View.OnClickListener {
    private final static String TAG = "IdcardActivity";
    private static final String IS_LIVE = "isLive";
    private static final String IDCARD_INFO = "info";
    /**
     * Request codes for IdcardScanActivity front and back scans. msxfOcrResult and faceOcrResult
     * tell the card side apart by them. startScanIdcard picks 101 only when mode equals SCAN_FRONT
     * (1).
     */
    private final int RECOG_RESULT_CODE = 101;
    private final int RECOG_RESULT_CODE_BACK = 102;
    /**
     * Request code whose result is processed by handleResult(Intent). REQUEST_CODE_FACE_RESULT is
     * used for every AiResultActivity launch, whichever flow started it.
     */
    private final int REQUEST_CODE_FACE_LIVING = 2003;
    private final int REQUEST_CODE_FACE_RESULT = 1001;
    /**
     * Request code for the gallery pick started by startPhoto; its result is routed by
     * scanOrientation.
     */
    private final int REQUEST_PHOTO_PHOTO = 222;
    /**
     * Two to fifteen characters, each from the CJK Unified Ideographs range U+4E00 to U+9FA5.
     * Names with Latin letters, digits, spaces or a middle dot therefore fail with code 2.
     */
    public static final String REGEX_NAME = "^[\\u4e00-\\u9fa5]{2,15}$";
    /**
     * Object handed to the caller. It is filled by setDataToInfo and, after liveness, by
     * startFaceLive, and its isOcr flag becomes the callback's first argument.
     */
    private IDAndBankCardInfo mIDAndBankCardInfo;
    private RelativeLayout idcardTipLayout;
    private LinearLayout idcardInfoLayout;
    private View mRootView;
    private ImageView ivFront;
    private ImageView ivBack;
    private TextView mTvIdcardBackHint;
    private TextView tvIdcardFrontHint;
    private EditText etName;
    private EditText etSex;
    private EditText etNumber;
    private EditText etAddr;
    private EditText etValidity;
    private RadioGroup rbGroup;
    private Button btnNext;
    private FrameLayout flPrompt;
    private Context mContext;
    /**
     * Read from the intent. When true, a passing checkResult leads to face liveness instead of an
     * immediate return.
     */
    private boolean isLive;

    /**
     * Holds 0, 1 or 2, set by the radio group. Value 1 runs the MSOCRManager SDK scan and 2
     * launches IdcardScanActivity. onActivityResult routes results to faceOcrResult for 0 and to
     * msxfOcrResult for 2. initView checks the second button, so the value is 1 once the view is
     * built.
     */
    private int scanType = 0;
    /**
     * Static so it carries over from the launcher call to the new instance. Each
     * startIdCardActivity call replaces it.
     */
    private static IDCardInfoCallback mCallback;
    private Handler mHandler;
    private String mIdcard_info;
    private boolean isEdit = true;//信息是否可以修改
    private static final String IS_EDIT = "isEdit";
    /**
     * Absolute paths of the current front and back images. checkResult needs both to be non-empty,
     * and the front one is also the base face for liveness.
     */
    private String idcardFrontFilePath;
    private String idcardBackFilePath;
    /**
     * When non-empty, it replaces the front image as the ID face compared in handleResult(Intent).
     */
    private String idCardFace;
    /**
     * Creation-time millisecond stamp used as a file-name prefix in getSavePath. Each instance
     * therefore writes its own front and back files, and a rescan within the same instance
     * overwrites them.
     */
    private String pathTag;
    /**
     * Bitmaps shown in the two image views; both are recycled in onDestroy.
     */
    private Bitmap frontBm;
    private Bitmap backBm;


    /**
     * Passes only the live flag and the optional JSON prefill. With no IS_EDIT extra, onCreate
     * reads isEdit as false, so a prefilled card opens read-only, while an empty one is made
     * editable by initView.
     */
    public static void startIdCardActivity(Context context, String idcard_info, boolean isLive, IDCardInfoCallback call) {
        Intent intent = new Intent(context, IdcardActivity.class);
        intent.putExtra(IS_LIVE, isLive);
        intent.putExtra(IDCARD_INFO, idcard_info);
        context.startActivity(intent);
        mCallback = call;
    }

    //isEdit 信息是否可编辑
    public static void startIdCardActivity(Context context, String idcard_info, boolean isLive, boolean isEdit, IDCardInfoCallback call) {
        // Same as the four-argument launcher, but also lets the caller choose whether prefilled
        // data may be changed.
        Intent intent = new Intent(context, IdcardActivity.class);
        intent.putExtra(IS_LIVE, isLive);
        intent.putExtra(IS_EDIT, isEdit);
        intent.putExtra(IDCARD_INFO, idcard_info);
        context.startActivity(intent);
        mCallback = call;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent bar with light-status-bar icons, via the overridden setStatusBarColor2
        // below.
        setStatusBarColor2(Color.TRANSPARENT);
        setContentView(R.layout.activity_idcard_new);
        mHandler = new Handler(Looper.getMainLooper());
        mContext = this;
        Intent intent = getIntent();
        isLive = intent.getBooleanExtra(IS_LIVE, false);
        // Defaults to false when the extra is absent; initView later forces it to true if there is
        // no prefill.
        isEdit = intent.getBooleanExtra(IS_EDIT, false);
        // Taken once per instance so all scans in this screen share one file-name prefix.
        pathTag = String.valueOf(System.currentTimeMillis());
        mIdcard_info = intent.getStringExtra(IDCARD_INFO);
        // Starts empty; isOcr stays at its default until setDataToInfo or a failed liveness sets
        // it.
        mIDAndBankCardInfo = new IDAndBankCardInfo();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Title and back button are set on every start rather than once in onCreate.
        TextView titleTxt = (TextView) findViewById(R.id.title_text);
        titleTxt.setText(getResources().getString(R.string.idcard_title_));

        ImageButton leftTitleImg = (ImageButton) findViewById(R.id.title_left_img_btn);
        // The title bar may lack the back button, so the listener is attached only when the view
        // exists. Tapping it finishes without calling the callback.
        if (null != leftTitleImg) {
            leftTitleImg.setImageResource(R.mipmap.back_idcard);
            leftTitleImg.setOnClickListener(this);
        }
    }

    private void initView() {
        idcardTipLayout = (RelativeLayout) findViewById(R.id.idcard_tip_layout_idcard);
        idcardInfoLayout = (LinearLayout) findViewById(R.id.idcard_info_layout_idcard);
        mRootView = findViewById(R.id.root_view_idcard);
        ivFront = (ImageView) findViewById(R.id.idcard_iv_front_idcard);
        ivBack = (ImageView) findViewById(R.id.idcard_iv_back_idcard);
        mTvIdcardBackHint = (TextView) findViewById(R.id.tv_idcard_back_hint_idcard);
        tvIdcardFrontHint = (TextView) findViewById(R.id.tv_idcard_front_hint_idcard);
        etName = (EditText) findViewById(R.id.idcard_et_name_idcard);
        etSex = (EditText) findViewById(R.id.idcard_et_sex_idcard);
        etNumber = (EditText) findViewById(R.id.idcard_et_number_idcard);
        etAddr = (EditText) findViewById(R.id.idcard_et_addr_idcard);
        etValidity = (EditText) findViewById(R.id.idcard_et_validity_idcard);
        rbGroup = (RadioGroup) findViewById(R.id.idcard_rbGroup_idcard);
        flPrompt = (FrameLayout) findViewById(R.id.idcard_fl_prompt_idcard);
        btnNext = (Button) findViewById(R.id.idcard_btn_next_idcard);

        ivFront.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        findViewById(R.id.idcard_iv_close_prompt_idcard).setOnClickListener(this);
        // Two-colour HTML hints for the empty upload areas; refresh4IDEnd and the prefill replace
        // them with plain text.
        String idfrontPrompt = "<font color='#2E3F5C'>上传身份证</font><font color='#176CFF'><b>人像面</b></font>";
        tvIdcardFrontHint.setText(Html.fromHtml(idfrontPrompt));
        String idbackPrompt = "<font color='#2E3F5C'>上传身份证</font><font color='#176CFF'><b>国徽面</b></font>";
        mTvIdcardBackHint.setText(Html.fromHtml(idbackPrompt));
        // Maps each radio button to a scanType value; the ids are matched explicitly, so an
        // unknown id leaves scanType unchanged.
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.idcard_rb_1_idcard) {
                    scanType = 0;
                } else if (i == R.id.idcard_rb_2_idcard) {
                    scanType = 1;
                } else if (i == R.id.idcard_rb_3_idcard) {
                    scanType = 2;
                }
            }
        });

        // The listener is registered first, so this check fires it and sets scanType to 1.
        rbGroup.check(R.id.idcard_rb_2_idcard);
        // With prefill, the launcher's JSON is parsed into IdcardEntity, the fields and images are
        // shown, and the info layout appears at once. Any parse or view error is caught and
        // printed, and the page stays as far as it got.
        if (!TextUtils.isEmpty(mIdcard_info)) {
            try {
                Gson gson = new Gson();
                IdcardEntity entity = gson.fromJson(mIdcard_info, IdcardEntity.class);
                if (entity != null) {
                    String idName = entity.getIdName();
                    String idSex = entity.getIdSex();
                    String idNumber = entity.getIdNumber();
                    String idAddr = entity.getIdAddr();
                    String idValidity = entity.getIdValidity();
                    idcardFrontFilePath = entity.getIdFrontFilePath();
                    idcardBackFilePath = entity.getIdBackFilePath();
                    idcardTipLayout.setVisibility(View.GONE);
                    btnNext.setEnabled(true);
                    idcardInfoLayout.setVisibility(View.VISIBLE);
                    etName.setText(idName);
                    etSex.setText(idSex);
                    etNumber.setText(idNumber);
                    etAddr.setText(idAddr);
                    etValidity.setText(idValidity);
                    // Decodes the whole file at full size, unlike the sampled bitmaps used after a
                    // scan.
                    frontBm = BitmapFactory.decodeFile(idcardFrontFilePath);
                    ivFront.setImageBitmap(frontBm);
                    backBm = BitmapFactory.decodeFile(idcardBackFilePath);
                    ivBack.setImageBitmap(backBm);
                    // If the entity has no local path but does have a server file id, the image is
                    // downloaded. goToFileId fills the path field later, so until the download
                    // finishes checkResult still reports that image as missing (7 or 8).
                    if (idcardFrontFilePath == null && !TextUtils.isEmpty(entity.getFrontFileId())) {
                        goToFileId(entity, entity.getFrontFileId(), ivFront, true);
                    }
                    if (idcardBackFilePath == null && !TextUtils.isEmpty(entity.getBackFileId())) {
                        goToFileId(entity, entity.getBackFileId(), ivBack, false);
                    }
                    tvIdcardFrontHint.setText("点击重新上传");
                    mTvIdcardBackHint.setText("点击重新上传");

                    // The editable mode keeps the hints, prompt and a "完成" button. Read-only mode
                    // hides them and disables every text field; showSelectPop also refuses to open
                    // when isEdit is false.
                    if (isEdit) {
                        tvIdcardFrontHint.setVisibility(View.VISIBLE);
                        mTvIdcardBackHint.setVisibility(View.VISIBLE);
                        flPrompt.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.VISIBLE);
                        btnNext.setText("完成");
                        etName.setEnabled(true);
                        etSex.setEnabled(true);
                        etNumber.setEnabled(true);
                        etAddr.setEnabled(true);
                        etValidity.setEnabled(true);
                    } else {
                        tvIdcardFrontHint.setVisibility(View.GONE);
                        mTvIdcardBackHint.setVisibility(View.GONE);
                        flPrompt.setVisibility(View.GONE);
                        btnNext.setVisibility(View.GONE);
                        etName.setEnabled(false);
                        etSex.setEnabled(false);
                        etNumber.setEnabled(false);
                        etAddr.setEnabled(false);
                        etValidity.setEnabled(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No prefill means there is nothing to keep, so editing is forced on whatever the
            // intent said.
            isEdit = true;
        }
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        // scanOrientation is recorded before the popup opens. Its item listener, and
        // onActivityResult for gallery picks, use it to know which side was tapped.
        if (i == R.id.idcard_iv_front_idcard) {
            scanOrientation = SCAN_FRONT;
            showSelectPop();
        } else if (i == R.id.idcard_iv_back_idcard) {
            scanOrientation = SCAN_BACK;
            showSelectPop();
        } else if (i == R.id.idcard_btn_next_idcard) {
            doNext();
        } else if (i == R.id.idcard_iv_close_prompt_idcard) {
            flPrompt.setVisibility(View.GONE);
        } else if (i == R.id.title_left_img_btn) {
            finish();
        }
    }

    /**
     * Downloads a stored card image by file id into the image folder, named after the id. The
     * success callback's work is posted to mHandler (main looper) before touching fields and
     * views. It sets both this activity's path and the entity's path, then shows the decoded
     * image. A failure only logs, leaving the path null.
     */
    private void goToFileId(IdcardEntity idcardEntity, String fileId, ImageView imageView, boolean isFront) {
        HashMap<String, String> params = new HashMap<>();
        ApiManager.downTTSFile(mContext, fileId, params, MsFileUtils.getImgFolder(), fileId + "_idcard_front.jpg", new OkHttpUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFront) {
                            idcardFrontFilePath = file.getAbsolutePath();
                            idcardEntity.setIdFrontFilePath(file.getAbsolutePath());
                        } else {
                            idcardBackFilePath = file.getAbsolutePath();
                            idcardEntity.setIdBackFilePath(file.getAbsolutePath());
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception errCode) {
                MsLog.e("RoleAdapter", "Download pic fail:" + errCode.getMessage());
            }
        });
    }

    //检测信息
    private void doNext() {
        // All five fields are trimmed before validation, so surrounding spaces never cause a
        // failure.
        String name = etName.getText().toString().trim();
        String sex = etSex.getText().toString().trim();
        String number = etNumber.getText().toString().trim();
        String addr = etAddr.getText().toString().trim();
        String validity = etValidity.getText().toString().trim();
        // checkResult returns 0 on success, or a code from 1 to 8 for the first rule that failed.
        // Each code has its own toast below.
        int result = checkResult(name, sex, number, addr, validity);
        switch (result) {
            case 0:
                // Repeats the front-path rule from checkResult; on failure the button stays
                // enabled so the user can scan again.
                if (TextUtils.isEmpty(idcardFrontFilePath) || idcardFrontFilePath == null) {
                    Tools.showToast(this, "人像面有误请重新扫描", Toast.LENGTH_LONG);
                    break;
                }
                // Disabled to block repeat taps while liveness runs. startFaceLive re-enables it
                // on its early return and in its callback. The non-live branch finishes the
                // activity instead.
                btnNext.setEnabled(false);
                if (isLive) {
                    startFaceLive(name, number);
                } else {
                    setDataToInfo();
                    myResult(Activity.RESULT_OK, null);
                }
                break;
            case 1:
                Tools.showToast(this, "信息不完整!", Toast.LENGTH_SHORT);
                break;
            case 2:
                Tools.showToast(this, "姓名不合法!", Toast.LENGTH_SHORT);
                break;
            case 3:
                Tools.showToast(this, "身份证号不合法!", Toast.LENGTH_SHORT);
                break;
            case 4:
                Tools.showToast(this, "地址不合法!", Toast.LENGTH_SHORT);
                break;
            case 5:
                Tools.showToast(this, "身份证有效期不合法!", Toast.LENGTH_SHORT);
                break;
            case 6:
                Tools.showToast(this, "身份证有效期已逾期!", Toast.LENGTH_SHORT);
                break;
            case 7:
                Tools.showToast(this, "请上传身份证人像面!", Toast.LENGTH_SHORT);
                break;
            case 8:
                Tools.showToast(this, "请上传身份证国徽面!", Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * 判断状态
     *
     * @param name
     * @param sex
     * @param idNumber
     * @param addr
     * @param validity
     */
    private int checkResult(String name, String sex, String idNumber, String addr, String validity) {
        // Rules run in a fixed order and the first failure wins. For example, an empty address
        // reports 1 even if the name is also invalid.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(sex) || TextUtils.isEmpty(idNumber) || TextUtils.isEmpty(addr) || TextUtils.isEmpty(validity)) {
            return 1;
        }
        if (!Pattern.matches(REGEX_NAME, name)) {//姓名
            return 2;
        }
        // The first pattern accepts 15 digits: digit 1 to 9, seven digits, two-digit month,
        // two-digit day, three digits. The second accepts 18 characters laid out as 6 + 4-digit
        // year + month + day + 3 digits + a digit or X/x. A number matching neither returns 3.
        if (!Pattern.matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$", idNumber)
                && !Pattern.matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9Xx])$", idNumber)) {
            return 3;
        }
        //验证身份证校验码
        boolean b = IDCardValidate.validate_effective(idNumber);
        if (!b) {
            return 3;
        }
        // The address only needs at least 6 characters.
        if (addr.length() < 6) {
            return 4;
        }
        // Two layouts pass. One is 17 characters: 8 digits, a dash and 8 digits (8 + 1 + 8 = 17).
        // The other ends in "-长期" and is 11 characters long (8 + 1 + 2). Any other length or
        // missing dash returns 5.
        if (validity.length() != 17 || !validity.contains("-")) {
            if (!validity.contains("-长期")) {
                return 5;
            }
            if (validity.length() != 11) {
                return 5;
            }
        }
        // Splitting on "-" must give exactly two parts, so an extra dash also returns 5.
        String[] split = validity.split("-");
        if (split.length != 2) {
            return 5;
        }
        // Compares the end date in split[1] (yyyyMMdd) with today: year first, then month, then
        // day, returning 6 once it is earlier. For the "长期" form, substring(0, 4) throws, the
        // catch swallows it, and the expiry check is skipped. A non-numeric 8-character end date
        // is also let through this way.
        try {
            int year = Integer.parseInt(split[1].substring(0, 4));
            int year1 = Calendar.getInstance().get(Calendar.YEAR);
            if (year < year1) {
                return 6;
            } else if (year == year1) {
                int month = Integer.parseInt(split[1].substring(4, 6));
                int month1 = Calendar.getInstance().get(Calendar.MONTH) + 1;
                if (month < month1) {
                    return 6;
                } else if (month == month1) {
                    int date = Integer.parseInt(split[1].substring(6, 8));
                    int date1 = Calendar.getInstance().get(Calendar.DATE);
                    if (date < date1) {
                        return 6;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The image checks come last, so text errors are reported before missing photos.
        if (TextUtils.isEmpty(idcardFrontFilePath) || idcardFrontFilePath == null) {
            return 7;
        }
        if (TextUtils.isEmpty(idcardBackFilePath) || idcardBackFilePath == null) {
            return 8;
        }
        return 0;
    }

    /**
     * Reads the fields again rather than reusing doNext's values, so it can also run from the
     * liveness callback. The text "男" maps to "1" and anything else, including empty, to "2".
     * setOcr(true) marks the data as accepted until a failed liveness clears it.
     */
    public void setDataToInfo() {
        String name = etName.getText().toString().trim();
        String sex = etSex.getText().toString().trim();
        String number = etNumber.getText().toString().trim();
        String addr = etAddr.getText().toString().trim();
        String validity = etValidity.getText().toString().trim();
        mIDAndBankCardInfo.setName(name);
        mIDAndBankCardInfo.setGender("男".equals(sex) ? "1" : "2");
        mIDAndBankCardInfo.setIdNumber(number);
        mIDAndBankCardInfo.setAddress(addr);
        mIDAndBankCardInfo.setValidDate(validity);
        mIDAndBankCardInfo.setFrontPath(idcardFrontFilePath);
        mIDAndBankCardInfo.setBackPath(idcardBackFilePath);
        mIDAndBankCardInfo.setOcr(true);
    }

    /**
     * Returns "" unless the number matches one of the two checkResult patterns.
     */
    private String getSex(String idcard) {
        String sex = "";
        if (Pattern.matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$", idcard) ||
                Pattern.matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9Xx])$", idcard)) {
            // Takes the three characters just before the last one and uses their parity. For a
            // number ending in "1234", xStr is "123"; 123 is odd, so the result is "男".
            String xStr = idcard.substring(idcard.length() - 4, idcard.length() - 1);
            int i = Integer.parseInt(xStr);
            sex = i % 2 == 0 ? "女" : "男";
        }
        return sex;
    }

    //开始人脸识别
    private void startFaceLive(String name, String idCard) {
        //身份证识别信息有空时，恢复按钮后直接返回
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard) || TextUtils.isEmpty(idcardFrontFilePath)) {
            btnNext.setEnabled(true);
            return;
        }

        // The shared MSLiveManager singleton is configured before each start, with the guide and
        // screen detection on and captures saved under the living-image folder.
        MSLiveManager.getInstance().setLiveConfig(new MSLiveConfigModel.Builder()
                .isShowGuide(true)
                .screenDet(true)
                .setLivePath(MsFileUtils.getImgFolderName(MsFileUtils.IMG_LIVING_NAME))
                .build());

        // The capability type is 4 when DoubleRecordConfig's police-verify flag is set for this
        // context, and 2 otherwise. The model pairs it with the front image as a Profile base
        // face, plus the name and ID number.
        int serverCapabilityType = DoubleRecordConfig.getPoliceVerifyStatus(this) ? 4 : 2;
        //设置数据模型
        MSLiveCombModel model = new MSLiveCombModel.Builder()
                .serverCapabilityType(serverCapabilityType)
                .baseFaceImage(idcardFrontFilePath)
                .baseFaceImageType(MSFaceCompareImageType.Profile)
                .name(name)
                .idcardNumber(idCard)
                .build();

        // The callback re-enables next. It then always opens AiResultActivity, whose answer
        // arrives under REQUEST_CODE_FACE_RESULT in onActivityResult, where it can retry or
        // finish.
        MSLiveManager.getInstance().startLive(this, model, new MSLiveManager.Callback<MSLiveResponse>() {
            @Override
            public void onResponse(MSLiveStatus status, MSLiveResponse response) {
                btnNext.setEnabled(true);
                Intent intent = new Intent(IdcardActivity.this, AiResultActivity.class);
                intent.putExtra("title", "实名认证");
                if (status == MSLiveStatus.SUCCESS) {
                    setDataToInfo();
                    // Falls back to the front card image when the response has no live image path.
                    String liveImg = idcardFrontFilePath;
                    if (response != null && !TextUtils.isEmpty(response.liveImg)) {
                        liveImg = response.liveImg;
                    }
                    mIDAndBankCardInfo.setFaceLivePath(liveImg);
                    intent.putExtra("result", true);
                } else {
                    intent.putExtra("result", false);
                    // A failed liveness clears isOcr, so the caller later receives false even
                    // though the field data may be complete.
                    mIDAndBankCardInfo.setOcr(false);
                }
                intent.putExtra("liveRetCode", status.code);
                intent.putExtra("liveRetMessage", status.message);
                intent.putExtra("liveResponse", response);
                IdcardActivity.this.startActivityForResult(intent, REQUEST_CODE_FACE_RESULT);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only bitmaps still held are recycled, and the fields are cleared so no recycled bitmap
        // stays referenced.
        if (frontBm != null && !frontBm.isRecycled()) {
            frontBm.recycle();
            frontBm = null;
        }
        if (backBm != null && !backBm.isRecycled()) {
            backBm.recycle();
            backBm = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The OCR handlers run for every result, before the request-code switch, and each ignores
        // request codes that aren't its own. faceOcrResult receives requestCode as its resultCode
        // argument and compares it with the RECOG codes.
        if (scanType == 0) {
            faceOcrResult(requestCode, data);
        } else if (scanType == 2) {
            msxfOcrResult(requestCode, resultCode, data);
        }
        // Only RESULT_OK results for the liveness, result-screen and gallery codes continue; any
        // other result code is just logged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_FACE_LIVING) {
                // A liveness result without data finishes at once, without calling the caller's
                // callback.
                if (data == null) {
                    this.finish();
                    return;
                }

                handleResult(data);
            } else if (requestCode == REQUEST_CODE_FACE_RESULT) {
                // A result screen that returns no data still ends the flow through myResult.
                if (data == null) {
                    myResult(resultCode, null);
                } else {
                    // With retry set, liveness restarts with the current field text, which is not
                    // trimmed here, unlike in doNext.
                    boolean isRetry = data.getBooleanExtra("retry", false);
                    if (isRetry) {
                        startFaceLive(etName.getText().toString(), etNumber.getText().toString());
                    } else {
                        myResult(resultCode, data);
                    }
                }
            } else if (requestCode == REQUEST_PHOTO_PHOTO) {
                // Picks without a URI are ignored, leaving both sides as they were.
                if (data == null || data.getData() == null) {
                    return;
                }
                // The content URI is resolved to a file path. The front side goes through face
                // correction before OCR; the back goes straight to network OCR.
                String path = MsBitmapUtils.getAbsolutePath(mContext, data.getData());
                if (scanOrientation == SCAN_FRONT) {
                    //人像面先进行人脸矫正再识别
                    correctIdcardByFaceAndNet(path);
                } else if (scanOrientation == SCAN_BACK) {
                    idcardOcrNetBack(path);
                }
            }
        } else {
            MsLog.i(TAG, "操作取消");
        }
    }


    /**
     * Reports the isOcr flag and the collected data to the registered callback, if there is one,
     * then finishes. With no callback, the activity just closes.
     */
    private void myResult(int code, Intent intent) {
        if (mCallback != null) {
            mCallback.call(mIDAndBankCardInfo.isOcr(), mIDAndBankCardInfo);
        }
        finish();
    }

    /**
     * Receives whether the data was accepted and the data object itself, once, when the flow ends
     * through myResult.
     */
    public interface IDCardInfoCallback {
        void call(boolean isOcr, IDAndBankCardInfo info);
    }


    /**
     * Handles a liveness result. Code "1000" means the live capture succeeded, and the ID face is
     * then compared with the live image before the result screen is shown. Any other code goes
     * straight to the failure screen with its message.
     */
    private void handleResult(Intent data) {
        String code = data.getStringExtra("code");
        String msg = data.getStringExtra("msg");
        if ("1000".equals(code)) {//活体成功，调取人脸识别
            String liveFilePath = data.getStringExtra("imgPath");
            String idImgFace = idcardFrontFilePath;
            if (!TextUtils.isEmpty(idCardFace)) {
                idImgFace = idCardFace;
            }
            Bitmap idImg = BitmapFactory.decodeFile(idImgFace);
            Bitmap liveImg = BitmapFactory.decodeFile(liveFilePath);
            // The comparison runs only when both paths are non-empty; otherwise a "1000" code
            // counts as success without a face match.
            if (!TextUtils.isEmpty(idImgFace) && !TextUtils.isEmpty(liveFilePath)) {
                Component.IDetectFaceHelper detectFaceHelper = new AIFactory().createDetectFaceHelper();
                // A new helper is created, initialized and released around the single comparison,
                // so it holds nothing afterwards. The bitmaps are decoded before the empty-path
                // check and passed as they are.
                detectFaceHelper.init(this, 40, 4);
                boolean compareFaceIdacrdAndLivingBody = detectFaceHelper.compareFaceIdacrdAndLivingBody(idImg, liveImg, 4, 0.55);
                detectFaceHelper.release();
                if (!compareFaceIdacrdAndLivingBody) {
                    handleResult("400", "人脸比对失败");
                    MsLog.e(TAG, "OCR活体人脸比对失败");
                    return;
                }
            }
        }
        handleResult(code, msg);
    }


    /**
     * Opens the result screen titled for face recognition. Success passes result=true; a failure
     * also shows msg as a toast.
     */
    private void handleResult(String code, String msg) {
        Intent intent = new Intent(this, AiResultActivity.class);
        intent.putExtra("title", "人脸识别");
        if ("1000".equals(code)) {
            intent.putExtra("result", true);
        } else {
            Tools.showToast(this, msg, Toast.LENGTH_LONG);
            intent.putExtra("result", false);
        }
        startActivityForResult(intent, REQUEST_CODE_FACE_RESULT);
    }

    @Override
    public void setStatusBarColor2(int color) {
        // The light-status-bar flag needs API 23, so older devices only get the colour.
        // LAYOUT_FULLSCREEN lets content draw under the transparent bar.
        int sdk = Build.VERSION.SDK_INT;
        getWindow().setStatusBarColor(color);
        if (sdk >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Handles IdcardScanActivity results: 101 fills the front fields and image, 102 fills the
     * validity and back image. The Parcelable extra is cast without a type check.
     */
    private void msxfOcrResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOG_RESULT_CODE && resultCode == RESULT_OK && data != null) {
            Parcelable parcelableExtra2 = data.getParcelableExtra("idcard_result");
            IDCardScanEntity model = (IDCardScanEntity) parcelableExtra2;
            // Code 200 marks a successful scan; anything else shows the scanner's message and
            // leaves the current fields.
            if (model.getCode() != 200) {
                Tools.showToast(this,model.getMessage(),Toast.LENGTH_SHORT);
                return;
            }
            MsLog.e(TAG, "正面识别信息" + model.toString());
            idcardFrontFilePath = model.getFrontPath();
            idcardTipLayout.setVisibility(View.GONE);
            btnNext.setEnabled(true);
            idcardInfoLayout.setVisibility(View.VISIBLE);
            etName.setText(model.getName());
            // Gender "0" is shown as "女"; any other value, including null, as "男".
            etSex.setText("0".equals(model.getGender()) ? "女" : "男");
            etNumber.setText(model.getIdNumber());
            etAddr.setText(model.getAddress());
            // Sampled to the view's current size to limit memory, then shown in place of the
            // previous bitmap.
            frontBm = MsBitmapUtils.getSampleBm(idcardFrontFilePath, ivFront.getWidth(), ivFront.getHeight());
            ivFront.setImageBitmap(frontBm);
            flPrompt.setVisibility(View.VISIBLE);
        } else if (requestCode == RECOG_RESULT_CODE_BACK && resultCode == RESULT_OK && data != null) {
            Parcelable parcelableExtra = data.getParcelableExtra("idcard_result");
            IDCardScanEntity idCardModel = (IDCardScanEntity) parcelableExtra;
            if (idCardModel.getCode() != 200) {
                Tools.showToast(this,idCardModel.getMessage(),Toast.LENGTH_SHORT);
                return;
            }
            MsLog.e(TAG, "背面识别信息" + idCardModel.toString());
            idcardBackFilePath = idCardModel.getBackPath();
            idcardTipLayout.setVisibility(View.GONE);
            btnNext.setEnabled(true);
            idcardInfoLayout.setVisibility(View.VISIBLE);
            etValidity.setText(idCardModel.getValidDate());
            backBm = MsBitmapUtils.getSampleBm(idcardBackFilePath, ivBack.getWidth(), ivBack.getHeight());
            ivBack.setImageBitmap(backBm);
            flPrompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the SDK portrait-side OCR, saving to this instance's front path. On success it fills
     * name, sex, number and address, uses the SDK's card image as the front path, and marks the
     * hint for re-upload. On failure it shows the status message.
     */
    private void startIdCard() {
        MSOCRManager.getInstance().startAutoIDCardPortraitOCR(this, getSavePath(SCAN_FRONT), new MSOCRManager.Callback<MSIDCardPortraitModel>() {
            @Override
            public void onResponse(MSCardOCRStatus status, MSIDCardPortraitModel result) {
                if (status == MSCardOCRStatus.SUCCESS) {
                    MsLog.e(TAG, "正面识别信息" + result.toString());
                    idcardFrontFilePath = result.getCardPortraitImg();
                    idcardTipLayout.setVisibility(View.GONE);
                    btnNext.setEnabled(true);
                    idcardInfoLayout.setVisibility(View.VISIBLE);
                    etName.setText(result.getName());
                    etSex.setText(result.getSex());
                    etNumber.setText(result.getCardNo());
                    etAddr.setText(result.getAddress());
                    frontBm = MsBitmapUtils.getSampleBm(idcardFrontFilePath, ivFront.getWidth(), ivFront.getHeight());
                    ivFront.setImageBitmap(frontBm);
                    flPrompt.setVisibility(View.VISIBLE);
                    refresh4IDEnd(1);
                } else {
                    Tools.showToast(IdcardActivity.this, status.message, Toast.LENGTH_SHORT);
                }
            }
        });

    }

    /**
     * Makes sure the image folder exists, then builds the file name from pathTag and the side.
     * With pathTag "T", the front path is "<folder>/T_idcard_front_info.jpg". Any value other than
     * SCAN_FRONT gives the back name, and an empty pathTag drops the prefix.
     */
    private String getSavePath(int scanOrientation) {
        String idcardFace = MsFileUtils.getImgFolder();
        File imgFile = new File(idcardFace);
        if (!imgFile.exists()) {
            imgFile.mkdirs();
        }
        String path;
        if (!TextUtils.isEmpty(pathTag)) {
            if (scanOrientation == SCAN_FRONT) {
                path = new File(imgFile, pathTag + "_idcard_front_info.jpg").getPath();
            } else {
                path = new File(imgFile, pathTag + "_idcard_back_info.jpg").getPath();
            }
        } else {
            if (scanOrientation == SCAN_FRONT) {
                path = new File(imgFile, "idcard_front_info.jpg").getPath();
            } else {
                path = new File(imgFile, "idcard_back_info.jpg").getPath();
            }
        }
        return path;
    }

    /**
     * Same as startIdCard for the emblem side: it fills only the validity field from the expiry
     * date and stores the back image path.
     */
    private void startIdCardBack() {
        MSOCRManager.getInstance().startAutoIDCardEmblemOCR(this, getSavePath(SCAN_BACK), new MSOCRManager.Callback<MSIDCardEmblemModel>() {
            @Override
            public void onResponse(MSCardOCRStatus status, MSIDCardEmblemModel result) {
                if (status == MSCardOCRStatus.SUCCESS) {
                    MsLog.e(TAG, "背面识别信息" + result.toString());
                    idcardBackFilePath = result.getCardEmblemImg();
                    idcardTipLayout.setVisibility(View.GONE);
                    btnNext.setEnabled(true);
                    idcardInfoLayout.setVisibility(View.VISIBLE);
                    etValidity.setText(result.getExpireDate());
                    backBm = MsBitmapUtils.getSampleBm(idcardBackFilePath, ivBack.getWidth(), ivBack.getHeight());
                    ivBack.setImageBitmap(backBm);
                    flPrompt.setVisibility(View.VISIBLE);
                    refresh4IDEnd(2);
                } else {
                    Tools.showToast(IdcardActivity.this, status.message, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Card-side values kept in scanOrientation and passed to the scanner. startScanIdcard relies
     * on SCAN_FRONT being 1 when choosing the request code.
     */
    private final static int SCAN_FRONT = 1;
    private final static int SCAN_BACK = 2;
    private int scanOrientation;
    private SpinnerPopWindow spinnerPopWindow;

    /**
     * Does nothing while the screen is read-only. The popup is built once and reused.
     */
    private void showSelectPop() {
        if (!isEdit) {
            return;
        }
        if (spinnerPopWindow == null) {
            spinnerPopWindow = new SpinnerPopWindow(this, "拍照", "从手机相册选择", "取消");
            // The listener reads scanOrientation when an item is clicked, so the one popup serves
            // both sides.
            spinnerPopWindow.setItemSelectListener(new SpinnerPopWindow.MItemSelectListener() {
                @Override
                public void onItemClick(int poi) {
                    if (spinnerPopWindow.isShowing()) {
                        spinnerPopWindow.dismiss();
                    }
                    // Item 0 scans with the camera and item 1 opens the gallery; the third item
                    // ("取消") only dismisses.
                    switch (poi) {
                        case 0:
                            startScanIdcard(scanOrientation);
                            break;
                        case 1:
                            startPhoto();
                            break;
                    }
                }
            });
        }
        spinnerPopWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    //从相册选择图片，选择结果再进行网络识别或校正
    public void startPhoto() {
        // Any image type may be picked; onActivityResult turns the returned URI into a path.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PHOTO_PHOTO);
    }

    /**
     * Only scanType 1 and 2 start a capture here: 1 through the OCR SDK, 2 through
     * IdcardScanActivity.
     */
    private void startScanIdcard(int mode) {
        if (scanType == 1) {
            if (mode == SCAN_FRONT) {
                startIdCard();
            } else if (mode == SCAN_BACK) {
                startIdCardBack();
            }
        } else if (scanType == 2) {
            // If either permission is missing, both are requested and no scan starts. The user must
            // tap again after granting.
            if (!PermissonUtils.getInstance().hasPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                PermissonUtils.getInstance().requestPermission(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else {
                // mode is passed on both as the side flag and, through getSavePath, as the target
                // file. Request code 101 is used when mode is 1, otherwise 102.
                Intent intent = new Intent(this, IdcardScanActivity.class);
                intent.putExtra("idcard_f_b", mode);
                intent.putExtra("idcard_path", getSavePath(mode));
                startActivityForResult(intent, mode == 1 ? RECOG_RESULT_CODE : RECOG_RESULT_CODE_BACK);
            }
        }
    }

    /**
     * Handles scanner results carrying a serializable IDCard. A missing recogCode defaults to -1
     * and is ignored like any non-zero code. A null card shows an empty-data toast.
     */
    private void faceOcrResult(int resultCode, Intent data) {
        if (data != null && resultCode == RECOG_RESULT_CODE) {
            int recogCode = data.getIntExtra("recogCode", -1);
            IDCard idCard = (IDCard) data.getSerializableExtra("card");
            // 只处理识别成功的结果
            if (recogCode != 0) {
                return;
            }
            if (idCard == null) {
                Tools.showToast(IdcardActivity.this, "获取数据为空!", Toast.LENGTH_SHORT);
                return;
            }
            MsLog.e(TAG, "正面识别信息:" + idCard.name + "\t" + idCard.sex + "\t" + idCard.id + "\t" + idCard.address + "\t" + idCard.idcardPath + "\t" + idCard.headPath);
            // The recognized image is copied to this instance's save path and the field points at
            // the copy, while the preview decodes the original path.
            idcardFrontFilePath = getSavePath(SCAN_FRONT);
            saveToPath(idCard.idcardPath, idcardFrontFilePath);
            idcardTipLayout.setVisibility(View.GONE);
            btnNext.setEnabled(true);
            idcardInfoLayout.setVisibility(View.VISIBLE);
            etName.setText(idCard.name);
            etSex.setText(idCard.sex);
            etNumber.setText(idCard.id);
            etAddr.setText(idCard.address);
            frontBm = MsBitmapUtils.getSampleBm(idCard.idcardPath, ivFront.getWidth(), ivFront.getHeight());
            ivFront.setImageBitmap(frontBm);
            flPrompt.setVisibility(View.VISIBLE);
        } else if (data != null && resultCode == RECOG_RESULT_CODE_BACK) {
            int recogCode = data.getIntExtra("recogCode", -1);
            IDCard idCard = (IDCard) data.getSerializableExtra("card");
            if (recogCode != 0) {
                return;
            }
            if (idCard == null) {
                Tools.showToast(IdcardActivity.this, "获取数据为空!", Toast.LENGTH_SHORT);
                return;
            }
            MsLog.e(TAG, "背面识别信息:" + idCard.validityTime + "\t" + idCard.idcardPath);
            idcardBackFilePath = getSavePath(SCAN_BACK);
            saveToPath(idCard.idcardPath, idcardBackFilePath);
            idcardTipLayout.setVisibility(View.GONE);
            btnNext.setEnabled(true);
            idcardInfoLayout.setVisibility(View.VISIBLE);
            etValidity.setText(idCard.validityTime);
            backBm = MsBitmapUtils.getSampleBm(idCard.idcardPath, ivBack.getWidth(), ivBack.getHeight());
            ivBack.setImageBitmap(backBm);
            flPrompt.setVisibility(View.VISIBLE);
        }
    }

    //人像面先在后台线程进行人脸矫正，矫正成功则识别矫正后的图片，否则识别原图
    private void correctIdcardByFaceAndNet(String path) {
        // A gallery path may not name an existing file, so a toast ends the flow before any work
        // starts.
        if (!new File(path).exists()) {
            Tools.showToast(mContext, "相册选择失败", Toast.LENGTH_SHORT);
            return;
        }
        LoadingDialog.getInstance().showDialog(mContext, "");
        // Face correction runs on a new thread while the loading dialog is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File imgFile = new File(MsFileUtils.getImgFolder());
                if (!imgFile.exists()) {
                    imgFile.mkdirs();
                }
                // The name is timestamped, so the file exists only if this run's correction saved
                // it; the UI step uses that to choose its input.
                File correctFile = new File(imgFile, System.currentTimeMillis() + "_correct_idcard_front.jpg");
                FaceOperateHelper faceOperateHelper = new FaceOperateHelper();
                faceOperateHelper.init(mContext);
                // If correction fails, nothing is saved, and the helper is still released below.
                FaceCorrectResult correctResult = faceOperateHelper.faceCorrect(BitmapFactory.decodeFile(path));
                if (correctResult.isSuccess()) {
                    MsBitmapUtils.saveBitmap(correctResult.getRetBitmap(), correctFile.getAbsolutePath());
                }
                faceOperateHelper.unInit();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Prefers the corrected image and falls back to the original path.
                        if (correctFile.exists()) {
                            idcardOcrNetFront(correctFile.getAbsolutePath());
                        } else {
                            idcardOcrNetFront(path);
                        }
                    }
                });
            }
        }).start();
    }

    //网络请求身份证识别
    private void idcardOcrNetFront(String path) {
        // Sends the front image to the network OCR service. On success it fills the four front
        // fields, copies the returned image to this instance's front path, and shows it with
        // CENTER_CROP.
        OCRNetManager.identifyIDCardFront(mContext, path, new OCRNetManager.OCRNetCallback() {
            @Override
            public void onResult(int code, String message, IdcardEntity idcardFront, BankCardEntity bankCard) {
                // Code 1000 is success. Codes 1001, 1002 and 1003 show a toast with the service
                // message appended; any other code is ignored silently.
                if (code == 1000) {
                    idcardTipLayout.setVisibility(View.GONE);
                    btnNext.setEnabled(true);
                    idcardInfoLayout.setVisibility(View.VISIBLE);
                    etName.setText(idcardFront.getIdName());
                    etSex.setText(idcardFront.getIdSex());
                    etNumber.setText(idcardFront.getIdNumber());
                    etAddr.setText(idcardFront.getIdAddr());
                    // The path field points at the copy in the save folder, not at the file the
                    // service returned.
                    idcardFrontFilePath = getSavePath(SCAN_FRONT);
                    saveToPath(idcardFront.getIdFrontFilePath(), idcardFrontFilePath);
                    frontBm = MsBitmapUtils.getSampleBm(idcardFrontFilePath, ivFront.getWidth(), ivFront.getHeight());
                    ivFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivFront.setImageBitmap(frontBm);
                    flPrompt.setVisibility(View.VISIBLE);
                    refresh4IDEnd(1);
                } else if (code == 1002) {
                    Tools.showToast(mContext, "参数错误" + message, Toast.LENGTH_SHORT);
                } else if (code == 1001) {
                    Tools.showToast(mContext, "识别失败,请更换清晰的图片" + message, Toast.LENGTH_SHORT);
                } else if (code == 1003) {
                    Tools.showToast(mContext, "服务器未响应" + message, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Network OCR for the emblem side. It handles the same codes as idcardOcrNetFront, but on
     * success fills only the validity field and the back image.
     */
    private void idcardOcrNetBack(String path) {
        OCRNetManager.identifyIDCardBack(mContext, path, new OCRNetManager.OCRNetCallback() {
            @Override
            public void onResult(int code, String message, IdcardEntity idcardBack, BankCardEntity bankCard) {
                if (code == 1000) {
                    idcardTipLayout.setVisibility(View.GONE);
                    btnNext.setEnabled(true);
                    idcardInfoLayout.setVisibility(View.VISIBLE);
                    etValidity.setText(idcardBack.getIdValidity());
                    idcardBackFilePath = getSavePath(SCAN_BACK);
                    saveToPath(idcardBack.getIdBackFilePath(), idcardBackFilePath);
                    backBm = MsBitmapUtils.getSampleBm(idcardBackFilePath, ivBack.getWidth(), ivBack.getHeight());
                    ivBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivBack.setImageBitmap(backBm);
                    flPrompt.setVisibility(View.VISIBLE);
                    refresh4IDEnd(2);
                } else if (code == 1002) {
                    Tools.showToast(mContext, "参数错误" + message, Toast.LENGTH_SHORT);
                } else if (code == 1001) {
                    Tools.showToast(mContext, "识别失败,请更换清晰的图片" + message, Toast.LENGTH_SHORT);
                } else if (code == 1003) {
                    Tools.showToast(mContext, "服务器未响应" + message, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * A value of 1 updates the front hint; any other value updates the back hint. The styled HTML
     * prompt is replaced with plain "点击重新上传" text.
     */
    private void refresh4IDEnd(int iDface) {
        if (1 == iDface) {
            tvIdcardFrontHint.setText("点击重新上传");
        } else {
            mTvIdcardBackHint.setText("点击重新上传");
        }
    }

    /**
     * Copies the file at idcardPath to face, overwriting any existing file. A missing source only
     * shows a toast; IO errors are printed and swallowed.
     */
    private void saveToPath(String idcardPath, String face) {
        File file = new File(idcardPath);
        if (!file.exists()) {
            Tools.showToast(IdcardActivity.this, "文件不存在", Toast.LENGTH_SHORT);
            return;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            FileOutputStream fos = new FileOutputStream(face);
            byte[] buff = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream. Only len bytes of each chunk are written, since
            // the last read may fill just part of the 1024-byte buffer.
            while ((len = fis.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            fos.flush();
            fis.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
