/*
 * Shows a fixed list of 25 names and opens CityList for the tapped row, passing the row index as
 * the "PR" extra. Before that, while the shared CityData flag getFirst() is true, it requests
 * "GetWeizhangCitys" once and stores 25 strings from the reply's "result" object into CityData. It
 * clears the flag only after every value is stored, so the next opening of this screen skips the
 * request. If CityList returns RESULT_OK, this screen closes as well, so both screens are
 * dismissed together.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.CityData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceList extends Activity implements WebService.WebServiceListener {

    private MyListAdapter mAdapter;

    private ListView lv_province;
    /**
     * Row order here is the order of the index sent to CityList, so inserting or reordering names
     * changes which entry each index refers to.
     */
    private List<String> provinceNames;
    private List<String> provinceCodes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features can't be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.city_list);

        provinceNames = new ArrayList<String>();

        provinceNames.add("北京");
        provinceNames.add("上海");
        provinceNames.add("浙江");
        provinceNames.add("福建");
        provinceNames.add("吉林");
        provinceNames.add("辽宁");
        provinceNames.add("山东");
        provinceNames.add("河南");
        provinceNames.add("江苏");
        provinceNames.add("陕西");
        provinceNames.add("青海");
        provinceNames.add("广东");
        provinceNames.add("湖北");
        provinceNames.add("黑龙江");
        provinceNames.add("安徽");
        provinceNames.add("云南");
        provinceNames.add("山西");
        provinceNames.add("海南");
        provinceNames.add("贵州");
        provinceNames.add("新疆");
        provinceNames.add("甘肃");
        provinceNames.add("宁夏");
        provinceNames.add("西藏");
        provinceNames.add("重庆");
        provinceNames.add("广西");


        lv_province = (ListView) findViewById(R.id.lv_province);

        // The adapter reads provinceNames directly, so the list has to be filled before the
        // adapter is attached.
        mAdapter = new MyListAdapter(this);
        lv_province.setAdapter(mAdapter);
        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProvinceList.this, CityList.class);
                // The index goes as a string, not an int: tapping the third row sends "2".
                intent.putExtra("PR", String.valueOf(position));
                // Request code 1 is matched in onActivityResult to close this screen once a city
                // has been chosen.
                startActivityForResult(intent, 1);
            }
        });


        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The flag stays true after a failed or partial fetch, so each later opening retries until
        // one reply is stored in full.
        if (CityData.GetInstance(ProvinceList.this).getFirst()) {
            GetWeizhangCitys();
        }

    }


    private void getCityList(String Province) {
        new Intent();
    }


    private void GetWeizhangCitys() {
        // The 0 is the id handed back to onWebServiceReceive, and the method name is the service
        // call to run.
        WebService ws = new WebService(this, 0, false, "GetWeizhangCitys");

        // An empty map means the call carries no parameters.
        HashMap<String, Object> property = new HashMap<String, Object>();
        // The listener has to be registered before the request is sent, or the reply would have no
        // receiver.
        ws.addWebServiceListener(this);
        ws.SyncGet(property);
    }

    @Override
    public void onWebServiceReceive(String method, int id, String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            // A missing or non-numeric "resultcode" throws JSONException, which is only logged, so
            // no toast appears.
            int code = jsonObject.getInt("resultcode");
            if (code == 200) {

                JSONObject jo = jsonObject.getJSONObject("result");

                // Each getString throws if its key is missing, so a partial reply stores only the
                // keys before the missing one and leaves the flag set.
                CityData.GetInstance(ProvinceList.this).setAH(jo.getString("AH"));
                CityData.GetInstance(ProvinceList.this).setBJ(jo.getString("BJ"));
                CityData.GetInstance(ProvinceList.this).setCQ(jo.getString("CQ"));
                CityData.GetInstance(ProvinceList.this).setFB(jo.getString("FB"));
                CityData.GetInstance(ProvinceList.this).setFJ(jo.getString("FJ"));
                CityData.GetInstance(ProvinceList.this).setGD(jo.getString("GD"));
                CityData.GetInstance(ProvinceList.this).setGS(jo.getString("GS"));
                CityData.GetInstance(ProvinceList.this).setGX(jo.getString("GX"));
                CityData.GetInstance(ProvinceList.this).setGZ(jo.getString("GZ"));
                CityData.GetInstance(ProvinceList.this).setHAN(jo.getString("HAN"));

                CityData.GetInstance(ProvinceList.this).setHLJ(jo.getString("HLJ"));
                CityData.GetInstance(ProvinceList.this).setHN(jo.getString("HN"));
                CityData.GetInstance(ProvinceList.this).setJL(jo.getString("JL"));
                CityData.GetInstance(ProvinceList.this).setJS(jo.getString("JS"));
                CityData.GetInstance(ProvinceList.this).setLN(jo.getString("LN"));
                CityData.GetInstance(ProvinceList.this).setNX(jo.getString("NX"));
                CityData.GetInstance(ProvinceList.this).setQH(jo.getString("QH"));
                CityData.GetInstance(ProvinceList.this).setSD(jo.getString("SD"));
                CityData.GetInstance(ProvinceList.this).setSH(jo.getString("SH"));
                CityData.GetInstance(ProvinceList.this).setSX(jo.getString("SX"));

                CityData.GetInstance(ProvinceList.this).setXJ(jo.getString("XJ"));
                CityData.GetInstance(ProvinceList.this).setXS(jo.getString("XS"));
                CityData.GetInstance(ProvinceList.this).setXZ(jo.getString("XZ"));
                CityData.GetInstance(ProvinceList.this).setYN(jo.getString("YN"));
                CityData.GetInstance(ProvinceList.this).setZJ(jo.getString("ZJ"));

                // Runs only after all 25 values are stored, which keeps the partial-reply case
                // retryable.
                CityData.GetInstance(ProvinceList.this).setFirst(false);

            } else {
                // A parsed reply with any code other than 200 stores nothing and leaves the flag
                // true.
                Toast.makeText(ProvinceList.this, R.string.getdataerror, 3000).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of CityList, leaves this list open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private class MyListAdapter extends BaseAdapter {

        private Context mContext;

        public MyListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return provinceNames.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, not the name, so callers of getItem get an Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RelativeLayout rl;
            // A recycled row still shows its old text, so the name is set on both branches below.
            if (convertView == null) {
                rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.city_item, parent, false);
            } else {
                rl = (RelativeLayout) convertView;
            }
            TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
            tv_name.setText(provinceNames.get(position));

            return rl;
        }
    }

}
