/*
 * Reads the picker options from the launching intent, loads image paths from MediaStore into
 * mPhotos once storage may be read, and shows them through PhotoAdapter, which puts a camera cell
 * (a null item) first when asked. A grid tap either starts the camera, picks one path at once, or
 * toggles a path in mSelected. Every pick goes through choose, which sends it to the cropper, to
 * the head event or to finishWith, the one place a result is set. A camera shot comes back through
 * onActivityResult and is picked like a tap.
 */
package com.callevex.playgame.photopicker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callevex.playgame.R;
import com.callevex.playgame.photopicker.utils.ImageCaptureManager;
import com.callevex.playgame.rxjavaretrofit.util.ImageUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker behind PhotoPicker: a grid of the device's images (newest first), with a camera cell
 * first when asked. With one photo allowed a tap picks it; otherwise taps mark up to the allowed
 * count and the right top-bar button hands them back. A long press previews an image when enabled.
 */
public class PhotoPickerActivity extends Activity {
    /**
     * Two codes, because one goes to startActivityForResult and the other to requestPermissions,
     * and each callback checks its own.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_READ_STORAGE = 2;
    /** Side in pixels of the head image cut in head mode. */
    private static final int HEAD_SIZE = 300;

    /**
     * Set once in onCreate from the intent extras; an mMaxCount of 1 or less means single-pick
     * mode.
     */
    private int mMaxCount;
    private boolean mShowCamera;
    private boolean mShowGif;
    private boolean mPreviewEnabled;
    private boolean mCropEnabled;
    private boolean mHeadEnabled;
    /**
     * Image paths in query order, newest first; grid position 0 maps to index 0 here only when the
     * camera cell is off.
     */
    private final List<String> mPhotos = new ArrayList<>();
    /**
     * Paths marked in multi-pick mode, in tap order; the tap handler adds only while the size is
     * below mMaxCount, so it never grows past that.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private ImageCaptureManager mCaptureManager;
    private PhotoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_picker_activity);
        Intent intent = getIntent();
        // With no extras at all this reads 9, true, false, true, false, false, matching the
        // defaults PhotoPicker's builder leaves to the activity.
        mMaxCount = intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        mShowCamera = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);
        mShowGif = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false);
        mPreviewEnabled = intent.getBooleanExtra(PhotoPicker.EXTRA_PREVIEW_ENABLED, true);
        mCropEnabled = intent.getBooleanExtra(PhotoPicker.EXTRA_CROP_ENABLED, false);
        mHeadEnabled = intent.getBooleanExtra(PhotoPicker.EXTRA_HEAD_ENABLED, false);
        mCaptureManager = new ImageCaptureManager(this);

        TopBarView topBar = (TopBarView) findViewById(R.id.photo_picker_bar);
        topBar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The confirm button gets a listener only in multi-pick mode; in single-pick mode a tap
        // finishes at once.
        if (mMaxCount > 1) {
            topBar.setRightViewListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mSelected.isEmpty()) {
                        // A copy is passed so later changes to mSelected can't alter the list that
                        // choose may hold until the cropper reports back.
                        choose(new ArrayList<>(mSelected));
                    }
                }
            });
        }

        GridView grid = (GridView) findViewById(R.id.photo_grid);
        mAdapter = new PhotoAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mAdapter.getItem(position);
                // getItem returns null only for the camera cell, so null here means take a photo.
                if (path == null) {
                    takePhoto();
                } else if (mMaxCount <= 1) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(path);
                    choose(one);
                } else if (mSelected.contains(path)) {
                    mSelected.remove(path);
                    mAdapter.notifyDataSetChanged();
                } else if (mSelected.size() < mMaxCount) {
                    mSelected.add(path);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // With mMaxCount 3 and three paths marked, a fourth path is refused and a
                    // toast names the limit.
                    ToastUtil.show(PhotoPickerActivity.this, "最多选择" + mMaxCount + "张图片");
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mAdapter.getItem(position);
                // The camera cell, and every cell when preview is off, leave the long press
                // unhandled.
                if (!mPreviewEnabled || path == null) {
                    return false;
                }
                preview(path);
                return true;
            }
        });

        // Without read permission the grid stays empty until onRequestPermissionsResult reports a
        // grant; a denial leaves it empty.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before reading index 0.
        if (requestCode == REQUEST_READ_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        // Unless GIFs are wanted, rows whose MIME type is image/gif are left out, with the type
        // passed as a bound argument.
        String selection = mShowGif ? null : MediaStore.Images.Media.MIME_TYPE + " != ?";
        String[] args = mShowGif ? null : new String[]{"image/gif"};
        // Only the DATA column is asked for, so getString(0) below is the file path, and
        // DATE_ADDED DESC puts the newest image first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, args,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Clearing first keeps a repeated load from adding the same paths twice.
        mPhotos.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPhotos.add(cursor.getString(0));
            }
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void takePhoto() {
        try {
            // dispatchTakePictureIntent creates the target file before returning, which is why it
            // can throw; the path it records is read back in onActivityResult.
            startActivityForResult(mCaptureManager.dispatchTakePictureIntent(), REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.show(PhotoPickerActivity.this, "无法创建照片文件，请检查存储");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // The scan broadcast makes the new file visible to MediaStore; the shot is then picked
            // directly instead of being shown in the grid.
            mCaptureManager.galleryAddPic();
            ArrayList<String> taken = new ArrayList<>();
            taken.add(mCaptureManager.getCurrentPhotoPath());
            choose(taken);
        }
    }

    /** Hands the paths on as the caller asked: to the cropper, as a head image, or back as the result. */
    private void choose(final ArrayList<String> paths) {
        // Crop takes precedence over head; both use only the first path, yet the full list is
        // still returned.
        if (mCropEnabled) {
            // The listener is stored on PicCopperActivity and calls finishWith with the captured
            // paths when onPicCopperClick runs, so this activity stays open until then.
            PicCopperActivity.setListener(new PicCopperActivity.OnPicCopperListener() {
                @Override
                public void onPicCopperClick() {
                    finishWith(paths);
                }
            });
            Intent intent = new Intent(this, PicCopperActivity.class);
            intent.putExtra("imagePath", paths.get(0));
            intent.putExtra("cropEnabled", true);
            startActivity(intent);
        } else if (mHeadEnabled) {
            // The head bitmap is posted before finishing, and the path list is still returned as
            // the result.
            EventBus.getDefault().post(new ClipPicEvent(clipHead(paths.get(0))));
            finishWith(paths);
        } else {
            finishWith(paths);
        }
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        // The list goes back under KEY_SELECTED_PHOTOS, the public key PhotoPicker gives callers.
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The middle square of the image, scaled to HEAD_SIZE. */
    private static Bitmap clipHead(String path) {
        Bitmap bitmap = ImageUtils.getSmallBitmap(path, HEAD_SIZE, HEAD_SIZE);
        // For a bitmap of 300x450, side is 300 and the crop starts at (0, 75), the vertical
        // middle.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        // Scaling again makes the output exactly HEAD_SIZE square, whatever size the decode
        // returned.
        return Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
    }

    private void preview(String path) {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(this);
        // Glide loads the file asynchronously, so the dialog can show before the image appears in
        // it.
        Glide.with(this).load(new File(path)).into(image);
        dialog.setContentView(image);
        dialog.show();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera when it is shown; with no images and the camera on,
            // the count is 1.
            return mPhotos.size() + (mShowCamera ? 1 : 0);
        }

        /** The image path, or null for the camera cell. */
        @Override
        public String getItem(int position) {
            if (mShowCamera) {
                // Behind the camera cell the positions shift by one, so position 3 reads
                // mPhotos.get(2).
                return position == 0 ? null : mPhotos.get(position - 1);
            }
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are recycled, so both branches below reset the image and the mark's text
                // and visibility.
                convertView = getLayoutInflater().inflate(R.layout.photo_picker_item, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.photo_picker_image);
            TextView mark = (TextView) convertView.findViewById(R.id.photo_picker_mark);
            String path = getItem(position);
            if (path == null) {
                image.setImageResource(R.drawable.photo_picker_camera);
                mark.setText("拍照");
                mark.setVisibility(View.VISIBLE);
            } else {
                Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop().into(image);
                mark.setText("已选");
                // The mark follows mSelected, which is why the tap handler calls
                // notifyDataSetChanged after each change.
                mark.setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
