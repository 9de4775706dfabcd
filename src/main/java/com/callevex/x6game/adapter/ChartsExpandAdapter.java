/*
 * Feeds an expandable chart list where each ChatsGroupBean is a group row and its child list holds
 * ranked games. Group rows show an image and title, plus an arrow that points down only when the
 * group is expanded and has children. Child rows at positions 0 to 3 can show a game with a rank
 * star; in a list of 2, 3 or 4 children, the last child's row is replaced by a "more" button.
 * Tapping a game row opens PlayGameDetailActivity with a PlayFragBean. Tapping the "more" button
 * opens H5GameActivity for type "1" or MobileGameActivity for type "2". Both row kinds cache their
 * views in a holder kept as the view's tag.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.SizeUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.game.PlayGameDetailActivity;
import com.callevex.x6game.activity.type.H5GameActivity;
import com.callevex.x6game.activity.type.MobileGameActivity;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.ChatsChildBean;
import com.callevex.x6game.bean.ChatsGroupBean;
import com.callevex.x6game.bean.PlayFragBean;

import java.util.List;

public class ChartsExpandAdapter extends BaseExpandableListAdapter {
    private List<ChatsGroupBean> group_list;
    private Context context;
    /**
     * Game category passed in by the caller: it is copied into each PlayFragBean and decides which
     * list screen the "more" button opens.
     */
    private String type;

    public ChartsExpandAdapter(Context context, List<ChatsGroupBean> mGroupList, String type) {
        this.context = context;
        this.type = type;
        group_list = mGroupList;
    }

    @Override
    public int getGroupCount() {
        return group_list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty child list yields 0, so such a group expands to nothing.
        return EmptyUtils.isNotEmpty(group_list.get(groupPosition).getmChildList()) ? group_list.get(groupPosition).getmChildList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group_list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Always null; getChildView reads child data straight from group_list instead.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupholder;
        // A recycled view already holds its GroupHolder in its tag, so the views are not looked up
        // again.
        if (convertView != null) {
            groupholder = (GroupHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.chats_expand_group_item, null);
            groupholder = new GroupHolder();
            //节点图标
            groupholder.mGroupImage = (ImageView) convertView.findViewById(R.id.group_child_img);
            //节点内容
            groupholder.mGroupTitle = (TextView) convertView.findViewById(R.id.group_title);
            //节点按钮
            groupholder.mGroupBtn = (ImageView) convertView.findViewById(R.id.group_btn);
            groupholder.mGroupLinear = (LinearLayout) convertView.findViewById(R.id.group_linear);
            convertView.setTag(groupholder);
        }
        // Loads the group image with default_avater as the placeholder or fallback image.
        GlideUtils.loadImageViewLoding(context,group_list.get(groupPosition).getmGroupImg(),groupholder.mGroupImage,0,R.mipmap.default_avater);
        groupholder.mGroupTitle.setText(group_list.get(groupPosition).getmGroupTitle());
        // The down arrow needs both a non-empty child list and the expanded state; any other case
        // shows the right arrow.
        if (group_list.get(groupPosition).getmChildList() != null && group_list.get(groupPosition).getmChildList().size() > 0) {
            if (isExpanded) {
                groupholder.mGroupBtn.setBackgroundResource(R.mipmap.chats_expand_group_down);
            } else {
                groupholder.mGroupBtn.setBackgroundResource(R.mipmap.chats_expand_group_right);
            }
        } else {
            groupholder.mGroupBtn.setBackgroundResource(R.mipmap.chats_expand_group_right);
        }
        // Both branches set the margin because rows are recycled: without the else, a row first
        // built for group 0 would keep its 0dp top margin when reused for a later group.
        if (groupPosition == 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) groupholder.mGroupLinear.getLayoutParams();
            lp.topMargin = SizeUtils.dp2px(context, 0);
            groupholder.mGroupLinear.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) groupholder.mGroupLinear.getLayoutParams();
            lp.topMargin = SizeUtils.dp2px(context, 10);
            groupholder.mGroupLinear.setLayoutParams(lp);
        }
        return convertView;
    }

    /**
     * Marked for API 16 because View.setBackground(Drawable) was added at that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The list is non-null here because the list view only asks for child positions below
        // getChildrenCount, which is 0 for a null list.
        List<ChatsChildBean> item = group_list.get(groupPosition).getmChildList();
        int childLength = item.size();
        ChartsChildHolder childholder;
        if (convertView != null) {
            childholder = (ChartsChildHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.chats_expand_child_item, null);
            childholder = new ChartsChildHolder();
            //节点中的游戏图标
            childholder.mImage = (ImageView) convertView.findViewById(R.id.chats_child_img);
            //节点中的星级图标
            childholder.mStarIcon = (ImageView) convertView.findViewById(R.id.star_img);
            //节点中的游戏名
            childholder.mTitle = (TextView) convertView.findViewById(R.id.title);
            //节点中的游戏内容
            childholder.mContent = (TextView) convertView.findViewById(R.id.content);
            childholder.mChildLinear = (LinearLayout) convertView.findViewById(R.id.chats_child_linear);
            childholder.mExpandBtn = (TextView) convertView.findViewById(R.id.chats_expand_btn);
            convertView.setTag(childholder);
        }
        // Children at index 4 or higher are bound but shown as neither a game row nor a button, so
        // at most four slots are ever visible.
        if (childPosition < 4) {
            childholder.mExpandBtn.setVisibility(View.GONE);
            childholder.mChildLinear.setVisibility(View.VISIBLE);
            GlideUtils.loadImageViewLoding(context,item.get(childPosition).getmChildImg(), childholder.mImage,0, R.mipmap.default_avater);
            childholder.mTitle.setText(group_list.get(groupPosition).getmChildList().get(childPosition).getmTitle());
            childholder.mContent.setText(group_list.get(groupPosition).getmChildList().get(childPosition).getmContent());
            // The star is cleared first so a recycled row does not keep the star of its earlier
            // position.
            childholder.mStarIcon.setBackground(null);
            // With 2 children, index 0 gets star one and index 1 becomes the "more" button. With
            // 3, indexes 0 and 1 get stars one and two and index 2 is the button. With 4, indexes
            // 0 to 2 get stars one to three and index 3 is the button. Lists of 1 or of 5 or more
            // match no branch, so they get no star and no button.
            if (childLength == 2) {
                childholder.mStarIcon.setBackground(context.getResources().getDrawable(R.mipmap.chats_star_one));
                if (childPosition == 1) {
                    childholder.mExpandBtn.setVisibility(View.VISIBLE);
                    childholder.mChildLinear.setVisibility(View.GONE);
                }
            } else if (childLength == 3) {
                if (childPosition == 0) {
                    childholder.mStarIcon.setBackground(context.getResources().getDrawable(R.mipmap.chats_star_one));
                }
                if (childPosition == 1) {
                    childholder.mStarIcon.setBackground(context.getResources().getDrawable(R.mipmap.chats_star_two));
                }
                if (childPosition == 2) {
                    childholder.mExpandBtn.setVisibility(View.VISIBLE);
                    childholder.mChildLinear.setVisibility(View.GONE);
                }
            } else if (childLength == 4) {
                if (childPosition == 0) {
                    childholder.mStarIcon.setBackground(context.getResources().getDrawable(R.mipmap.chats_star_one));
                }
                if (childPosition == 1) {
                    childholder.mStarIcon.setBackground(context.getResources().getDrawable(R.mipmap.chats_star_two));
                }
                if (childPosition == 2) {
                    childholder.mStarIcon.setBackground(context.getResources().getDrawable(R.mipmap.chats_star_three));
                }
                if (childPosition == 3) {
                    childholder.mExpandBtn.setVisibility(View.VISIBLE);
                    childholder.mChildLinear.setVisibility(View.GONE);
                }
            }
        } else {
            childholder.mExpandBtn.setVisibility(View.GONE);
            childholder.mChildLinear.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so they capture this call's final groupPosition
        // and childPosition, not those of the row's earlier use.
        childholder.mChildLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayFragBean bean = new PlayFragBean();
                // Opens details for the tapped child's own id, with the adapter-wide type and the
                // child title as the game name.
                bean.setMId(group_list.get(groupPosition).getmChildList().get(childPosition).getmId());
                bean.setMType(type);
                bean.setMGameName(group_list.get(groupPosition).getmChildList().get(childPosition).getmTitle());
                Bundle bundle = new Bundle();
                bundle.putParcelable("playBean",bean);
                ((BaseActivity)context).skipActivity(PlayGameDetailActivity.class,bundle);

            }
        });
        childholder.mExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Bundle bundle=new Bundle();
                bundle.putString("title",group_list.get(groupPosition).getmGroupTitle());
                bundle.putString("typeid",group_list.get(groupPosition).getmId());
                bundle.putString("type",type);
                // Any type other than "1" or "2" leaves the button with no action.
                if(type.equals("1")){
                    ((BaseActivity)context).skipActivity(H5GameActivity.class,bundle);
                }else if(type.equals("2")){
                    ((BaseActivity)context).skipActivity(MobileGameActivity.class,bundle);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns false, so the list's own child-click handling is off; taps are handled only by
        // the listeners set on the inner views.
        return false;
    }

    /**
     * One per inflated group row, stored as that row's tag.
     */
    public class GroupHolder {
        //父选项标题
        private TextView mGroupTitle;
        //父选项图片
        private ImageView mGroupImage;
        //父选项按钮图片
        private ImageView mGroupBtn;
        private LinearLayout mGroupLinear;
    }

    /**
     * One per inflated child row, stored as that row's tag; mChildLinear is the game row and
     * mExpandBtn the "more" button.
     */
    public class ChartsChildHolder {
        //value_img => 列表图片(gameIcon)
        private ImageView mImage;
        //value_img => 风格星级图片
        private ImageView mStarIcon;
        //value_tv => 游戏标题(title)
        private TextView mTitle;
        //value_tv => 游戏内容描述(content)
        private TextView mContent;
        private TextView mStarText;
        private TextView mExpandBtn;
        private LinearLayout mChildLinear;
    }
}
