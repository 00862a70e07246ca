/*
 * Shows images as a horizontal strip inside one LinearLayout, with the add button as the last
 * child and each added image inserted just before it. slotCount includes the add button, so the
 * image count is one less, and the button hides once slotCount reaches maxImages. Each image view
 * carries the request tag it was added with, which indexOfTag and the delete callback expose to
 * the owner. Long-pressing an image starts a drag; dropping it on another image moves it in the
 * container and reports the old and new child positions.
 */
package com.obrodor.dsx.modules.publish.article.widget;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.Logger;

/**
 * 所有图片都从最后一个按钮前进行操作
 */
public class HorizontalDragImagesView extends HorizontalScrollView {

    private final String logTag = HorizontalDragImagesView.class.getSimpleName();
    /**
     * Counts the add button too, so 10 allows nine images before the button hides.
     */
    private final int maxImages = 10;
    /**
     * Starts at 1 for the add button; addImage adds one and removeImage takes one away.
     */
    private int slotCount = 1;
    private LinearLayout container;
    /**
     * Generated id used to find the add button again for its listener and visibility.
     */
    private int addButtonId;

    private OnDelListener delListener;
    private OnDragPosChangedListener posListener;

    public int getImagesCount() {
        return slotCount - 1;
    }

    /**
     * index is the item's container position before removal; requestTag is the item's view tag.
     */
    public interface OnDelListener {
        void onDelete(int index, String requestTag);
    }


    /**
     * Container positions; the move is done as remove, then insert at toIndex.
     */
    public interface OnDragPosChangedListener {
        void onDragPosChanged(int fromIndex, int toIndex);
    }

    public HorizontalDragImagesView(Context context) {
        this(context, null);
    }

    public HorizontalDragImagesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalDragImagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created before createAddButton, which inflates against it for layout params; then added
        // as the scroll view's single child.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_pub_ll, this, false);
        container.addView(createAddButton());
        this.addView(container);
    }

    public void setOnAddClickListener(OnClickListener addListener) {
        container.findViewById(addButtonId).setOnClickListener(addListener);
    }

    public void setOnDelListener(OnDelListener listener) {
        this.delListener = listener;
    }

    public void setOnDragPosChangedListener(OnDragPosChangedListener listener) {
        this.posListener = listener;
    }

    /**
     * @param uri
     * @param remote
     * @param requestTag 请求上传的标示符（与服务器返回的对应，服务器返回的和请求的一样）
     */
    public void addImage(String uri, boolean remote, String requestTag) {
        View dragImage;
        if (container != null) {
            dragImage = inflateImageItem();
            ImageView image = dragImage.findViewById(R.id.iv_pic);
            LinearLayout del = dragImage.findViewById(R.id.ll_del);
            if (remote) {
                ImageLoader.loadRemoteCroppedRoundedImage(uri, image, 7);//远程
            } else {
                ImageLoader.loadCroppedRoundedImage(uri, image, 7);//本地
            }
            // childCount - 1 is the add button's position, so the new item lands just before it.
            int index = container.getChildCount() - 1;
            dragImage.setTag(requestTag);
            container.addView(dragImage, index);
            setupDragListeners(dragImage);
            // The delete button holds its item view, so the click removes that item and reads the
            // request tag from it.
            del.setTag(dragImage);//用作查找对应的图片view
            del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeImage((View) v.getTag(), (String) ((View)v.getTag()).getTag());
                }
            });
            slotCount++;
            updateAddButton();
        }
    }

    /**
     * Positions count every child in the container; a null requestTag never matches.
     */
    public int indexOfTag(String requestTag) {//查找实际在container中位置
        int result = -1;
        if (container != null && container.getChildCount() > 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view != null && view.getTag() != null && view.getTag().equals(requestTag)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    private void setupDragListeners(View child) {
        child.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The drag carries no clip content; the dragged view travels as local state and is
                // read back on drop.
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                // startDragAndDrop exists from API 24; older releases use startDrag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    v.startDragAndDrop(data, shadowBuilder, v, 0);
                } else {
                    v.startDrag(data, shadowBuilder, v, 0);
                }
                return true;
            }
        });
        child.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    // Returning true here lets this item receive the rest of the drag, including
                    // the drop.
                    case DragEvent.ACTION_DRAG_STARTED:
                        Logger.verbose(logTag, "action drag started");
                        return true;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        Logger.verbose(logTag, "action drag entered");
                        return true;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        Logger.verbose(logTag, "action drag location");
                        return true;
                    case DragEvent.ACTION_DRAG_EXITED:
                        Logger.verbose(logTag, "action drag exited");
                        return true;
                    case DragEvent.ACTION_DROP:
                        // posIndex is read before the dragged view is removed, then used as the
                        // insert position: dragging A onto C in [A,B,C,add] gives preIndex 0,
                        // posIndex 2 and [B,C,A,add]. A drop on the item itself gives equal
                        // indexes and still notifies the listener.
                        int posIndex = container.indexOfChild(v);
                        Logger.verbose(logTag, "action drop pos:" + posIndex);
                        View draggedView = (View) event.getLocalState();
                        int preIndex = container.indexOfChild(draggedView);
                        Logger.verbose(logTag, "action drop preIndex:" + preIndex);
                        container.removeView(draggedView);
                        container.addView(draggedView, posIndex);
                        if (posListener != null) {//如果存在监听
                            posListener.onDragPosChanged(preIndex, posIndex);
                        }
                        return true;
                    case DragEvent.ACTION_DRAG_ENDED:
                        if (event.getResult()) {
                            Logger.verbose(logTag, "The drop was handled.");
                        } else {
                            Logger.verbose(logTag, "The drop didn't work.");
                        }
                        return true;
                    default:
                        Logger.warn(logTag, "Unknown action type received by OnDragListener.");
                        break;
                }
                // Unknown actions return false.
                return false;
            }
        });
    }

    private void removeImage(View view, String requestTag) {//用户手动删除后
        // Does nothing when only the add button remains.
        if (container != null && slotCount > 1) {
            int index = -1;//如果返回-1，则表示没删除出现错误
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i).equals(view)) {
                    index = i;
                    break;
                }
            }
            Logger.verbose(logTag,"removeImage index:"+index+"requestTag:"+requestTag);
            // The listener gets the position before the view is removed.
            if (delListener != null&&index>=0) {
                delListener.onDelete(index,requestTag);
            }
            container.removeView(view);
            slotCount--;
            updateAddButton();
        }
    }

    private void updateAddButton() {
        if (slotCount < maxImages) {
            container.findViewById(addButtonId).setVisibility(VISIBLE);
        } else {
            container.findViewById(addButtonId).setVisibility(GONE);
        }
    }

    private View createAddButton() {
        View addButton = LayoutInflater.from(getContext()).inflate(R.layout.layout_pub_add, container, false);
        // generateViewId gives an id that does not clash with build-time R.id values, so
        // findViewById finds this button.
        addButtonId = generateViewId();
        addButton.setId(addButtonId);
        return addButton;
    }

    private View inflateImageItem() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_pub_image, container, false);
    }
}
