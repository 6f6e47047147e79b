/*
 * Shows a map of boxes, lets the user search places by keyword, and plans a driving route from the
 * user's location to a box. The layout is inflated in onCreateView, which also asks for runtime
 * permissions. Map setup starts only when the permissions are granted: initView(SearchView,
 * ImageView) takes the map, initMap sets up the camera and location layer, and initView() loads
 * the role and login id, draws the box markers and installs the marker and info-window listeners.
 * Each marker's snippet holds "id-openStatus-lockStatus", written by initGPS and split again by
 * the click handlers. The MapView lifecycle is forwarded from the fragment's own callbacks.
 */
package cn.dalvovia.smartgj.fragment

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.activity.DetailActivity
import cn.dalvovia.smartgj.bean.BoxGpsBean
import cn.dalvovia.smartgj.bean.DistrictsBean
import cn.dalvovia.smartgj.bean.ExistBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.DrivingRouteOverlay
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.PermissionListener
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.view.MapDialog
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.AMapOptions
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.maps2d.overlay.PoiOverlay
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import java.text.DecimalFormat
import retrofit2.Response

/**
 * A simple [Fragment] subclass.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HomeFragment : BaseFragment() ,RouteSearch.OnRouteSearchListener {
    /**
     * Views bound in onCreateView and force-unwrapped after that, so they must not be used before
     * the view exists.
     */
    private var mSearchView: SearchView? = null
    private var mRefresh: ImageView? = null
    private var mLocation: ImageView? = null

    /**
     * Both are assigned only inside initLocation, which creates the client, sets its options and
     * starts it.
     */
    private var mlocationClient:AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Holds the route drawn last, so that the next onDriveRouteSearched can take it off the map
     * before it draws a new one.
     */
    private var mRouteOverlay: DrivingRouteOverlay? = null



    /**
     * First read from ARG_PARAM1 in onCreate. initLocation's listener replaces it with the city
     * code of each successful fix. It is the search area of the POI query.
     */
    var mCityCode: String? = null
    private var mParam2: String? = null

    /**
     * 门市
     */
    private var mDistricts = ""
    /**
     * Comma-joined district ids built by initDistrict, for example ids 4 and 7 give "4,7".
     */
    private var mDistrictIds = ""
    /**
     * Read from shared preferences in initView(), then tested for maintenance role names when
     * Detail is tapped in the info window.
     */
    private var role:String? = ""
    /**
     * Read from shared preferences in initView() and sent by initDistrict as the district query
     * key.
     */
    private var loginId = ""

    val PERMISSION_CODE_FIRST = 0x0013

    /**
     * Result of the drive query started by the route button in the info window. Any code other
     * than success is ignored, so the old route stays drawn.
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        Log.e("sfy", "成功")
        //解析result获取规划路线信息
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if(mRouteOverlay!=null){
                //清除上次路线
                mRouteOverlay!!.removeFromMap()
                mRouteOverlay!!.setThroughPointIconVisibility(false)
                mRouteOverlay!!.setNodeIconVisibility(false)
            }
            // Only the first returned path is drawn. With zero paths nothing is drawn, but the
            // earlier route has already been removed above.
            if (result!!.paths.size > 0) {
                val paths = result.paths
                val drivePath = paths[0]

                //画出线路
                val drivingRouteOverlay = DrivingRouteOverlay(
                        context, mMap, drivePath,
                        result.startPos,
                        result.targetPos, null)
                // Stored before it is shown, so the next result can clear this route.
                mRouteOverlay = drivingRouteOverlay
                drivingRouteOverlay.setNodeIconVisibility(false)
                drivingRouteOverlay.removeFromMap()
                drivingRouteOverlay.addToMap()
                // Moves the camera so the whole route fits on screen.
                drivingRouteOverlay.zoomToSpan()
            }
        }
    }

    /**
     * These three are left empty because the fragment only issues drive queries.
     */
    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {

    }

    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {

    }

    /**
     * mMap stays null until initView(SearchView, ImageView) runs after the permissions are
     * granted, and every use of it force-unwraps it.
     */
    private var mapView: MapView? = null
    var mMap:AMap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are present only when the fragment is made through newInstance.
        if (arguments != null) {
            mCityCode = arguments!!.getString(ARG_PARAM1)
            mParam2 = arguments!!.getString(ARG_PARAM2)
        }
    }

    /**
     * mapView.onCreate gets the saved state before any map call. The permission request comes
     * last, so map setup waits for the grant.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        mSearchView = view.findViewById(R.id.searchView)
        mRefresh = view.findViewById(R.id.location_refresh)
        mLocation = view.findViewById(R.id.location_bt)
        // Reaches into the SearchView's own text field to set its size to 14sp.
        mSearchView!!.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
                .setTextSize(14f)
        mapView = view.findViewById(R.id.mapview)
        mapView!!.onCreate(savedInstanceState)
        permission()
        return view
    }

    //    动态权限
    private fun permission(){
        // Location, storage and camera are asked for together. onGranted runs only if all of them
        // are allowed.
        val array = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA)
        requestRuntimePermission( array , object : PermissionListener{
            //            同意以后
            override fun onGranted() {
                initView(mSearchView!!,mLocation!!)
            }

//            拒绝
            override fun onDenied(deniedPermission: List<String>) {
                deniedPermission.let {
                    Logger.e("list",deniedPermission.toString())
                }
            }

        })
    }

    /**
     * The parameters hide the fields of the same names, so the handlers below use the views passed
     * in.
     */
    private fun initView(mSearchView:SearchView,mLocation:ImageView) {
        // The map must be taken from mapView before initView(), because initMap and the listeners
        // all use mMap.
        mMap = mapView!!.map
        initMap()
        initView()
        //设置列表监听事件
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true with no work means the search runs only on submit.
            override fun onQueryTextChange(newText: String?): Boolean {
                return true;
            }

            // Looks up the typed text in the area set by mCityCode and adds the results to the map
            // as a PoiOverlay. The search is asynchronous, so the results arrive in onPoiSearched.
            override fun onQueryTextSubmit(query: String?): Boolean {
                //设置检索条件
                //第一个参数表示检索关键字，
                // 第二个参数表示poi搜索类型
                // 第三个参数表示poi搜索区域（空字符串代表全国）
                val poiQuery = PoiSearch.Query(mSearchView.query.toString(), "", mCityCode)
                // A page size of 1 at page 0 asks only for the first matching place.
                poiQuery.pageSize = 1
                poiQuery.pageNum = 0
                //初始化poiSearch对象
                val poiSearch = PoiSearch(context, poiQuery)
                poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                    override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
                    }

                    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            if (result?.query != null){
                                //用自带的poi覆盖物显示
                                var poiItems = result!!.pois
                                Logger.e("poiItems",poiItems.toString())
                                if (poiItems != null && poiItems.size > 0) {
                                    // The overlay draws the found places and fits the camera to
                                    // them.
                                    val poiOverlay = PoiOverlay(mMap, poiItems)
                                    poiOverlay.addToMap()
                                    poiOverlay.zoomToSpan()
                                } else {
                                    ToastUtils.showToast("没有搜索到结果")
                                }
                            }else{
                                ToastUtils.showToast("没有搜索到结果")
                            }
                        } else {
                            // On failure the toast shows only the raw numeric error code.
                            ToastUtils.showToast(rCode.toString())
                        }
                    }
                })
                //异步搜索
                poiSearch.searchPOIAsyn()
                return true
            }
        })
        mLocation.setOnClickListener {
            // Before the first location fix getMyLocation gives nothing, and the camera stays put.
            if (mMap!!.getMyLocation() != null) mMap!!.moveCamera(CameraUpdateFactory.changeLatLng(
                    LatLng( mMap!!.getMyLocation().latitude,mMap!!.getMyLocation().longitude)));
            // Turns the location layer on again so that it keeps tracking after the move.
            mMap!!.setMyLocationEnabled(true);
        }
        mRefresh!!.setOnClickListener {
            // Refresh reruns the setup but not initMap, so the zoom stays: it reloads the role and
            // login id, fetches the boxes again and re-registers the listeners.
            initView()
        }
    }

    private fun initDistrict(){
        // The second argument of MySubscriber is true here and false in initGPS.
        NetWorks.district(loginId,object : MySubscriber<List<DistrictsBean>>(context,true){
            override fun onNext(t: List<DistrictsBean>?) {
                // A null list leaves mDistrictIds unchanged, and an empty list sets it to "".
                if (t!=null){
                    var ids = StringBuilder()
                    var size = t.size
                    for ( i in 0 until size){
                        // A comma goes after every id except the last, for example with ids 4 and
                        // 7: i=0 appends "4," and i=1 appends "7".
                        if (i<t.size-1) ids.append(t.get(i).id.toString()).append(",")
                        else ids.append(t.get(i).id.toString())

                    }
                    mDistrictIds =ids.toString()
                    Logger.e("mDistrictIds",mDistrictIds)
                }
            }
        })
    }

    /**
     * Used both for first setup and by the refresh button. Each call reloads the role and login
     * id, reloads the markers and replaces the map listeners.
     */
    private fun initView() {
        role = SharedpreferencesUtil.getValueFromShared("role", context)
        loginId = SharedpreferencesUtil.getValueFromShared("loginId", context)
        initGPS()
        // The marker click listener is set only inside this callback. Until the first location
        // update marker taps get the map's default handling, and the listener is set again on
        // every update after that.
        mMap!!.setOnMyLocationChangeListener (object : AMap.OnMyLocationChangeListener{
            override fun onMyLocationChange(p0: Location?) {
                mMap!!.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
                    override fun onMarkerClick(marker: Marker): Boolean {
                        // The snippet looks like "12-OPEN-NO_LOCK" and splits into id, openStatus
                        // and lockStatus. Here lockStatus "NO_LOCK" is checked first, so it wins
                        // over "OPEN".
                        if (!TextUtils.isEmpty(marker.snippet) && marker.snippet.contains("-")) {
                            val split = marker.snippet.split("-")
                            val openStatus = split[1]
                            val lockStatus = split[2]

                            // Tapping a marker toggles it. If its window is showing, the window is
                            // hidden and the resting icon from initGPS comes back. Otherwise the
                            // selected icon is set and the window opens.
                            if (marker.isInfoWindowShown) {
                                marker.hideInfoWindow()
                                if (lockStatus == "NO_LOCK"){
                                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.locker_installed_offline))
                                }else if(openStatus == "OPEN") {
                                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.mark_open_normal))
                                }else{
                                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.locker_installed_online))
                                }
                            } else {
                                if (lockStatus == "NO_LOCK"){
                                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.mark_grey_clicked))
                                }else if(openStatus == "OPEN") {
                                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.mark_open))
                                }else{
                                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.end))
                                }
                                marker.showInfoWindow()
                            }
                        }
                        // Returning true stops the map's default marker-click handling, so markers
                        // with no "-" in the snippet do nothing on a tap.
                        return true

                    }
                })
            }
        })
        //Marker  标记  自定义InfoWindow点击事件
        mMap!!.setOnInfoWindowClickListener(object : AMap.OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: Marker) {
                Logger.e("自定义", "自定义")
            }
        })
        //自定义标记显示方式
        mMap!!.setInfoWindowAdapter(object :AMap.InfoWindowAdapter{

            // Inflated once and reused for every marker. Its texts and click listeners are
            // replaced each time getInfoWindow runs, so they always belong to the marker tapped
            // last.
            var infoWindow:View? = null
            // getInfoWindow below gives the whole window, so the contents view is not needed.
            override fun getInfoContents(p0: Marker?): View? {
                return null
            }
            override fun getInfoWindow(marker: Marker?): View? {
                if (infoWindow == null){
                    infoWindow = LayoutInflater.from(context).inflate(R.layout.dialog_clock_detail,null)
                }
                // The pattern keeps at least two integer digits and exactly two decimals: 31.23456
                // gives "31.23", 121.4737 gives "121.47" and 5.1 gives "05.10".
                val format  = DecimalFormat("00.00")
                val tvLatitude = infoWindow!!.findViewById<TextView>(R.id.tv_latitude)
                tvLatitude.setText("纬度："+format.format(marker!!.position.latitude))
                val tvLongitude = infoWindow!!.findViewById<TextView>(R.id.tv_longitude)
                tvLongitude.setText("经度："+format.format(marker!!.position.longitude))
                Logger.e("纬度",marker!!.position.longitude.toString() + "---" + marker!!.position.latitude.toString())
                infoWindow!!.findViewById<TextView>(R.id.tv_location_name).text = marker.title
                val tvDetail = infoWindow!!.findViewById<TextView>(R.id.tv_detail)
                tvDetail.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The first snippet part is the box id written by initGPS.
                        val boxId = (marker!!.snippet).split("-")

                        when{

                            // `or` is the non-short-circuit Boolean or, so both tests run.
                            // Maintenance roles go through the server check in checkAndDo. Other
                            // roles open the detail screen directly with flag "1".
                            role!!.contains("maintainManager") or role!!.contains("maintainEngineer")->{
                                checkAndDo(marker!!.title,boxId[0])
                            }
                            else ->{
                                val intent = Intent(context, DetailActivity::class.java)
                                intent.putExtra("serial",marker.title)
                                intent.putExtra("boxId",boxId[0])
                                intent.putExtra("flag","1")
                                startActivity(intent)
                            }
                        }
                    }

                })
                val tvRoute = infoWindow!!.findViewById<TextView>(R.id.tv_route)
                tvRoute.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // No route is planned before the first location fix.
                        if (mMap!!.getMyLocation() == null) return
                        // The fragment itself is the listener, so the result comes to
                        // onDriveRouteSearched.
                        var routeSearch = RouteSearch(context);
                        routeSearch.setRouteSearchListener(this@HomeFragment);
//                        生成路线
                        val fromAndTo = RouteSearch.FromAndTo(
                                LatLonPoint( mMap!!.getMyLocation().latitude,mMap!!.getMyLocation().longitude),
                                LatLonPoint(marker!!.position.latitude,marker!!.position.longitude))

                        // The default mode is passed straight to the drive query. There are no via points
                        // and no avoid areas, and the empty string means no avoid road. The result
                        // arrives in onDriveRouteSearched.
                        val query = RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null,
                                null, "")
                        routeSearch.calculateDriveRouteAsyn(query)
                        // The window is hidden as soon as the search starts, and the route appears
                        // when the asynchronous result arrives.
                        marker!!.hideInfoWindow()
                    }
                })
                val tvNavigation = infoWindow!!.findViewById<TextView>(R.id.tv_navigation)
                tvNavigation.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Opens MapDialog with the marker's coordinates for navigation.
                        MapDialog(context, marker!!.position.latitude, marker.position.longitude,"").show()
                    }

                })
                return infoWindow!!
            }
        })
    }
//    检测
    fun checkAndDo(serial: String, boxId: String){
        // The login id comes from the "id" preference, with "" as default, and not from the
        // loginId field set in initView().
        val loginId = SharedpreferencesUtil.getValueFromSharedMy("id",context,"")
        NetWorks.check("",loginId,serial,object :MySubscriber<Response<ExistBean>>(context,true){
            override fun onNext(t: Response<ExistBean>?) {
                // The detail screen opens only on HTTP 200 with isResult true. Other status codes
                // do nothing, and a false result shows a no-permission toast.
                if (t!!.code() == 200){
                    if (t!!.body().isResult){
                        val intent = Intent(context, DetailActivity::class.java)
                        intent.putExtra("serial", serial)
                        intent.putExtra("boxId",boxId)
                        intent.putExtra("flag","1")
                        startActivity(intent)
                    }else{
                        ToastUtils.showToast("您没有权限")
                    }
                }
            }
        })
    }

    /**
     * Fetches all box positions and puts one marker per box on the map. A response other than 200
     * leaves the map as it is.
     */
    private fun initGPS() {
        NetWorks.gps(object :MySubscriber<Response<List<BoxGpsBean>>>(context,false){
            override fun onNext(t: Response<List<BoxGpsBean>>?) {
                if (t!!.code() == 200){
                    var boxGpsBean = t!!.body()

                    // clear removes everything on the map, including a drawn route and search
                    // results, before the markers are added again.
                    mMap!!.clear()
                    for (item in boxGpsBean){
                        var latLng = LatLng(item.latitude, item.longitude)
                        var marker = mMap!!.addMarker(MarkerOptions().position(latLng)
                                .title(item.serialNo)
                                .snippet(item.id.toString()+"-"+ item.openStatus+"-"+item.lockStatus)
                                .draggable(false) )
                        //Marker 设置图标
                        if (item.lockStatus == "NO_LOCK"){
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.locker_installed_offline))
                        }else if(item.openStatus == "OPEN") {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.mark_open_normal))
                        }else{
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.locker_installed_online))
                        }
                    }
                }
            }
        })
    }

    /**
     * Sets up the camera, the location dot and the UI controls once per permission grant. The
     * refresh button does not run it again.
     */
    private fun initMap() {
        // Together with the zoomBy(3f) below this raises the zoom by four levels from where the
        // map started.
        mMap!!.moveCamera(CameraUpdateFactory.zoomBy(1f));
        var myLocationStyle = MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔（只在连续定位模式下生效，单次定位模式下不会生效）。单位为毫秒。
        mMap!!.setMyLocationStyle(myLocationStyle);
        mMap!!.getUiSettings().setMyLocationButtonEnabled(false);//如果自定义的定位按钮，需要将系统自带按钮去掉
        mMap!!.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

//            定位模式
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW);
        mMap!!.moveCamera(CameraUpdateFactory.zoomBy(3f));

        val uiSettings = mMap!!.getUiSettings();
        // The logo goes to the bottom left and the zoom buttons to the bottom right, away from the
        // custom buttons.
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        uiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_BUTTOM);
    }
    /**
     * 初始化定位
     */
    private fun initLocation() {
        //初始化client
        mlocationClient = AMapLocationClient(context);
        // The option object is filled in below and only takes effect once setLocationOption passes
        // it to the client.
        mLocationOption = AMapLocationClientOption();
        // 设置定位监听
        mlocationClient!!.setLocationListener(object : AMapLocationListener{
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                // A successful fix updates mCityCode, so later searches use the city found by the
                // fix.
                if (amapLocation != null) {
                    if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                        //可在其中解析amapLocation获取相应内容。
                        mCityCode = amapLocation.cityCode.toString()
                    } else {
                        //定位失败时，可以通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.errorCode + ", errInfo:"
                                + amapLocation.errorInfo);
                    }
                }
            }
        })
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Locations are requested again every 2000 ms.
        mLocationOption!!.setInterval(2000);
        //设置定位参数
        mlocationClient!!.setLocationOption(mLocationOption);
        // 启动定位
        mlocationClient!!.startLocation();
    }



    /**
     * MapView needs the fragment's resume, pause, destroy and save-state calls passed on to it, or
     * it does not draw or free itself properly.
     */
    override fun onResume() {
        super.onResume()
        mapView!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView!!.onPause()
    }

    /**
     * The map is destroyed together with the view, because a new one is made in the next
     * onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mapView!!.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the map's state into the bundle that onCreateView passes back to mapView.onCreate.
        mapView!!.onSaveInstanceState(outState)
    }

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    companion object {
        private val ARG_PARAM1: String = "param1"
        private val ARG_PARAM2: String = "param2"
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HomeFragment.
         */
        fun newInstance(param1: String, param2: String): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            // Kept in arguments so the values outlive the fragment being recreated. onCreate reads
            // param1 into mCityCode and param2 into mParam2.
            fragment.arguments = args
            return fragment
        }
    }
}
