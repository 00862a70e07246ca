/*
 * Builds a bottom action sheet that shows a row of preset avatars followed by a camera entry, and
 * reports the user's choice through AvatarPickListener. Callers use show, which stores the avatar
 * list, listener and current selection in fields before handing off to the base sheet, because
 * createContent reads those fields when it builds the row. Tapping an avatar reports its content
 * string and hides the sheet. Tapping the camera entry removes the sheet and calls onCameraClick.
 */
package com.obrodor.dsx.modules.mine.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxModifyAvatarItem;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.ActionSheet;

import java.util.List;

public class AvatarPickerPopup extends ActionSheet {

    private LinearLayout avatarsLayout;
    private List<DsxModifyAvatarItem> avatars;
    private AvatarPickListener selectListener;
    private String selectedContent;

    @Override
    protected View createContent(RelativeLayout container, LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.layout_modify_avatar, container, false);
        avatarsLayout = (LinearLayout) contentView.findViewById(R.id.random_avatars);
        // With a null list the row holds only the camera entry.
        if (avatars != null) {
            for (int i = 0; i < avatars.size(); i++) {
                // Separators go between avatars, never before the first one.
                if (i > 0) {
                    // 插入分割view
                    View sapceView = inflater.inflate(R.layout.item_space, avatarsLayout, false);
                    avatarsLayout.addView(sapceView);
                }
                DsxModifyAvatarItem itemData = avatars.get(i);
                View item = inflater.inflate(R.layout.item_avatar, avatarsLayout, false);
                // The bean is stored on the view so the shared itemClickListener knows which
                // avatar was tapped.
                item.setTag(itemData);
                item.setOnClickListener(itemClickListener);
                ImageView avatarImage = (ImageView)item.findViewById(R.id.avatar);
                ImageView selectedImage = (ImageView)item.findViewById(R.id.selected);
                String content = itemData.content;
                // show turns a null selection into an empty string, so the value compared here is
                // never null. Only an item whose content equals it gets the check mark.
                if (content.equals(selectedContent)) {
                    selectedImage.setVisibility(View.VISIBLE);
                } else {
                    selectedImage.setVisibility(View.GONE);
                }
                // The same content string is used as the image URL here and is the value reported
                // by onAvatarSelected.
                ImageLoader.loadRemoteImageNoAnimate(content, avatarImage);
                avatarsLayout.addView(item);
            }
        }
        // A separator is added before the camera entry only when avatars were added. With 3
        // avatars the row is avatar, space, avatar, space, avatar, space, camera.
        if (avatarsLayout.getChildCount() > 0) {
            // 插入分割view
            View spaceView = inflater.inflate(R.layout.item_space, avatarsLayout, false);
            avatarsLayout.addView(spaceView);
        }
        // 选择照片View
        View pickView = inflater.inflate(R.layout.item_avatar, avatarsLayout, false);
        ImageView avatarImage = (ImageView)pickView.findViewById(R.id.avatar);
        avatarImage.setImageResource(R.mipmap.camera_file_icon);

        pickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the listener runs.
                removeSheet();
                if (selectListener != null) {
                    selectListener.onCameraClick();
                }
            }
        });
        avatarsLayout.addView(pickView);
        return contentView;
    }

    public void show(FragmentManager fragmentManager, List<DsxModifyAvatarItem> avatars, AvatarPickListener listener, String selectContent) {
        this.avatars = avatars;
        this.selectListener = listener;
        this.selectedContent = selectContent == null ? "" : selectContent;
        super.show(fragmentManager);
    }

    /**
     * Throttled, so quick repeated taps do not report a choice twice. It reads back the bean that
     * createContent set as the tag.
     */
    private View.OnClickListener itemClickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            DsxModifyAvatarItem itemData = (DsxModifyAvatarItem) v.getTag();
            if (selectListener != null) {
                selectListener.onAvatarSelected(itemData.content);
            }
            hideSheet();
        }
    };

    public interface AvatarPickListener {
        void onCameraClick();
        void onAvatarSelected(String content);
    }
}
