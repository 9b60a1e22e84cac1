/*
 * Serves two modes, chosen by whether the launching Intent carries a DetailBean extra. Without it,
 * the screen edits the delivery name, phone and address, prefilled from the AdressInfo saved
 * through DsShareUtils, and Save writes them back and returns result code 998. With it, the edit
 * form and Save are hidden and a list shows each discount's detail text; tapping a row returns
 * result code 999 with the row index in the "position" extra. The back icon finishes without
 * setting a result.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.data.AdressInfo;
import com.zenratro.expert.data.ExpertBook;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.editadress)
public class EditAddressOrSelectActivity extends BaseActivity {
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;
    @ViewInject(R.id.mTVSave)
    private TextView mTVSave;
    @ViewInject(R.id.mEditName)
    private EditText mEditName;
    @ViewInject(R.id.mEditPhone)
    private TextView mEditPhone;
    @ViewInject(R.id.mEditAddress)
    private TextView mEditAddress;
    @ViewInject(R.id.mLLAdress)
    private LinearLayout mLLAdress;
    @ViewInject(R.id.mLVSelect)
    private ListView mLVSelect;

    private DsShareUtils mDsShareUtils;
    /**
     * Initialised here, but initData replaces it with the stored entry, which may be null; the
     * Save branch creates a new one in that case.
     */
    private AdressInfo mAdressInfo = new AdressInfo();
    private ExpertBook.DataBean.DetailBean mmDetailBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initData();
        registerListtener();
    }

    private void initData() {
        mDsShareUtils = new DsShareUtils(this);
        mAdressInfo = mDsShareUtils.getEntryForShare("AdressInfo", AdressInfo.class);
        // Whether this extra is present decides which of the two modes below is shown.
        mmDetailBean = (ExpertBook.DataBean.DetailBean) this.getIntent().getSerializableExtra("DetailBean");

        // The saved address is copied into the form in both modes, even though the form is hidden
        // in list mode.
        if (mAdressInfo != null){
            mEditName.setText(mAdressInfo.name);
            mEditPhone.setText(mAdressInfo.phone);
            mEditAddress.setText(mAdressInfo.address);
        }
        if(mmDetailBean ==null){
            mTVSave.setVisibility(View.VISIBLE);
            mLVSelect.setVisibility(View.GONE);
            mLLAdress.setVisibility(View.VISIBLE);
            mTVtitle.setText("收获信息");

        }else {
            mTVSave.setVisibility(View.GONE);
            mLVSelect.setVisibility(View.VISIBLE);
            mLLAdress.setVisibility(View.GONE);
            mTVtitle.setText("选择套餐");

            // Each row shows the package's detail.
            List<String> details = new ArrayList<String>();
            // Rows follow the order of the discount list, so the position returned on a tap is an
            // index into mmDetailBean.discount.
            for (ExpertBook.DataBean.DetailBean.DiscountBean discount : mmDetailBean.discount) {
                details.add(discount.detail);
            }
            mLVSelect.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, details));
        }

    }

    private void registerListtener() {
        mLVSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Result code 999 marks a package choice; the caller receives the row index, not
                // the discount itself.
                EditAddressOrSelectActivity.this.setResult(999,new Intent().putExtra("position", position));
                EditAddressOrSelectActivity.this.finish();
            }
        });

    }
    /**
     * The xUtils annotation binds this method to clicks on the save text and the back icon.
     */
    @OnClick({R.id.mTVSave ,R.id.mIVBack})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:
                finish();
                break;
            case R.id.mTVSave:
                if(mAdressInfo == null){
                    mAdressInfo = new AdressInfo();
                }
                // Checks the fields in order: name, phone, then address. The first empty one gets
                // a toast and nothing is stored, but fields already checked stay copied onto
                // mAdressInfo in memory.
                if (!StringUtils.isNullOrEmpty(mEditName.getText().toString())) {
                    mAdressInfo.name = mEditName.getText().toString();
                    if (!StringUtils.isNullOrEmpty(mEditPhone.getText().toString())) {
                        mAdressInfo.phone = mEditPhone.getText().toString();
                        if (!StringUtils.isNullOrEmpty(mEditAddress.getText().toString())) {
                            mAdressInfo.address = mEditAddress.getText().toString();
                            // Stored under the same "AdressInfo" key that initData reads, so the
                            // next visit prefills these values.
                            mDsShareUtils.setShareForEntry("AdressInfo", mAdressInfo);
                            // Result code 998 tells the caller the address was saved.
                            setResult(998);
                            finish();
                        } else {
                            Toast.makeText(this, "收获地址不能为空", 0).show();
                        }
                    } else {
                        Toast.makeText(this, "手机号码不能为空", 0).show();
                    }
                } else {
                    Toast.makeText(this, "收货人姓名不能为空", 0).show();
                }
                break;
            default:
                break;
        }
    }
}
