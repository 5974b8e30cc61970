/*
 * Lists the records passed in the launching intent's "result" extra as a scrolling list, with the
 * "hphm" value as the title. onCreate parses the JSON into mIllegaList through getIllegaModel
 * before making the adapter, and MyListAdapter reads that list for both its row count and each
 * row's fields. onWebServiceReceive checks a "resultcode" field and only shows an error toast.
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

import com.fw.gps.model.IllegaModel;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IllegaList extends Activity implements WebService.WebServiceListener {

    private ListView lv_illega;
    private MyListAdapter mAdapter;
    private String hphm;
    private JSONArray mIllegaArray;
    private TextView textView_Title;

    /**
     * Filled once by getIllegaModel and only read after that, so the adapter's count stays fixed
     * for the life of the screen.
     */
    private List<IllegaModel> mIllegaList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.illegal_list);
        Intent intent = getIntent();
        mIllegaList = new ArrayList<IllegaModel>();
        textView_Title = (TextView) findViewById(R.id.textView_Title);
        // Must run before the title is set and before the adapter is made, because it sets hphm
        // and fills the list both of them read.
        getIllegaModel(intent.getStringExtra("result"));
        textView_Title.setText(hphm);
        lv_illega = (ListView) findViewById(R.id.lv_illega);
        mAdapter = new MyListAdapter(IllegaList.this);
        lv_illega.setAdapter(mAdapter);
        lv_illega.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IllegaList.this.finish();
            }
        });
    }

    public void getIllegaModel(String result) {
        // The data is parsed only once; later calls keep the list already built
        if (mIllegaArray == null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                hphm = jsonObject.getString("hphm");
                mIllegaArray = jsonObject.getJSONArray("lists");
                // Any missing key or non-object element throws JSONException, which stops the
                // loop. Records already added stay in the list and later ones are dropped. An
                // empty "lists" array leaves an empty list.
                for (int i = 0; i < mIllegaArray.length(); i++) {
                    JSONObject item = mIllegaArray.getJSONObject(i);
                    IllegaModel illegaModel = new IllegaModel();
                    illegaModel.setDate(item.getString("date"));
                    illegaModel.setArea(item.getString("area"));
                    illegaModel.setAct(item.getString("act"));
                    illegaModel.setMoney(item.getString("money"));
                    illegaModel.setFen(item.getString("fen"));
                    illegaModel.setHandle(item.getString("handled"));
                    // mIllegaArray is kept as well as the parsed list, since its being non-null is
                    // what blocks a second parse.
                    mIllegaList.add(illegaModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWebServiceReceive(String method, int id, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int resultcode = jsonObject.getInt("resultcode");
            // Any result code other than 200 shows a data error toast.
            if (resultcode != 200) {
                Toast.makeText(IllegaList.this, R.string.getdataerror, 3000).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each parsed record to one row, using the activity's shared list rather than a copy of
     * it.
     */
    private class MyListAdapter extends BaseAdapter {

        private Context mContext;

        public MyListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {

            return mIllegaList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the record, so callers must index mIllegaList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RelativeLayout rl = null;
            // A recycled row is reused as it is; every field is written below, so no text from a
            // previous record is left behind.
            if (convertView == null) {
                rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.illega_item, parent, false);
            } else {
                rl = (RelativeLayout) convertView;
            }
            TextView tv_data = (TextView) rl.findViewById(R.id.tv_data);
            TextView tv_area = (TextView) rl.findViewById(R.id.tv_area);
            TextView tv_act = (TextView) rl.findViewById(R.id.tv_act);
            TextView tv_money = (TextView) rl.findViewById(R.id.tv_money);
            TextView tv_fen = (TextView) rl.findViewById(R.id.tv_fen);
            TextView tv_handled = (TextView) rl.findViewById(R.id.tv_handled);

            tv_data.setText(mIllegaList.get(position).getDate());
            tv_area.setText(mIllegaList.get(position).getArea());
            tv_act.setText(mIllegaList.get(position).getAct());
            tv_money.setText(mIllegaList.get(position).getMoney());
            tv_fen.setText(mIllegaList.get(position).getFen());

            // The "handled" value maps "0" to untreated and "1" to handled, and any other value to
            // the no-data text.
            if (mIllegaList.get(position).getHandle().equals("0")) {
                tv_handled.setText(R.string.untreated);
            } else if (mIllegaList.get(position).getHandle().equals("1")) {
                tv_handled.setText(R.string.handled);
            } else {
                tv_handled.setText(R.string.no_data);
            }
            return rl;
        }
    }

}
