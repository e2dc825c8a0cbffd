/*
 * Shows the route of a past trip on an AMap map. initViews binds the views, takes the trip id and
 * both addresses from the launching intent, and hides the map. initData then posts a signed
 * history-trip request built from that id plus the passenger id and token from preferences. On a
 * "0000" reply the callback collects coordinates into latLngs, drawLine places the markers and
 * centres the camera, and the map replaces the progress bar. The activity forwards its lifecycle
 * calls to the MapView.
 */
package com.pelratix.YCNetCarPassenger.controller.journey.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.bean.JourneyTrackData;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 行程记录--行程分享
 *
 */

public class JourneyShareActivity extends BaseTitleActivity {

    private TextView startJourneyTv;
    private TextView endJourneyTv;
    private MapView mapView;
    private RelativeLayout trackRl;
    private ProgressBar trackPb;
    /**
     * Map controller taken from mapView in initViews; drawLine adds markers and moves the camera
     * through it.
     */
    private AMap aMap;
    private String genIdStr;
    /**
     * Holds points in the order the callback adds them; drawLine treats index 0 as the trip end
     * and the last index as the trip start.
     */
    private List<LatLng> latLngs;
    private SharedPreferences sp;
    private String passId;
    private String tokenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_journey_pashseek);


        // Created before initData so the callback has a list to add to.
        latLngs = new ArrayList<>();

        initHead("行程查看", false, "");
        // initViews must run before mapView.onCreate and initData, because it assigns mapView and
        // genIdStr, which both of them use.
        initViews();
        mapView.onCreate(savedInstanceState); //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
        initEvents();
        initData();
    }

    private void initData() {

        if(sp==null){
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }

        passId = sp.getString("passId", "");

        tokenId = sp.getString("tocken", "");

        // The map is only the input to ApiUtils.sign. The RequestParams repeat the same values and
        // add the signature, so change both together or the signature will not match.
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "order.getPassHistoryTripInfo");
        map.put("appKey", "android");
        map.put("genId", genIdStr);
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("tokenId",tokenId);
        map.put("passId",passId);


        RequestParams params = new RequestParams();
        params.put("method", "order.getPassHistoryTripInfo");
        params.put("appKey", "android");
        params.put("genId", genIdStr);
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("tokenId",tokenId);
        params.put("passId",passId);
        params.put("sign", ApiUtils.sign(map, "SIGN_SECRET_PLACEHOLDER"));
        HttpUtil.post("http://api.carservice.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);

                Log.e("TAGdata",data);

                Gson gson=new Gson();
                JourneyTrackData journeyTrackData = gson.fromJson(data, JourneyTrackData.class);

                String code=journeyTrackData.getCode();

                // Any other code leaves the map invisible and the progress bar showing. The reply
                // is parsed a second time, into journeyTrackData1, to get the response list.
                if(code.equals("0000")){

                    JourneyTrackData journeyTrackData1= gson.fromJson(data, JourneyTrackData.class);

                    List<JourneyTrackData.ResponseBean> respTrack = journeyTrackData1.getResponse();

                    double endLat = 0;
                    double endLng = 0;
                    double startLat = 0;
                    double startLng = 0;

                    // s counts coordinate records across all response entries, so only the very
                    // first record adds its END point, ahead of its own START point. Every record
                    // then adds its START point. With records A then B, the list becomes A.end,
                    // A.start, B.start.
                    int s = 0;
                    for (JourneyTrackData.ResponseBean respBe : respTrack) {
                        List<JourneyTrackData.ResponseBean.CoorListBean> coorList = respBe.getCoorList();
                        for (JourneyTrackData.ResponseBean.CoorListBean coorListBean : coorList) {
                            s++;
                            if (s == 1){
                                endLat = coorListBean.getEND_RCRD_LAT();
                                endLng = coorListBean.getEND_RCRD_LNG();
                                Log.e("TAG111",endLat+""+endLng);
                                latLngs.add(new LatLng(endLat, endLng));
                            }
                            startLat = coorListBean.getSTART_RCRD_LAT();
                            startLng = coorListBean.getSTART_RCRD_LNG();
                            Log.e("TAG1111111111",startLat+""+startLng);
                            latLngs.add(new LatLng(startLat, startLng));
                        }
                    }
                    // The map becomes visible and the progress bar is hidden only after the
                    // markers are placed.
                    drawLine(latLngs);
                    mapView.setVisibility(View.VISIBLE);
                    trackPb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
            }
        });

    }

    @Override
    public void confirmClick(View view) {

    }

    /**
     * The map is hidden as INVISIBLE rather than GONE, so it keeps its space in the layout while
     * the track loads. The address extras are shown exactly as passed.
     */
    @Override
    public void initViews() {
        startJourneyTv = (TextView) findViewById(R.id.start_journey_tv);
        endJourneyTv = (TextView) findViewById(R.id.end_journey_tv);
        mapView = (MapView) findViewById(R.id.journey_map);

        trackRl = (RelativeLayout) findViewById(R.id.track_rl);
        trackPb = (ProgressBar) findViewById(R.id.track_pb);

        aMap = mapView.getMap();

        Intent intent = getIntent();
        genIdStr = intent.getStringExtra("genId");
        String startAddress = intent.getStringExtra("startAddress");
        String endAddress = intent.getStringExtra("endAddress");

        startJourneyTv.setText(startAddress);
        endJourneyTv.setText(endAddress);

        mapView.setVisibility(View.INVISIBLE);
    }

    /**
     * 添加起点、终点标记并移动镜头
     */
    private void drawLine(List<LatLng> list) {
        // An empty list, such as a reply with no coordinate records, returns before any marker is
        // added or the camera moves.
        if (list.isEmpty()) {
            return;
        }
        Log.e("TAGlist",list.get(0)+"mmp"+list.get(list.size()-1));
        // The start marker needs at least two points and goes on the last one, which is the START
        // point of the last record.
        if (list.size() > 1) {
            // 添加 起点 Marker覆盖物
            aMap.addMarker(new MarkerOptions()
                    .position(list.get(list.size() - 1))
                    .title("起点")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.drawable.nav_route_result_start_point))));

        }
        // drawLine is only called with latLngs itself, so this check holds and the end marker goes
        // on index 0, the first record's END point.
        if (list.size() == latLngs.size()) {
            // 添加 终点 Marker覆盖物
            aMap.addMarker(new MarkerOptions()
                    .position(list.get(0))
                    .title("终点")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.drawable.nav_route_result_end_point))));
        }
        // Centres the camera on index 0, the trip end, at zoom level 14.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(0), 14f));

    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
