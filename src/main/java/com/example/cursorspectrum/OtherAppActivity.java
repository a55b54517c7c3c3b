/*
 * Shows the installed apps returned by AppInfoProvider in a four-column vertical staggered grid
 * and launches the app whose item is tapped. The list is built in initData and handed to the
 * adapter, and the click callback indexes that same list by position to get the package name. A
 * long press does nothing.
 */
package com.example.cursorspectrum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.cursorspectrum.DataBean.AppInfo;
import com.example.cursorspectrum.utils.AppInfoProvider;
import com.example.cursorspectrum.utils.RecycleViewUtils.RecyclerOtherAppAdapter;

import java.util.ArrayList;
import java.util.List;

public class OtherAppActivity extends AppCompatActivity {

    private RecyclerView rv_other_app;
    private RecyclerOtherAppAdapter rv_other_app_adapter;
    private List<AppInfo> mAppInfoList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_app);
        rv_other_app = findViewById(R.id.rv_other_app);
        // Must come before the adapter is built, because the adapter receives mAppInfoList.
        initData();
        rv_other_app.setItemAnimator(new DefaultItemAnimator());
        rv_other_app.setLayoutManager(new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL));
        rv_other_app_adapter = new RecyclerOtherAppAdapter(OtherAppActivity.this,mAppInfoList);
        rv_other_app.setAdapter(rv_other_app_adapter);
        rv_other_app_adapter.setOnClickListener(new RecyclerOtherAppAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View view, int position) {
                // The position indexes the same list the adapter shows, so it selects the tapped
                // app's entry.
                startAPP(mAppInfoList.get(position).getPageName());
            }

            @Override
            public void ItemLongClickListener(View view, int position) {
            }
        });
    }
    private void initData(){
        mAppInfoList = new ArrayList<>();
        // Replaces the empty list made on the previous line with the one from the provider.
        mAppInfoList = AppInfoProvider.getAppMessage(OtherAppActivity.this);
        for (int i = 0; i < mAppInfoList.size(); i++) {
            // Prints the whole list once for each element, so a list of n apps is printed n times.
            System.out.println("打印："+mAppInfoList.toString());
        }
    }

    public void startAPP(String appPackageName){
        try{
            // A null launch intent, for an app that is gone or has no launcher activity, makes
            // startActivity throw, and the catch shows a toast instead.
            Intent intent = getPackageManager().getLaunchIntentForPackage(appPackageName);
            startActivity(intent);
        }catch(Exception e){
            Toast.makeText(getApplicationContext(),"未找到相关应用",Toast.LENGTH_LONG).show();
        }
    }

}
