/*
 * Hosts the home image grid and five action buttons, each of which opens a media picker with its
 * own limits and request code. A click only records what was chosen, either the button id or the
 * grid position, and calls requestPendingAction. When dispatchPendingAction runs, it reads those
 * fields and either launches the picker or opens a preview. The picker result comes back through
 * the launcher registered in onAttach and is sent by request code to the avatar, GIF editor or
 * video-to-GIF screen.
 */
package com.valmenix.inine.fragment;

import android.content.Context;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valmenix.inine.R;
import com.valmenix.inine.activity.AvatarMakeActivity;
import com.valmenix.inine.activity.GifEditorActivity;
import com.valmenix.inine.activity.ToGifActivity;
import com.valmenix.inine.adapter.ImageListAdapter;
import com.valmenix.inine.base.BaseFragment;
import com.valmenix.inine.decoration.GridSpacingItemDecoration;
import com.valmenix.inine.entity.GifPicModel;
import com.valmenix.inine.entity.ImageModel;
import com.valmenix.inine.entity.MediaModel;
import com.valmenix.inine.entity.PickerMediaParameter;
import com.valmenix.inine.entity.PickerMediaResult;
import com.valmenix.inine.view.PickerMediaContract;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import cc.shinichi.library.ImagePreview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页框架
 *
 */

public class HomeFrament extends BaseFragment {
    @BindView(R.id.list1)
    RecyclerView list1;
    private ActivityResultLauncher<PickerMediaParameter> pickerLauncher;
    /**
     * Id of the last action button clicked, or -1. It takes priority over selectedPosition in
     * dispatchPendingAction and is reset there after each run.
     */
    private int pendingViewId = -1;
    /**
     * Grid index of the last tapped image, or -1 before any tap; the preview opens at this index.
     */
    private int selectedPosition = -1;
    private ImageListAdapter adapter;
    private List<String> selectedPaths;

    @OnClick({R.id.vid, R.id.pic, R.id.gif, R.id.head, R.id.meme})
    public void onClick(View view) {
        pendingViewId = view.getId();
        requestPendingAction();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_ui;
    }

    @Override
    protected void initView() {
        list1.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Four columns with 10dp of shared horizontal spacing and an 18dp top gap.
        list1.addItemDecoration(new GridSpacingItemDecoration(4,
                QMUIDisplayHelper.dp2px(getContext(), 18),
                QMUIDisplayHelper.dp2px(getContext(), 10)));
        adapter = new ImageListAdapter(ImageModel.getDatas());
        list1.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                selectedPosition = position;
                selectedPaths = ImageModel.getDatas();
                requestPendingAction();
            }
        });
    }

    @Override
    protected void dispatchPendingAction() {
        list1.post(new Runnable() {
            @Override
            public void run() {
                if (pendingViewId != -1) {
                    // Request codes: head 0, meme 1, gif 2, pic 3, vid 4. The pic and gif buttons
                    // use the same limits of 2 to 100 pictures and differ only in the code, which
                    // later becomes the editor type.
                    switch (pendingViewId) {
                        case R.id.vid:
                            pickerLauncher.launch(new PickerMediaParameter()
                                    .video()
                                    .max(20)
                                    .requestCode(4));
                            break;
                        case R.id.pic:
                            pickerLauncher.launch(new PickerMediaParameter()
                                    .picture()
                                    .min(2)
                                    .max(100)
                                    .requestCode(3));
                            break;
                        case R.id.gif:
                            pickerLauncher.launch(new PickerMediaParameter()
                                    .picture()
                                    .min(2)
                                    .max(100)
                                    .requestCode(2));
                            break;
                        case R.id.head:
                            pickerLauncher.launch(new PickerMediaParameter()
                                    .picture()
                                    .requestCode(0));
                            break;
                        case R.id.meme:
                            pickerLauncher.launch(new PickerMediaParameter()
                                    .picture()
                                    .requestCode(1));
                            break;
                    }
                }else if (selectedPosition != -1) {
                    // Reached only when no button is pending, so a button click takes precedence
                    // over an earlier grid tap.
                    ImagePreview.getInstance()
                            .setContext(requireContext())
                            .setIndex(selectedPosition)
                            .setImageList(selectedPaths)
                            .setShowCloseButton(true)
                            .setShowDownButton(true)
                            .start();
                }
                // Cleared after every run so that a later dispatch with no new click does not
                // reopen the same picker.
                pendingViewId = -1;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered in onAttach because AndroidX requires result launchers to be registered
        // before the fragment is created. The callback keeps the attach context for starting
        // activities.
        pickerLauncher = registerForActivityResult(new PickerMediaContract(),
                (PickerMediaResult result) -> handlePickerResult(context, result));
    }

    /**
     * Only picked paths whose file still exists go into results, each stamped with the current
     * time. This filtered list feeds the editor, while the avatar and video branches read the raw
     * result data instead.
     */
    private void handlePickerResult(Context context, PickerMediaResult result) {
        if (!result.isPicker()) return;
        ArrayList<GifPicModel> results = new ArrayList<>();
        for(MediaModel item : result.getResultData()){
            File file = new File(item.getPath());
            if(file.exists()){
                results.add(new GifPicModel(item.getPath(),System.currentTimeMillis()));
            }
        }
        switch (result.getRequestCode()){
            case 0:
                AvatarMakeActivity.Companion.start(context,result.getResultData().get(0).getPath());

                break;
            case 1:
            case 2:
            case 3:
            // Codes 1 to 3 pass the code itself as the editor type, together with the filtered
            // GifPicModel list.
            final int type= result.getRequestCode();
            //进入编辑器

            GifEditorActivity.Companion.start(activity,results,type);
            break;
            case 4:


                String path = "";
                final ArrayList<String> paths = new ArrayList<>();
                for(MediaModel item : result.getResultData()){

                paths.add(item.getPath());
                // path is set to paths.get(0) on every pass, so it ends up as the first picked
                // video. With no results it stays the empty string.
                path=paths.get(0);

                }

                ToGifActivity.Companion.start(requireActivity(),path,"视频转GIF");
            break;


        }
    }
}
