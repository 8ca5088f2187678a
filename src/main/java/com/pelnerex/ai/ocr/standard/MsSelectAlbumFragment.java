/*
 * Lets the user pick a gallery image, shows it in a crop view behind a card-shaped frame, and
 * hands the cropped area to the hosting activity. The static Companion adds, shows or hides the
 * single fragment kept under the tag "MsSelectAlbumFragment" and records the card type in a shared
 * static field. Attaching launches the picker, and onActivityResult decodes a downsampled,
 * EXIF-rotated bitmap before making the hidden root view visible and setting the crop bounds. The
 * host must implement FragmentCallBack, which receives the cropped bitmap on confirm and
 * onAlbumCancel when the user cancels or a pick or decode fails.
 */
package com.pelnerex.ai.ocr.standard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnerex.ai.ocr.standard.view.CropView;
import com.pelnerex.ai.ocr.standard.view.OCRWindowView;
import com.pelnerex.ai.sdk.logger.MyLog;
import com.pelnerex.rco.ocr.StatusBarUtils;

import java.io.IOException;
import java.io.InputStream;

public final class MsSelectAlbumFragment extends Fragment {
    public static final class Companion {
        public Companion() {
        }

        /**
         * True only when the tagged fragment exists, is added, is not hidden and already has a
         * view; if any one of these fails the result is false.
         */
        public static boolean isShow(FragmentManager fragmentManager) {
            Fragment fragmentByTag = fragmentManager.findFragmentByTag("MsSelectAlbumFragment");
            if (fragmentByTag == null) {
                return false;
            }
            if (!fragmentByTag.isAdded() || fragmentByTag.isHidden() || fragmentByTag.getView() == null) {
                return false;
            }
            return true;
        }

        /**
         * i is the container view id and i2 the card type; commitNow applies the transaction
         * before the call returns, so the fragment is already in place afterwards.
         */
        public static void show(int i, int i2, FragmentManager fragmentManager) {
            Fragment findFragmentByTag = fragmentManager.findFragmentByTag("MsSelectAlbumFragment");
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            // A fragment created for a different card type is dropped and recreated
            if ((-1 == MsSelectAlbumFragment.cardType || MsSelectAlbumFragment.cardType != i2) && findFragmentByTag != null) {
                beginTransaction.remove(findFragmentByTag);
                findFragmentByTag = null;
            }
            // Recorded before any fragment is created so the next call compares against this type;
            // while it still holds -1, its static start value, any fragment already under the tag
            // is recreated instead of reused.
            MsSelectAlbumFragment.cardType = i2;
            // Showing a hidden fragment triggers onHiddenChanged, which hides the old image and
            // reopens the picker.
            if (findFragmentByTag != null) {
                beginTransaction.show(findFragmentByTag);
            } else {
                Fragment msSelectAlbumFragment = new MsSelectAlbumFragment();
                Bundle bundle = new Bundle();
                bundle.putInt(CARD_TYPE, i2);
                msSelectAlbumFragment.setArguments(bundle);
                // replace removes whatever else sits in the container, and the new fragment reads
                // its card type back from the CARD_TYPE argument in onCreate.
                beginTransaction.replace(i, msSelectAlbumFragment, "MsSelectAlbumFragment");
            }
            beginTransaction.commitNow();
        }

        /**
         * Only hides, so the fragment stays under the tag for a later show; nothing happens when
         * no fragment exists.
         */
        public static void hide(FragmentManager fragmentManager) {
            Fragment findFragmentByTag = fragmentManager.findFragmentByTag("MsSelectAlbumFragment");
            if (findFragmentByTag != null) {
                FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                beginTransaction.hide(findFragmentByTag);
                beginTransaction.commitNow();
            }
        }
    }

    /**
     * Host contract enforced in onAttach: detectBitmap receives the crop on confirm, and
     * onAlbumCancel reports a cancel or a failed load.
     */
    public interface FragmentCallBack {
        void detectBitmap(Bitmap bitmap);

        void onAlbumCancel();
    }

    public static final Companion Companion;
    /**
     * Argument key for the card type, set to "card_type" in the static block.
     */
    public static String CARD_TYPE;
    public static final String TAG = "MsSelectAlbumFragment";
    /**
     * Card type of the latest show call, shared by all instances; it stays -1 until the first
     * show.
     */
    public static int cardType;
    /**
     * This instance's card type taken from its arguments, 0 when none were given; it selects the
     * hint text and the frame style.
     */
    public int fragmentCardType;
    public OCRWindowView ocrWindowView;
    public CropView cropView;
    public FragmentCallBack fragmentCallBack;
    public TextView tvCardHint;

    /**
     * Posted from onActivityResult so the crop limits are read from the frame view's on-screen
     * position on a later main-thread pass, not right after the root view was made visible.
     */
    static final class RestrictBoundRunnable implements Runnable {
        final MsSelectAlbumFragment fragment;

        RestrictBoundRunnable(MsSelectAlbumFragment msSelectAlbumFragment) {
            this.fragment = msSelectAlbumFragment;
        }

        @Override
        public final void run() {
            this.fragment.cropView.setRestrictBound(this.fragment.getBitmapRect());
        }
    }

    /**
     * Hides the fragment first, then tells the host the selection was cancelled.
     */
    static final class CancelClickListener implements View.OnClickListener {
        final MsSelectAlbumFragment fragment;

        CancelClickListener(MsSelectAlbumFragment msSelectAlbumFragment) {
            this.fragment = msSelectAlbumFragment;
        }

        @Override
        public final void onClick(View view) {
            FragmentManager fragmentManager = this.fragment.getFragmentManager();
            if (fragmentManager != null) {
                Companion companion = MsSelectAlbumFragment.Companion;
                companion.hide(fragmentManager);
            }
            FragmentCallBack callBack = this.fragment.fragmentCallBack;
            if (callBack != null) {
                callBack.onAlbumCancel();
            }
        }
    }

    static final class RotateClickListener implements View.OnClickListener {
        final MsSelectAlbumFragment fragment;

        RotateClickListener(MsSelectAlbumFragment msSelectAlbumFragment) {
            this.fragment = msSelectAlbumFragment;
        }

        @Override
        public final void onClick(View view) {
            // Asks the crop view to rotate by 90 degrees on each tap.
            this.fragment.cropView.rotate(90);
        }
    }

    static final class OkClickListener implements View.OnClickListener {
        final MsSelectAlbumFragment fragment;

        OkClickListener(MsSelectAlbumFragment msSelectAlbumFragment) {
            this.fragment = msSelectAlbumFragment;
        }

        @Override
        public final void onClick(View view) {
            // Crops and hands the result to the host; when the crop view returns null nothing is
            // sent.
            this.fragment.startDet();
        }
    }

    /**
     * Builds the frame view's screen rectangle with top and bottom moved up by the status bar
     * height; for example a 1080×680 view at screen (0, 300) with a 72 px bar gives Rect(0, 228,
     * 1080, 908). Both the crop limits and the final crop use this rect, so they agree.
     */
    private final Rect getBitmapRect() {
        int[] iArr = new int[2];
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
        ImageView imageView = this.ocrWindowView;
        imageView.getLocationOnScreen(iArr);
        int i = iArr[0];
        int i2 = iArr[1] - statusBarHeight;
        int i3 = iArr[0];
        ImageView imageView2 = this.ocrWindowView;
        i3 += imageView2.getWidth();
        int i4 = iArr[1];
        ImageView imageView3 = this.ocrWindowView;
        return new Rect(i, i2, i3, (i4 + imageView3.getHeight()) - statusBarHeight);
    }

    private final void selectFromAlbum() {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        // Only a result carrying request code 2019 is handled in onActivityResult.
        startActivityForResult(intent, 2019);
    }

    private final void startDet() {
        Bitmap bitmap = this.cropView.getCroppedBitmap(getBitmapRect());
        if (bitmap != null) {
            FragmentCallBack fragmentCallBack = this.fragmentCallBack;
            if (fragmentCallBack != null) {
                fragmentCallBack.detectBitmap(bitmap);
            }
        }
    }

    /**
     * Returns true only when a bitmap was decoded and given to the crop view; a missing context or
     * stream gives false, and I/O errors propagate to onActivityResult, which treats them as
     * failure.
     */
    private final boolean parseData(Uri uri) throws IOException {
        boolean z = false;
        Context context = getContext();
        ContentResolver contentResolver;
        // The bounds pass consumes this stream, so the uri is opened a second time below to decode
        // the pixels.
        InputStream openInputStream = (context == null || (contentResolver = context.getContentResolver()) == null) ? null : contentResolver.openInputStream(uri);
        if (openInputStream == null) {
            return false;
        }
        try (InputStream inputStream = openInputStream) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = true;
            // Read before decoding; exifRotateAngle opens its own stream on the same uri.
            int exifRotateAngle = exifRotateAngle(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            int i = 1;
            // Halve the bounds until both fit within 1280 px to pick the sample size
            while (width > Math.ceil((double) 1280) || height > Math.ceil((double) 1280)) {
                width >>= 1;
                height >>= 1;
                // The sample size doubles with each halving, e.g. 4000×3000 becomes 2000×1500 then
                // 1000×750 with a sample size of 4; images already within 1280 keep size 1.
                i <<= 1;
            }
            options.inJustDecodeBounds = false;
            // The decoder shrinks each side by this factor, so the full-resolution image is never
            // loaded into memory.
            options.inSampleSize = i;
            Context context2 = getContext();
            ContentResolver contentResolver2;
            InputStream openInputStream2 = (context2 == null || (contentResolver2 = context2.getContentResolver()) == null) ? null : contentResolver2.openInputStream(uri);
            if (openInputStream2 == null) {
                return false;
            }
            try (InputStream inputStream2 = openInputStream2) {
                Bitmap decodeStream = BitmapFactory.decodeStream(inputStream2, null, options);
                if (decodeStream != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float) exifRotateAngle);
                    // Takes the halved width and height from the top-left corner and turns them by
                    // the EXIF angle, so a 90 or 270 degree photo comes out with width and height
                    // swapped.
                    decodeStream = Bitmap.createBitmap(decodeStream, 0, 0, width, height, matrix, false);
                    View view = getView();
                    if (view != null) {
                        // The root view was inflated GONE and is shown only once a bitmap is
                        // ready.
                        view.setVisibility(0);
                    }
                    this.cropView.setMinimumScale(0.8f);
                    this.cropView.setBitmap(decodeStream);
                    z = true;
                }
            }
        }
        return z;
    }

    /**
     * For content uris, returns the first row of the media DATA column; other schemes, a null
     * context, a null cursor or an empty result fall back to the uri's own path.
     */
    private String getFilePath(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Context context = getContext();
            if (context != null) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            return cursor.getString(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        return uri.getPath();
    }

    /**
     * Maps EXIF orientation values 3, 6 and 8 to 180, 90 and 270 degrees; every other value,
     * including a missing tag read as 0, gives 0.
     */
    private final int exifRotateAngle(Uri uri) throws IOException {
        int i = 0;
        InputStream inputStream = null;
        try {
            ExifInterface exifInterface;
            // ExifInterface's InputStream constructor needs API 24. Earlier versions are given the
            // file path behind the uri.
            if (Build.VERSION.SDK_INT < 24) {
                exifInterface = new ExifInterface(getFilePath(uri));
            } else {
                Context context = getContext();
                ContentResolver contentResolver;
                inputStream = (context == null || (contentResolver = context.getContentResolver()) == null) ? null : contentResolver.openInputStream(uri);
                exifInterface = new ExifInterface(inputStream);
            }
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case 3:
                    i = 180;
                    break;
                case 6:
                    i = 90;
                    break;
                case 8:
                    i = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Unreadable EXIF data leaves the image unrotated
        } finally {
            // Only the API 24+ branch opens a stream, so only that stream is closed here.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return i;
    }

    /**
     * Accepts only request 2019 with RESULT_OK (-1) and a data uri; any other result or a decode
     * failure hides the fragment and reports onAlbumCancel instead of leaving an empty crop view.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        boolean z;
        super.onActivityResult(i, i2, intent);
        if (i != 2019 || i2 != -1 || intent == null || intent.getData() == null) {
            z = false;
        } else {
            try {
                Uri data = intent.getData();
                z = parseData(data);
            } catch (Exception e) {
                e.printStackTrace();
                z = false;
            }
        }
        if (!z) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                Companion companion = Companion;
                companion.hide(fragmentManager);
            }
            FragmentCallBack fragmentCallBack = this.fragmentCallBack;
            if (fragmentCallBack != null) {
                fragmentCallBack.onAlbumCancel();
                return;
            }
            return;
        }
        ImageView imageView = this.ocrWindowView;
        imageView.post(new RestrictBoundRunnable(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCallBack) {
            this.fragmentCallBack = (FragmentCallBack) context;
            selectFromAlbum();
            return;
        }
        throw new RuntimeException("context must implement FragmentCallBack");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments2 = getArguments();
        this.fragmentCardType = arguments2 != null ? arguments2.getInt(CARD_TYPE) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.ms_ocr_fragment_ms_select_album, viewGroup, false);
        inflate.setVisibility(8);
        return inflate;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches a detached host.
        this.fragmentCallBack = null;
    }

    @Override
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        if (!z) {
            View view = getView();
            if (view != null) {
                view.setVisibility(8);
            }
            selectFromAlbum();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        View findViewById = view.findViewById(R.id.cropView);
        this.cropView = (CropView) findViewById;
        findViewById = view.findViewById(R.id.tvCardHint);
        this.tvCardHint = (TextView) findViewById;
        findViewById = view.findViewById(R.id.ocrWindowViewFrg);
        this.ocrWindowView = (OCRWindowView) findViewById;
        MyLog.dTag(TAG, "cardType:" + this.fragmentCardType);
        // The card type chooses the hint text and the frame style; any other value keeps the
        // layout's defaults.
        if (this.fragmentCardType == MsOCR.Type.ID_CARD_FRONT.getValue()) {
            TextView textView = this.tvCardHint;
            textView.setText("请将身份证人像面完整置于取景框内");
            OCRWindowView imageView = this.ocrWindowView;
            imageView.setStyle(OCRWindowView.ScanStyle.MANUAL_ID_CARD_FRONT);
        } else if (this.fragmentCardType == MsOCR.Type.ID_CARD_BACK.getValue()) {
            TextView textView2 = this.tvCardHint;
            textView2.setText("请将身份证国徽面完整置于取景框内");
            OCRWindowView imageView2 = this.ocrWindowView;
            imageView2.setStyle(OCRWindowView.ScanStyle.MANUAL_ID_CARD_BACK);
        } else if (this.fragmentCardType == MsOCR.Type.BANK_CARD.getValue()) {
            TextView textView3 = this.tvCardHint;
            textView3.setText("请将银行卡完整置于取景框内");
            OCRWindowView imageView3 = this.ocrWindowView;
            imageView3.setStyle(OCRWindowView.ScanStyle.MANUAL_BANK_CARD);
        }
        view.findViewById(R.id.imgSelectCancel).setOnClickListener(new CancelClickListener(this));
        view.findViewById(R.id.imgSelectRotate).setOnClickListener(new RotateClickListener(this));
        view.findViewById(R.id.imgSelectOk).setOnClickListener(new OkClickListener(this));
    }

    static {
        // The start value of -1 for cardType means show has not yet run.
        Companion = new Companion();
        CARD_TYPE = "card_type";
        cardType = -1;
    }
}
