/*
 * Searches the local database as the user types, in one of three modes picked on a segment
 * control: cars by license (0), companies by name (1) or cars by terminal id (2). A text watcher,
 * attached in onResume and removed in onPause, sends each non-empty query to showFirms or
 * showCars. These fill firmData or carData from the cursor and rebind the single result list.
 * Tapping a company opens CarActivity, and tapping a car opens an OilDialogs menu whose choice
 * CarMenuListener turns into a monitor, record or report screen. Item clicks read by position from
 * the current mode's list, so the shown rows and searchMode must agree.
 */
package com.control.oil.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.control.oil.R;
import com.control.oil.adapter.SearchCarAdapter;
import com.control.oil.base.BaseFragment;
import com.control.oil.data.OilApplication;
import com.control.oil.pojo.CarPojo;
import com.control.oil.util.CommonUtils;
import com.control.oil.view.OilDialogs;
import com.control.oil.view.SegmentView.SegmentControl;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 检索Fragment
 *
 */

public class MainRetrieve extends BaseFragment {
    private View rootView;
    private MaterialEditText searchEdit;
    private SegmentControl segmentControl;
    private ListView resultList;
    private SimpleAdapter firmAdapter;
    private OilDialogs carMenuDialog;
    private int searchMode = 0;//0、2: 车辆, 1: 企业
    private SearchCarAdapter carAdapter;
    private List<CarPojo> carData;
    private List<HashMap<String, Object>> firmData;
    private TextWatcher searchWatcher;

    /**
     * Both lists start empty and are only cleared and refilled in place, never replaced, so every
     * adapter built later refers to these same objects.
     */
    public MainRetrieve(){
        this.carData = new ArrayList<CarPojo>();
        this.firmData = new ArrayList<HashMap<String, Object>>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept; onViewCreated still reruns initViews on each view
        // creation and fetches the same widgets again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_retrieve, null);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        //检索变化
        searchEdit.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty query clears both lists and rebinds both adapters; the car adapter is
                // bound last, so the list ends up showing the empty car adapter.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (searchMode == 1) {//企业模式
                        showFirms(OilApplication.dbHelper.searchFirmsByName(s.toString()));
                    } else if(searchMode == 0) {
                        showCars(OilApplication.dbHelper.searchCarsByLicense(s.toString()));
                    } else if (searchMode == 2) {
                        showCars(OilApplication.dbHelper.searchCarsByTerminalId(s.toString()));
                    }
                } else {
                    firmData.clear();
                    carData.clear();
                    bindFirmAdapter();
                    bindCarAdapter();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        searchEdit.removeTextChangedListener(searchWatcher);
    }

    private void initViews() {
        carMenuDialog = new OilDialogs(getActivity());
        searchEdit = (MaterialEditText) rootView.findViewById(R.id.materialEditText);
        segmentControl = (SegmentControl) rootView.findViewById(R.id.segmentControl);
        resultList = (ListView) rootView.findViewById(R.id.listview);
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Taps that come too soon after the previous one are ignored. Clearing the text
                // fires afterTextChanged with an empty string, which empties both result lists, so
                // no rows from the old mode stay under the new one.
                if (!CommonUtils.isFastClick()) {
                    switch (index) {
                        case 0:
                            searchMode = 0;
                            searchEdit.setText("");
                            break;
                        case 1:
                            searchMode = 1;
                            searchEdit.setText("");
                            break;
                        case 2:
                            searchMode = 2;
                            searchEdit.setText("");
                            break;
                    }
                }
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (searchMode == 1) {//查询Firm
                    String firmId = firmData.get(position).get("FirmId").toString().trim();

                    //进入下一级界面（车辆信息）
                    Intent intent = new Intent(getActivity(), CarActivity.class);
                    intent.putExtra("FirmId", firmId);
                    startActivity(intent);
                } else if (searchMode == 0 || searchMode == 2) {//查询Car
                    // position indexes carData, the same rows the car adapter was built from.
                    carMenuDialog.showFunList(carData.get(position), new CarMenuListener());
                }
            }
        });
    }

    /**
     * 显示公司
     * */
    private void showFirms(Cursor cursor) {
        // Reads and then closes the cursor; columns are read by position (0 to 2 as row id, FirmId
        // and FirmName), unlike showCars, which looks columns up by name.
        firmData.clear();

        while (cursor.moveToNext()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", cursor.getString(0));
            map.put("FirmId", cursor.getString(1));
            map.put("FirmName", cursor.getString(2));
            firmData.add(map);
        }
        cursor.close();

        bindFirmAdapter();
    }

    /**
     * 显示车辆信息
     * */
    private void showCars(Cursor cursor){
        CarPojo pojo = null;
        carData.clear();

        // Each row becomes a CarPojo whose fields are found by column name, so the column order of
        // the query does not matter.
        while (cursor.moveToNext()) {
            pojo = new CarPojo(
                    cursor.getString(cursor.getColumnIndex("TerminalId")),
                    cursor.getString(cursor.getColumnIndex("License")),
                    cursor.getString(cursor.getColumnIndex("Phone")),
                    cursor.getString(cursor.getColumnIndex("Speed")),
                    cursor.getString(cursor.getColumnIndex("CarType")),
                    cursor.getString(cursor.getColumnIndex("FirmId")),
                    cursor.getString(cursor.getColumnIndex("OilMax")),
                    cursor.getString(cursor.getColumnIndex("Revise")),
                    cursor.getString(cursor.getColumnIndex("Offset"))
            );
            carData.add(pojo);
        }
        cursor.close();

        bindCarAdapter();
    }

    /**
     * 绑定公司列表适配器
     * */
    private void bindFirmAdapter() {
        // A fresh adapter is built on every call; it maps FirmId and FirmName into the two text
        // views of the item layout.
        firmAdapter = new SimpleAdapter(
                getActivity(),
                firmData,
                R.layout.item_firm_select,
                new String[] {"FirmId", "FirmName"},
                new int[] {R.id.ItemHomeId, R.id.ItemHomeTile});
        resultList.setAdapter(firmAdapter);
        firmAdapter.notifyDataSetChanged();
    }

    /**
     * 绑定车辆列表适配器
     * */
    private void bindCarAdapter() {
        // Replaces whatever adapter the shared list had, so the last bind call decides which kind
        // of row is shown.
        carAdapter = new SearchCarAdapter(getActivity(), carData);
        resultList.setAdapter(carAdapter);
        carAdapter.notifyDataSetChanged();
    }

    /**
     * 车辆选项菜单处理事件
     * */
    public class CarMenuListener extends OilDialogs.ActionCallback {
        @Override
        public void onSelect(CarPojo pojo, int option) {
            super.onSelect(pojo, option);

            // Option 1 opens CarMonitor with a flag marking it as opened from this screen, 2 opens
            // CarRecordMenu and 3 opens CarReport; each gets the chosen CarPojo as a Serializable
            // extra named pojo, and other values do nothing.
            switch (option) {
                case 1:
                    Intent intent1 = new Intent();
                    intent1.setClass(getActivity(), CarMonitor.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("pojo", pojo);
                    bundle1.putBoolean(CarMonitor.EXTRA_FROM_RETRIEVE, true);
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                    break;
                case 2:
                    Intent intent2 = new Intent();
                    intent2.setClass(getActivity(), CarRecordMenu.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("pojo", pojo);
                    intent2.putExtras(bundle2);
                    startActivity(intent2);
                    break;
                case 3:
                    Intent intent3 = new Intent();
                    intent3.setClass(getActivity(), CarReport.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable("pojo", pojo);
                    intent3.putExtras(bundle3);
                    startActivity(intent3);
                    break;
            }
        }
    }
}
