/*
 * Shows a one-column list of images from ImageModel.getDatas2() next to a large ImageView. Tapping
 * a list item loads that image into the view with Glide, and tapping the view opens a full preview
 * of the current image. The preview goes through the pending-action path: the click stores
 * selectedPath and calls requestPendingAction, and dispatchPendingAction posts the preview onto
 * the list.
 */
package com.valmenix.inine.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valmenix.inine.R;
import com.valmenix.inine.adapter.ImageListAdapter;
import com.valmenix.inine.base.BaseFragment;
import com.valmenix.inine.decoration.GridSpacingItemDecoration;
import com.valmenix.inine.entity.ImageModel;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import cc.shinichi.library.ImagePreview;

import java.util.List;

public class ImageFrament extends BaseFragment {

    @BindView(R.id.list1)
    RecyclerView list1;
    @BindView(R.id.img)
    ImageView img;
    /**
     * Index into paths of the image shown in img. It starts at 0 to match the initial
     * loadImage(0).
     */
    private int selectedIndex = 0;
    private ImageListAdapter adapter;
    private List<String> paths = ImageModel.getDatas2();
    private String selectedPath;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image;
    }

    @Override
    protected void initView() {
        list1.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // With one column, column is always 0, so both horizontal offsets are zero and only rows
        // after the first get the 16dp top gap.
        list1.addItemDecoration(new GridSpacingItemDecoration(1,
                QMUIDisplayHelper.dp2px(getContext(), 16),
                QMUIDisplayHelper.dp2px(getContext(), 0)));
        adapter = new ImageListAdapter(paths);
        list1.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                selectedIndex = position;
                loadImage(selectedIndex);
            }
        });

        loadImage(0);

        img.setOnClickListener(this::onImageClick);
    }

    private void onImageClick(View v) {
        // The path is resolved at click time, so the preview shows whichever item was selected
        // last.
        selectedPath = paths.get(selectedIndex);
        requestPendingAction();
    }
    private void loadImage(int pos) {
        // Glide loads asynchronously, and loading into the same ImageView again replaces the
        // earlier request.
        Glide.with(activity)
                .load(paths.get(pos))
                .into(img);
    }

    @Override
    protected void dispatchPendingAction() {
        list1.post(new Runnable() {
            @Override
            public void run() {

                if (selectedIndex != -1) {
                    ImagePreview.getInstance()
                            .setContext(requireContext())
                            .setImage(selectedPath)
                            .setShowCloseButton(true)
                            .setShowDownButton(true)
                            .start();
                }
            }
        });
    }
}
