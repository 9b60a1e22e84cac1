/*
 * Shows a centered, non-cancelable grid of Leaf items that the user toggles on and off, plus two
 * image buttons wired to the caller's listener. The adapter is built from the list given at
 * construction or later by setLeaves. Each tap flips the leaf's isSelect flag, swaps the tapped
 * cell's image and reports the change through the SelectLeaf callback set by setAddOrDeleteLeaf.
 */
package com.zenratro.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenratro.expert.adapter.LeafGridAdapter;
import com.zenratro.expert.main.Leaf;
import com.zenratro.killer.whale.R;

import java.util.List;

public class LeavesDialog extends Dialog {

    private ImageView btn_sure;
    private View.OnClickListener clickListener;
    private Context mContext;
    private GridView gridview;
    private List<Leaf> leaves;
    private LeafGridAdapter mLeafGridAdapter;
    private ImageView iv_delete;

    public LeavesDialog(Context context, View.OnClickListener clickListener2, List<Leaf> leaves) {
        super(context, R.style.Dialog_Level);
        // Back press and outside touches do not close it, so closing has to come from code such as
        // the caller's listener on the two image buttons.
        this.setCancelable(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER); // 设置居中显示
        window.setWindowAnimations(R.style.mystyle);
        clickListener = clickListener2;
        this.leaves = leaves;
        mContext = context;
        // The adapter is built from the constructor's list, and setLeaves rebuilds it from the
        // new list that taps read.
        mLeafGridAdapter = new LeafGridAdapter(leaves, context);
    }

    public List<Leaf> getLeaves() {
        return leaves;
    }

    /**
     * Before onCreate the grid is still null, so the new adapter is only stored and gets attached
     * when onCreate runs.
     */
    public void setLeaves(List<Leaf> leaves) {
        this.leaves = leaves;
        mLeafGridAdapter = new LeafGridAdapter(leaves, mContext);
        if (gridview != null) {
            gridview.setAdapter(mLeafGridAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaves_dialog);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        btn_sure = (ImageView) findViewById(R.id.btn_sure);
        gridview = (GridView) findViewById(R.id.gridview);
        btn_sure.setOnClickListener(clickListener);
        iv_delete.setOnClickListener(clickListener);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gridview.setAdapter(mLeafGridAdapter);
        mLeafGridAdapter.notifyDataSetChanged();
        // setAddOrDeleteLeaf must be called before the first tap, since each tap calls mSelectLeaf
        // directly.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                final Leaf mLeaf = leaves.get(position);
                // The tapped cell's image is set straight from the leaf's id_normal or id_select
                // resource to match the flipped isSelect flag.
                ImageView iv = (ImageView) arg1.findViewById(R.id.iv_leaf);
                if (mLeaf.isSelect) {
                    mLeaf.isSelect = false;
                    iv.setImageResource(mLeaf.id_normal);
                    // 删除
                    mSelectLeaf.deleteLeaf(mLeaf);
                } else {
                    mLeaf.isSelect = true;
                    iv.setImageResource(mLeaf.id_select);
                    mSelectLeaf.SelsctLeaf(mLeaf);
                }

            }
        });

    }

    public SelectLeaf mSelectLeaf;

    public void setAddOrDeleteLeaf(SelectLeaf mSelectLeaf) {
        this.mSelectLeaf = mSelectLeaf;
    }

    /**
     * Receives each toggle, with the flag already updated: SelsctLeaf after a leaf becomes
     * selected and deleteLeaf after it is deselected.
     */
    public interface SelectLeaf {
        void SelsctLeaf(Leaf mLeaf);

        void deleteLeaf(Leaf mLeaf);
    }
}
