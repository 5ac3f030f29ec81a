/*
 * Loads the whole province list once in initData and shows both levels in one ListView by swapping
 * its adapter. The province field alone decides which level is on screen: a null province means
 * provinces are shown.
 */
package cn.galbelor.zyspeed.ui.location;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.location.locationDatas.CityJsonData;
import cn.galbelor.zyspeed.ui.location.locationDatas.ProvinceJsonData;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.GsonUtils;
import unnamed.NamedItem;

/**
 * Picks a province, then one of its cities, from the location data file (assets/location.json:
 * the provinces, each with its cities in "list"). The choice is returned with RESULT_OK under
 * "province" and "city" (their names). Back from the cities returns to the provinces.
 */
public class LocationActivity extends BaseActivity {
    /**
     * Replaced in full by initData; it becomes an empty list when the file can't be read.
     */
    private List<ProvinceJsonData> provinces = new ArrayList<>();
    /**
     * Set on a province tap and cleared by back. While it is non-null, list positions index into
     * its cities.
     */
    private ProvinceJsonData province;
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    protected void initData() {
        // try-with-resources closes the reader. An IOException leaves an empty list, so the screen
        // shows no rows instead of failing.
        try (Reader reader = new InputStreamReader(getAssets().open("location.json"), "UTF-8")) {
            provinces = GsonUtils.getGson().fromJson(reader, new TypeToken<List<ProvinceJsonData>>() {
            }.getType());
        } catch (IOException e) {
            provinces = new ArrayList<>();
        }
        listView = (ListView) findViewById(R.id.location_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match list indices because show adds the names in list order.
                if (province == null) {
                    province = provinces.get(position);
                    show(province.list);
                } else {
                    CityJsonData city = province.list.get(position);
                    Intent result = new Intent();
                    result.putExtra("province", province.getName());
                    result.putExtra("city", city.getName());
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
        show(provinces);
    }

    /**
     * Turns items into their names in order, so an adapter position is also the index into items.
     * A null list, such as a province with no "list", shows no rows.
     */
    private void show(List<? extends NamedItem> items) {
        List<String> names = new ArrayList<>();
        if (items != null) {
            for (NamedItem item : items) {
                names.add(item.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onBackPressed() {
        // Back from the city level returns to the provinces and keeps the activity open.
        if (province != null) {
            province = null;
            show(provinces);
            return;
        }
        super.onBackPressed();
    }
}
