/*
 * Shows one level of a province, city and county picker. It reads that level's list of districts,
 * its level number and the names chosen so far from the launching Intent, and hands them all to
 * AddressSelectAdapter, which handles taps. When the adapter opens a deeper level with request
 * code 1, and that level returns RESULT_OK with a county name, this activity copies the three
 * names into its own result and finishes. In that way a completed choice unwinds through every
 * open level.
 */
package com.evmetia.advert.login.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageButton;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.login.entity.AddressEntity;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.MyListView;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;

@EnableDragToClose
public class AddressSelectActivity extends BaseActivity {
    private AddressSelectAdapter addressSelectAdapter;
    private MyListView address_list;
    private int type;
    private ArrayList<AddressEntity> addressList = new ArrayList<>();
    private String provinceAddress = "";
    private String cityAddress = "";
    private String countyAddress = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_address);
        mBackButton = (ImageButton) findViewById(R.id.back);
        provinceAddress = getIntent().getStringExtra("provinceAddress");
        cityAddress = getIntent().getStringExtra("cityAddress");
        countyAddress = getIntent().getStringExtra("countyAddress");
        // The level defaults to 1 when the extra is absent. It reaches the adapter as a decimal
        // string such as "2".
        type = getIntent().getIntExtra("type", 1);
        // If the extra is missing or empty, addressList stays empty and the list shows no rows.
        ArrayList<AddressEntity> myList = (ArrayList<AddressEntity>) getIntent().getSerializableExtra("address_list");
        if (myList != null && myList.size() > 0) {
            addressList.addAll(myList);
        }

        address_list = (MyListView) findViewById(R.id.address_list);
        // The adapter gets this activity so it can start the next level and set this level's
        // result.
        addressSelectAdapter = new AddressSelectAdapter(this, addressList, type + "", provinceAddress, cityAddress, countyAddress);
        address_list.setAdapter(addressSelectAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result falls through, so this level stays on screen.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        // pass a completed selection back up through the chain of pickers
                        String provinceAddress = data.getExtras().getString("provinceAddress");
                        String cityAddress = data.getExtras().getString("cityAddress");
                        String countyAddress = data.getExtras().getString("countyAddress");
                        // A result with no county name leaves this level open so the user can
                        // choose again.
                        if (!TextUtil.isEmpty(countyAddress)) {
                            Intent intent = new Intent();
                            intent.putExtra("provinceAddress", provinceAddress);
                            intent.putExtra("cityAddress", cityAddress);
                            intent.putExtra("countyAddress", countyAddress);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        break;
                }
                break;
        }
    }
}
