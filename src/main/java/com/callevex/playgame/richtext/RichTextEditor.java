/*
 * Holds the content as the children of one vertical LinearLayout inside the ScrollView, starting
 * with a single EditText. mLastFocusEdit tracks the text box that last gained focus.
 * insertAtCursor splits that box at the cursor, puts the new tag TextView or ImageView after it,
 * adds a new EditText with the rest of the text after that, and moves focus there. Each tag or
 * image keeps its value as its view tag, which getmDataList reads back by walking the children in
 * order.
 */
package com.callevex.playgame.richtext;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Editor of a post made of text, tags and images in a column. A tag or an image goes in at the
 * cursor: the text there is split and the tag or image sits between the two parts.
 */
public class RichTextEditor extends ScrollView {
    private final LinearLayout mAllLayout;
    private EditText mLastFocusEdit;
    /**
     * Starts empty, so a tag added before initTagMap gets a null view tag.
     */
    private Map<String, String> mTagMap = new HashMap<>();

    private final OnFocusChangeListener mFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Only EditTexts made by createEditText carry this listener, so the cast holds.
                mLastFocusEdit = (EditText) v;
            }
        }
    };

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAllLayout = new LinearLayout(context);
        mAllLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mAllLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The first box is also the first insertion target, before any focus change happens.
        mLastFocusEdit = createEditText("请输入内容");
        mAllLayout.addView(mLastFocusEdit);
    }

    /** Tag name to its url; an added tag's url is what getmDataList hands back for it. */
    public void initTagMap(Map<String, String> tagMap) {
        // The map is kept as given, so later changes to it affect tags added afterwards.
        mTagMap = tagMap;
    }

    public void addTagAtIndex(String name) {
        TextView tag = new TextView(getContext());
        tag.setText("#" + name + "#");
        tag.setTextColor(Color.parseColor("#1E88E5"));
        // The url, not the name, is stored as the view tag; a name missing from the map stores
        // null.
        tag.setTag(mTagMap.get(name));
        insertAtCursor(tag);
    }

    public void insertImage(String imagePath, int width) {
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setImageBitmap(ImageUtils.getSmallBitmap(imagePath, width, 0));
        // The path is stored as the view tag so getmDataList can report the image by its path.
        image.setTag(imagePath);
        insertAtCursor(image);
    }

    public void openKeyBoard() {
        // Focus is requested first because showSoftInput works on the view that has focus.
        mLastFocusEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mLastFocusEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The content in order: one EditData per text box, tag or image. */
    public List<EditData> getmDataList() {
        List<EditData> list = new ArrayList<>();
        for (int i = 0; i < mAllLayout.getChildCount(); i++) {
            View child = mAllLayout.getChildAt(i);
            EditData data = new EditData();
            // EditText is tested first because it is itself a TextView; any child that is neither
            // EditText nor ImageView is taken as a tag.
            if (child instanceof EditText) {
                data.inputStr = ((EditText) child).getText().toString();
            } else if (child instanceof ImageView) {
                data.imagePath = (String) child.getTag();
            } else {
                data.tagUrlStr = (String) child.getTag();
            }
            list.add(data);
        }
        return list;
    }

    private void insertAtCursor(View view) {
        String text = mLastFocusEdit.getText().toString();
        // getSelectionStart is -1 when the box has no cursor, and then the insertion goes at the
        // end of the text.
        int cursor = mLastFocusEdit.getSelectionStart();
        if (cursor < 0) {
            cursor = text.length();
        }
        int index = mAllLayout.indexOfChild(mLastFocusEdit);
        // With text abcdef and the cursor at 2, this box keeps ab, the new view goes to index + 1
        // and a new box holding cdef to index + 2.
        mLastFocusEdit.setText(text.substring(0, cursor));
        mAllLayout.addView(view, index + 1);
        EditText after = createEditText("");
        after.setText(text.substring(cursor));
        mAllLayout.addView(after, index + 2);
        after.requestFocus();
        // Set directly so the next insertion targets the new box even if requestFocus was not
        // granted.
        mLastFocusEdit = after;
    }

    private EditText createEditText(String hint) {
        EditText edit = new EditText(getContext());
        edit.setHint(hint);
        // No background, so the boxes blend into one column with the tags and images.
        edit.setBackground(null);
        edit.setOnFocusChangeListener(mFocusListener);
        return edit;
    }

    /** One piece of the content; exactly one field is set. */
    public static class EditData {
        public String inputStr;
        public String imagePath;
        public String tagUrlStr;

        @Override
        public String toString() {
            return "EditData{inputStr=" + inputStr + ", imagePath=" + imagePath + ", tagUrlStr=" + tagUrlStr + "}";
        }
    }
}
