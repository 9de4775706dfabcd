/*
 * Shows theme entries (HotFragBean) as rows of theme_sheet_item. Each row has the poster's name, a
 * formatted time, the entry title, a small image, and up to three preview lines taken from the
 * entry's content list. Titles and preview lines go through EmojiUtils.emojiRecovery before
 * display. Where that throws UnsupportedEncodingException, some paths fall back to the raw string
 * and others leave the view unchanged. Count and item lookups come straight from mInfo, and the
 * time is formatted by a PlayUtil instance obtained once in the constructor. Views are cached in a
 * holder stored in each row's tag.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.util.EmojiUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 主题页面选项页
 */

public class ThemeSheetAdapter extends PlayBaseAdapter<HotFragBean> {
    private List<HotFragBean> mInfo;
    /**
     * Obtained once per adapter from PlayUtil.getInstance(context), and used only to format the
     * creation time.
     */
    private PlayUtil mPlayUtil;

    public ThemeSheetAdapter(Context context, List<HotFragBean> infos) {
        super(context, infos);
        this.mInfo = infos;
        mPlayUtil = PlayUtil.getInstance(context);
    }


    /**
     * Reads mInfo directly, so the count follows that list as it is when the list view asks.
     */
    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public HotFragBean getItem(int i) {
        return mInfo.get(i);
    }

    /**
     * The id is the position, so ids change when items move.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is this file's own nested ReturnPostedHolder, which has more fields than the class
        // of the same name in ReturnPostedAdapter.
        ReturnPostedHolder mHolder = null;
        HotFragBean item = getItem(position);
        if (convertView == null) {
            mHolder = new ReturnPostedHolder();
            convertView = mInflater.inflate(R.layout.theme_sheet_item, parent, false);

            mHolder.mSmailImg = (ImageView) convertView.findViewById(R.id.small_icon);
            mHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
            mHolder.mTime = (TextView) convertView.findViewById(R.id.time);
            mHolder.mContent = (TextView) convertView.findViewById(R.id.content);
            mHolder.mThemeSheetText = (TextView) convertView.findViewById(R.id.theme_sheet_text);
            mHolder.mThemeSheetOneText = (TextView) convertView.findViewById(R.id.theme_one_sheet_text);
            mHolder.mThemeSheetTwoText = (TextView) convertView.findViewById(R.id.theme_two_sheet_text);
            mHolder.mLine = (View) convertView.findViewById(R.id.theme_sheet_line);
            mHolder.mThemeSheetLinear = (LinearLayout) convertView.findViewById(R.id.theme_sheet_linear);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ReturnPostedHolder) convertView.getTag();
        }


        // createTime is read as a count of seconds and multiplied by 1000 to get the milliseconds
        // formatMsgTime takes. For example, "1500000000" becomes 1500000000000. A non-numeric
        // string makes Long.valueOf throw NumberFormatException.
        if (EmptyUtils.isNotEmpty(item.getCreateTime())) {
            mHolder.mTime.setText(mPlayUtil.formatMsgTime(Long.valueOf(item.getCreateTime()) * 1000));
        }
        try {
            // If emojiRecovery throws, the exception is only printed and mContent is not set on
            // this bind.
            mHolder.mContent.setText(EmojiUtils.emojiRecovery(item.getTitle()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The nickname is preferred and the username is the fallback. If both are empty, or there
        // is no user, mTitle is not written on this bind.
        if (item.getUser() != null) {
            if (!TextUtils.isEmpty(item.getUser().getmNickName())) {
                mHolder.mTitle.setText(item.getUser().getmNickName());
            } else if (!TextUtils.isEmpty(item.getUser().getmUsername())) {
                mHolder.mTitle.setText(item.getUser().getmUsername());
            }
        }

        // The image comes from the item's own smallImg field, not from the user's head image.
        GlideUtils.loadImageViewLoding(mContext, item.getSmallImg(), mHolder.mSmailImg, 0, R.mipmap.default_avater);


        // Each pass sets the visibility of all three lines, so the last pass reached decides the
        // result. That is one, two or three visible lines for sizes 1, 2 and 3+. Entries past the
        // third are ignored. For a null or empty list, the three lines and the separator are
        // hidden.
        if (EmptyUtils.isNotEmpty(item.getContentList())) {
            List<String> infos = item.getContentList();
            int len = infos.size();
            for (int i = 0; i < len; i++) {
                if (i == 0) {
                    mHolder.mThemeSheetText.setVisibility(View.VISIBLE);
                    mHolder.mThemeSheetOneText.setVisibility(View.GONE);
                    mHolder.mThemeSheetTwoText.setVisibility(View.GONE);
                    mHolder.mLine.setVisibility(View.VISIBLE);
                    // On the first pass a conversion failure is only printed, whereas the later
                    // passes fall back to the raw strings.
                    try {
                        mHolder.mThemeSheetText.setText(EmojiUtils.emojiRecovery(item.getContentList().get(0)));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (i == 1) {
                    // For a list of two entries, this second pass is the last one, so lines one
                    // and two end visible and line three hidden.
                    mHolder.mThemeSheetText.setVisibility(View.VISIBLE);
                    mHolder.mThemeSheetOneText.setVisibility(View.VISIBLE);
                    mHolder.mThemeSheetTwoText.setVisibility(View.GONE);
                    mHolder.mLine.setVisibility(View.VISIBLE);
                    try {
                        mHolder.mThemeSheetText.setText(EmojiUtils.emojiRecovery(item.getContentList().get(0)));
                        mHolder.mThemeSheetOneText.setText(EmojiUtils.emojiRecovery(item.getContentList().get(1)));
                    } catch (UnsupportedEncodingException e) {
                        // The fallback writes the unconverted strings, so the lines still show the
                        // content when emoji conversion fails.
                        mHolder.mThemeSheetText.setText(item.getContentList().get(0));
                        mHolder.mThemeSheetOneText.setText(item.getContentList().get(1));
                        e.printStackTrace();
                    }
                } else if (i == 2) {
                    // From the third entry on every line is visible. For a list of five entries,
                    // passes 3 and 4 match no branch and change nothing.
                    mHolder.mThemeSheetText.setVisibility(View.VISIBLE);
                    mHolder.mThemeSheetOneText.setVisibility(View.VISIBLE);
                    mHolder.mThemeSheetTwoText.setVisibility(View.VISIBLE);
                    mHolder.mLine.setVisibility(View.VISIBLE);
                    try {
                        mHolder.mThemeSheetText.setText(EmojiUtils.emojiRecovery(item.getContentList().get(0)));
                        mHolder.mThemeSheetOneText.setText(EmojiUtils.emojiRecovery(item.getContentList().get(1)));
                        mHolder.mThemeSheetTwoText.setText(EmojiUtils.emojiRecovery(item.getContentList().get(2)));
                    } catch (UnsupportedEncodingException e) {
                        mHolder.mThemeSheetText.setText(item.getContentList().get(0));
                        mHolder.mThemeSheetOneText.setText(item.getContentList().get(1));
                        mHolder.mThemeSheetTwoText.setText(item.getContentList().get(2));
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // Only visibility is reset here; the lines keep whatever text they had from an earlier
            // bind.
            mHolder.mThemeSheetText.setVisibility(View.GONE);
            mHolder.mThemeSheetOneText.setVisibility(View.GONE);
            mHolder.mThemeSheetTwoText.setVisibility(View.GONE);
            mHolder.mLine.setVisibility(View.GONE);
        }
        // When a user is present, this replaces the first line's text with "username:first entry".
        // That first entry is emoji-converted, falling back to the raw string if conversion fails.
        if (EmptyUtils.isNotEmpty(item.getUser())) {
            // The list is checked again because this block runs whether or not the preview block
            // above ran.
            if (EmptyUtils.isNotEmpty(item.getContentList())) {
                try {
                    mHolder.mThemeSheetText.setText(item.getUser().getmUsername() + ":" + EmojiUtils.emojiRecovery(item.getContentList().get(0)));
                } catch (UnsupportedEncodingException e) {
                    mHolder.mThemeSheetText.setText(item.getUser().getmUsername() + ":" + item.getContentList().get(0));
                    e.printStackTrace();
                }
            }
        }
        return convertView;

    }

    /**
     * View cache for one theme row, attached with setTag and retrieved with getTag when the row is
     * reused.
     */
    public class ReturnPostedHolder {
        private TextView mVistes;
        private TextView mTitle;
        private ImageView mSmailImg;
        private TextView mTime;
        private TextView mContent;
        private TextView mThemeSheetText;
        private TextView mThemeSheetOneText;
        private TextView mThemeSheetTwoText;
        private View mLine;
        private LinearLayout mThemeSheetLinear;
    }
}
