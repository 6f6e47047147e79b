/*
 * Exposes each server call of the app as a static method that takes the call's arguments plus an
 * observer and returns nothing. A private Retrofit interface declares every HTTP endpoint with its
 * verb, path and query or form fields. One proxy of that interface is built when the class loads
 * and is shared by all the wrappers. Each wrapper passes its endpoint's Observable to
 * setSubscribe, which starts the request off the main thread and delivers results and errors to
 * the observer on the Android main thread.
 */
package cn.dalvovia.smartgj.http;

import cn.dalvovia.smartgj.bean.AccountBean;
import cn.dalvovia.smartgj.bean.AccountBean2;
import cn.dalvovia.smartgj.bean.AllRoleBean;
import cn.dalvovia.smartgj.bean.AssingerBean;
import cn.dalvovia.smartgj.bean.BaseBean;
import cn.dalvovia.smartgj.bean.BoxBean;
import cn.dalvovia.smartgj.bean.BoxDetailBean;
import cn.dalvovia.smartgj.bean.BoxEventBean;
import cn.dalvovia.smartgj.bean.BoxGpsBean;
import cn.dalvovia.smartgj.bean.CountBean;
import cn.dalvovia.smartgj.bean.DataBean;
import cn.dalvovia.smartgj.bean.DistanceBean;
import cn.dalvovia.smartgj.bean.DistrictsBean;
import cn.dalvovia.smartgj.bean.ErrorBean;
import cn.dalvovia.smartgj.bean.ExistBean;
import cn.dalvovia.smartgj.bean.GpsBean;
import cn.dalvovia.smartgj.bean.LoginBean;
import cn.dalvovia.smartgj.bean.NoteBean;
import cn.dalvovia.smartgj.bean.OpenRecordBean;
import cn.dalvovia.smartgj.bean.ParasBean;
import cn.dalvovia.smartgj.bean.PermissionBean;
import cn.dalvovia.smartgj.bean.RepairBean;
import cn.dalvovia.smartgj.bean.ReportBean;
import cn.dalvovia.smartgj.bean.StatusBean;
import cn.dalvovia.smartgj.bean.WarnBean;
import cn.dalvovia.smartgj.bean.WorkOrderBean;
import cn.dalvovia.smartgj.util.Logger;
import cn.dalvovia.smartgj.util.RetrofitUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends RetrofitUtils for its static getRetrofit(), which supplies the Retrofit instance the
 * proxy is built from. Every field and method here is static, so the class is used without
 * creating an instance.
 */
public class NetWorks extends RetrofitUtils {


    /**
     * Staleness limit in seconds: 60 * 60 * 24 = 86400, one day.
     */
    protected static final long CACHE_STALE_SEC = 60 * 60 * 24;
    /**
     * HTTP Cache-Control value max-age=0. It makes any cached copy count as stale at once, so the
     * response has to come from the network or be revalidated with it.
     */
    protected static final String CACHE_CONTROL_NETWORK = "max-age=0";
    /**
     * Cache-Control value that allows an answer only from the cache and accepts entries up to
     * CACHE_STALE_SEC old. With the value above it reads only-if-cached, max-stale=86400. It is a
     * compile-time concatenation, so changing CACHE_STALE_SEC also changes this string.
     */
    protected static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + CACHE_STALE_SEC;
    /**
     * Created during class initialization, so getRetrofit() must already work when NetWorks is
     * first touched. If it throws, the class fails to initialize and no wrapper can be called.
     */
    protected static final NetService service = getRetrofit().create(NetService.class);

    private interface NetService {

        /**
         * Credentials travel as form fields in the POST body rather than in the URL query.
         */
        @FormUrlEncoded
        @POST("login")
        Observable<Response<LoginBean>> getLogin(@Field("loginId") String loginId, @Field("password") String password);

        @GET("errorCodes")
        Observable<Response<List<ErrorBean>>> getError();

        @GET("messageInfo/data")
        Observable<Response<NoteBean>> getMessage();

        /**
         * Plain POST with no fields or body, so nothing is sent. The reply is kept as an unparsed
         * ResponseBody.
         */
        @POST("logout")
        Observable<Response<ResponseBody>> postOut();

        /**
         * Unwrapped CountBean: an HTTP error status reaches onError rather than arriving as a
         * Response. If boxSerialNo is null, the box.serialNo key is omitted.
         */
        @GET("workOrder/count/todo")
        Observable<CountBean> getCount(@Query("orderType") String orderType, @Query("box.serialNo") String boxSerialNo);

        /**
         * Same unwrapped shape as getCount, but for the started count and with no box filter.
         */
        @GET("workOrder/count/started")
        Observable<CountBean> getCountNew(@Query("orderType") String orderType);

        //工单管理
        @GET
        Observable<Response<WorkOrderBean>> getStart(@Url String url, @Query("page") String page, @Query("size") String size,
                                                     @Query("orderType") String orderType, @Query("box.serialNo") String boxSerialNo);

        //工单待办管理
        @GET("workOrder/find/todo")
        Observable<Response<WorkOrderBean>> getOrderTodo(@Query("page") String page, @Query("size") String size,
                                                         @Query("box.serialNo") String boxSerialNo, @Query("box.lock.serialNo") String lockSerialNo);

        //创建工单
        @FormUrlEncoded
        @POST("workOrder/create")
        Observable<Response<ResponseBody>> postCreate(@Field("box.id") String id, @Field("orderType") String orderType,
                                                      @Field("demand") String demand, @Field("district.id") String districtId);

        //工单批量创建
        @FormUrlEncoded
        @POST("workOrder/create")
        Observable<Response<ResponseBody>> postOrderCreate(@Field("boxIds") String boxIds, @Field("orderType") String orderType,
                                                           @Field("demand") String demand, @Field("district.id") String districtId,
                                                           @Field("handler") String handler, @Field("startTime") String startTime, @Field("endTime") String endTime);

        //工作报修
        @POST("box/needRepair")
        Observable<Response<ResponseBody>> postRepair(@Body RequestBody body);

        //工单已办完成
        @POST("workOrder/complete")
        Observable<Response<ResponseBody>> postComplete(@Body RequestBody body);

        //报警
        @FormUrlEncoded
        @POST("box/warning")
        Observable<Response<ResponseBody>> postWarning(@Field("code") String code, @Field("errorCode") String errorCode);

        //全部开关锁
        @FormUrlEncoded
        @POST("devicesimulator/v1.5/apps/sendcommand/callback")
        Observable<Response<ResponseBody>> openClock(@Field("paras") ParasBean bean,
                                                     @Field("serviceId") String serviceId, @Field("method") String method);


        /****************************************************其他*****************************************************************/
        @GET("box/permission/get")
        Observable<Response<PermissionBean>> getPermissionList(@Query("page") String page, @Query("type") String type,
                                                               @Query("box.id") String box_id, @Query("account.id") String account_id, @Query("roleIds") String roleIds,
                                                               @Query("account.mainManager.id") String main_manager_id);

        // 解锁
        @FormUrlEncoded
        @POST("box/lock/remove")
        Observable<Response<BaseBean>> postRemove(@Field("boxId") String boxId);

        //安装
        @FormUrlEncoded
        @POST("box/install")
        Observable<Response<BaseBean>> postInstall(@Field("code") String code, @Field("serialNo") String serialNo, @Field("lockType") String lockType,
                                                   @Field("longitude") String longitude, @Field("latitude") String latitude, @Field("districtId") String districtId);

        /**
         * Sends code as the only form field to lock/close and returns the raw body.
         */
        @FormUrlEncoded
        @POST("lock/close")
        Observable<Response<ResponseBody>> postCloose(@Field("code") String code);

        //获取区域树
        @GET("district/find/all")
        Observable<List<DistrictsBean>> getDistrict(@Query("accounts.id") String id);

        /**
         * Both query values are optional, because a null one is dropped from the URL. The request
         * can therefore carry the box serial number, a door's lock serial number, or both.
         */
        @GET("box/find/one")
        Observable<Response<BoxDetailBean>> getBoxOne(@Query("serialNo") String serialNo, @Query("doorList.lock.serialNo") String doorListLockSerialNo);

        //获取引擎人员
        @GET("account/findEngineer/byBoxes")
        Observable<Response<List<BoxDetailBean.MaintainersBean>>> getEngineer(@Query("boxIds") String boxIds);

        //绑定
        @FormUrlEncoded
        @POST("lock/bind")
        Observable<Response<BaseBean>> postBind(@Field("doorId") String doorId, @Field("lockSN") String lockSN);

        //解绑
        @FormUrlEncoded
        @POST("lock/unbind")
        Observable<Response<BaseBean>> lockUnbind(@Field("doorIds") String doorIds);

        //改变锁状态
        @FormUrlEncoded
        @POST("lock/update/lockType")
        Observable<Response<BaseBean>> changeLockType(@Field("openType") String openType, @Field("boxId") String boxId);

        //修改位置
        @FormUrlEncoded
        @POST("box/location/modify")
        Observable<Response<BaseBean>> locationModify(@Field("boxId") String boxId, @Field("longitude") String longitude,
                                                      @Field("latitude") String latitude);

        //盒子详情（已安装）
        @GET("box/find")
        Observable<Response<StatusBean>> getBoxDetailInstall(@Query("page") String page, @Query("size") String size, @Query("installer.loginId") String loginId);

        //盒子详情(安装中)
        @GET("box/find")
        Observable<Response<StatusBean>> getBoxList(@Query("page") String page, @Query("size") String size, @Query("sort") String sort,
                                                    @Query("openType") String openType, @Query("district.id") String district_id, @Query("serialNo") String serialNo,
                                                    @Query("lockStatus") String lockStatus, @Query("districtIds") String districtIds, @Query("accountId") String accountId);

        //开锁记录
        @GET("openRecord/find")
        Observable<Response<OpenRecordBean>> getOpenRecord(@Query("page") String page, @Query("door.box.id") String id, @Query("door.box.openType") String openType,
                                                           @Query("time") String time);

        /**
         * Same shape as getEngineer but on the manager path. boxIds is a single string, so several
         * ids must be joined by the caller before the call.
         */
        @GET("account/findManager/byBoxes")
        Observable<Response<List<BoxDetailBean.MaintainersBean>>> getManager(@Query("boxIds") String boxIds);

        /**
         * Paged account query filtered by role ids, main manager, boxes and name. Each filter left
         * null is omitted.
         */
        @GET("account/find")
        Observable<Response<AccountBean2>> getRole(@Query("page") String page, @Query("roleIds") String roleIds, @Query("mainManager.id") String mainManager_id,
                                                   @Query("boxIds") String boxIds, @Query("name") String name);

        /**
         * The time bounds are ordinary form fields, so passing null for startTime or endTime
         * leaves them out of the body.
         */
        @FormUrlEncoded
        @POST("box/permission/give")
        Observable<Response<ResponseBody>> postGive(@Field("type") String type, @Field("boxIds") String boxIds, @Field("accountIds") String accountIds,
                                                    @Field("startTime") String startTime, @Field("endTime") String endTime);

        /**
         * Called only by version(), which always passes ANDROID.
         */
        @GET("version/latest")
        Observable<Response<BaseBean>> getVersion(@Query("system") String system);


        /**
         * Takes the same two form fields as move below. Only the endpoint path differs.
         */
        @FormUrlEncoded
        @POST("box/permission/remove/maintainManager")
        Observable<Response<BaseBean>> moveManager(@Field("accountId") String accountId, @Field("boxIds") String boxIds);

        @GET
        Observable<Response<List<BoxBean>>> getFindEngineer(@Url String url);

        @FormUrlEncoded
        @POST("box/permission/remove/maintainer")
        Observable<Response<BaseBean>> move(@Field("accountId") String accountId, @Field("boxIds") String boxIds);

        /**
         * Unpaged: unlike getBoxList it has no page, size or sort, and it emits the content items
         * directly instead of a StatusBean page.
         */
        @GET("box/find/all")
        Observable<Response<List<StatusBean.ContentBean>>> getAllMyBox(@Query("district.id") String districtId, @Query("serialNo") String serialNo, @Query("lockStatus") String lockStatus,
                                                                       @Query("districtIds") String districtIds, @Query("accountId") String accountId, @Query("openType") String openType);

        /**
         * count and unit pass through as query strings, and their meaning is set by the server.
         */
        @GET("report/installAmount")
        Observable<Response<List<ReportBean>>> getReportInstall(@Query("count") String count, @Query("unit") String unit);

        @GET("report/province/boxAmount")
        Observable<Response<List<ReportBean>>> getReport();

        /**
         * Returns an ExistBean for the combination of box, account and code.
         */
        @GET("box/permission/check")
        Observable<Response<ExistBean>> checkPermission(@Query("boxId") String boxId, @Query("accountId") String accountId, @Query("code") String code);

        @GET("role/find/all")
        Observable<Response<List<AllRoleBean>>> getAllRole();

        //盒子全部查询
        @GET("box/find/all")
        Observable<Response<List<StatusBean.ContentBean>>> getAllBox(@Query("district.id") String districtId, @Query("serialNo") String serialNo);

        /**
         * Unwrapped list, so HTTP error statuses come through onError.
         */
        @GET("workOrder/option/assignee")
        Observable<List<AssingerBean>> getAssignee();

        //获取报修跳转到联系人界面
        @GET("box/option/linkman")
        Observable<Response<List<AccountBean>>> getLikeMan(@Query("districtId") String districtId);

        /**
         * Any null argument is dropped from the form rather than sent as an empty value.
         */
        @FormUrlEncoded
        @POST("box/save")
        Observable<Response<BaseBean>> save(@Field("id") String id, @Field("serialNo") String serialNo, @Field("district.id") String district_id,
                                            @Field("longitude") String longitude, @Field("latitude") String latitude, @Field("linkman.id") String linkman_id);

        /**
         * Declared with ArrayList rather than List, so the observer in lastData must use exactly
         * that type.
         */
        @GET("sensor/data/latest")
        Observable<Response<ArrayList<DataBean>>> getLastData(@Query("id") String id);

        /**
         * DELETE whose target address is given entirely by the caller.
         */
        @DELETE
        Observable<Response<BaseBean>> deletelock(@Url String url);

        //修改密码
        @FormUrlEncoded
        @POST("account/password/modify")
        Observable<Response<BaseBean>> change(@Field("loginId") String loginId, @Field("oldPwd") String oldPwd, @Field("newPwd") String newPwd);

        //查询所有箱子
        @GET("box/find/all/gps")
        Observable<Response<List<BoxGpsBean>>> getGps();

        //查询距离
        @GET("box/alarm/distance")
        Observable<Response<DistanceBean>> getDistance(@Query("code") String code);

        //删除报警
        @DELETE("eventLog/delete/")
        Observable<Response<BaseBean>> deleteWarn(@Query("ids") String ids);

        //查询报警
        @GET("eventLog/alarm/latest")
        Observable<Response<WarnBean>> getWarn(@Query("page") String page, @Query("size") String size, @Query("boxId") String boxId);

        /**
         * Query keys come from the annotation strings, so renaming the Java parameters does not
         * change the request. The keys error_code and occur_time must keep their exact spelling.
         */
        @GET("eventLog/find")
        Observable<Response<BoxEventBean>> getBoxEvent(@Query("page") String page, @Query("size") String size, @Query("box.id") String boxId, @Query("event") String event,
                                                       @Query("account.loginId") String accountId, @Query("error_code") String error_code, @Query("occur_time") String occur_time);

        //工单
        @FormUrlEncoded
        @POST("workOrder/finish")
        Observable<Response<ResponseBody>> postFinish(@Field("orderId") String orderId);

        /**
         * Coordinates are sent as strings, so the caller controls their format and precision.
         */
        @GET("box/nearest")
        Observable<Response<GpsBean>> getNearest(@Query("longitude") String longitude, @Query("latitude") String latitude);

        //报修记录
        @GET("repair/find")
        Observable<Response<RepairBean>> getRepairList(@Query("page") String page, @Query("type") String type, @Query("box.id") String boxId, @Query("lock.serialNo") String lockSerialNo,
                                                       @Query("account.loginId") String loginId, @Query("startTime") String startTime, @Query("endTime") String endTime);

        /**
         * Queries box/exist with a box id and serial number and returns an ExistBean.
         */
        @GET("box/exist")
        Observable<Response<ExistBean>> exit(@Query("boxId") String boxId, @Query("serialNo") String serialNo);

        //工单指派
        @FormUrlEncoded
        @POST("workOrder/assign")
        Observable<BaseBean> postAssign(@Field("workOrderId") String workOrderId, @Field("assigneeLoginId") String assigneeLoginId);

        //批量取消权限
        @FormUrlEncoded
        @POST("box/permission/remove")
        Observable<Response<BaseBean>> removePermission(@Field("boxIds") String boxIds, @Field("accountIds") String accountIds);

        /**
         * Declared with serialNo first, then verifyCode and sim. The exist wrapper takes
         * verifyCode first and reorders the arguments when calling this.
         */
        @GET("lock/exists")
        Observable<Response<ExistBean>> exist(@Query("serialNo") String serialNo,@Query("verifyCode") String verifyCode, @Query("sim") String sim);

        /**
         * Parameter order matches the init wrapper: verifyCode, serialNo, sim, operator.
         */
        @FormUrlEncoded
        @POST("lock/init")
        Observable<Response<BaseBean>> init(@Field("verifyCode") String verifyCode, @Field("serialNo") String serialNo,
                @Field("sim") String sim,@Field("operator") String operator);

        /**
         * Posts to the same box/install path as postInstall but with only code, serialNo and name.
         */
        @FormUrlEncoded
        @POST("box/install")
        Observable<Response<BaseBean>> installBox(@Field("code") String code, @Field("serialNo") String serialNo,@Field("name") String name);

        /**
         * Form POST to a caller-chosen address carrying boxIds and accountIds.
         */
        @FormUrlEncoded
        @POST
        Observable<Response<ResponseBody>> postPermission1(@Url String url, @Field("boxIds") String boxIds, @Field("accountIds") String accountIds);

        //改用户修改权限
        @FormUrlEncoded
        @POST("box/permission/remove")
        Observable<Response<BaseBean>> postMove(@Field("role") String role, @Field("boxIds") String boxIds, @Field("accountId") String accountId);
    }


    /**
     * Forwards loginId, oldPwd and newPwd unchanged as the three form fields of the password
     * change.
     */
    public static void password(String loginId, String oldPwd, String newPwd, MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.change(loginId, oldPwd, newPwd), observer);
    }


    /**
     * Passes boxId and serialNo through to the box/exist query.
     */
    public static void exit(String boxId, String serialNo, MySubscriber<Response<ExistBean>> observer) {
        setSubscribe(service.exit(boxId, serialNo), observer);
    }

    /**
     * Forwards the box, account and code to the permission check.
     */
    public static void check(String boxId, String accountId, String code, MySubscriber<Response<ExistBean>> observer) {
        setSubscribe(service.checkPermission(boxId, accountId, code), observer);
    }

    /**
     * Forwards all six filters in declaration order. Any left null is omitted from the query.
     */
    public static void allMyBox(String districtId, String serialNo, String lockStatus, String districtIds,
                                String accountId,String openType, MySubscriber<Response<List<StatusBean.ContentBean>>> observer) {
        setSubscribe(service.getAllMyBox(districtId, serialNo, lockStatus, districtIds, accountId,openType), observer);
    }


    /**
     * The observer gets BaseBean itself rather than a Response, so an error status arrives through
     * onError.
     */
    public static void assign(String workOrderId, String assigneeLoginId, MySubscriber<BaseBean> observer) {
        setSubscribe(service.postAssign(workOrderId, assigneeLoginId), observer);
    }

    /**
     * Seven string arguments map by position, so a swapped pair would go out under the wrong query
     * key without any compile error.
     */
    public static void repairList(String page, String type, String boxId, String lockSerialNo,
                                  String accountLoginId, String startTime, String endTime, MySubscriber<Response<RepairBean>> observer) {
        setSubscribe(service.getRepairList(page, type, boxId, lockSerialNo, accountLoginId, startTime, endTime), observer);
    }

    /**
     * serialNo fills box.serialNo and boxLockSerialNo fills box.lock.serialNo.
     */
    public static void orderTodo(String page, String size, String serialNo, String boxLockSerialNo, MySubscriber<Response<WorkOrderBean>> observer) {
        setSubscribe(service.getOrderTodo(page, size, serialNo, boxLockSerialNo), observer);
    }

    /**
     * Posts to the same workOrder/create path as creat, but with a batch of box ids plus a handler
     * and time range instead of a single box.id.
     */
    public static void orderCreate(String boxIds, String orderType, String demand,
                                   String districtId, String handler, String startTime, String endTime, MySubscriber<Response<ResponseBody>> observer) {
        setSubscribe(service.postOrderCreate(boxIds, orderType, demand, districtId, handler, startTime, endTime), observer);
    }

    /**
     * Posts to the same box/permission/remove path as movePermission, but with accountIds instead
     * of role and accountId.
     */
    public static void removePermission(String boxIds, String accountIds, MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.removePermission(boxIds, accountIds), observer);
    }

    /**
     * ids is sent as one query value, so several ids must be combined by the caller.
     */
    public static void deleteWarn(String ids, MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.deleteWarn(ids), observer);
    }

    /**
     * Overload without a box filter. It passes null for boxSerialNo, which Retrofit then leaves
     * out of the query.
     */
    public static void start(String url, String page, String orderType, MySubscriber<Response<WorkOrderBean>> observer) {
        start(url, page, orderType, null, observer);
    }

    public static void start(String url, String page, String orderType, String boxSerialNo, MySubscriber<Response<WorkOrderBean>> observer) {
        setSubscribe(service.getStart(Logger.API_SERVER + "/workOrder/find/" + url, page, "20", orderType, boxSerialNo), observer);
    }

    /**
     * Unlike start, the page size is passed through unchanged here.
     */
    public static void boxEvent(String page, String size, String boxId, String event,
                                String accountId, String error_code, String occur_time, MySubscriber<Response<BoxEventBean>> observer) {
        setSubscribe(service.getBoxEvent(page, size, boxId, event, accountId, error_code, occur_time), observer);
    }

    /**
     * page and size are forwarded as given, and boxId may be null to drop that filter.
     */
    public static void warnList(String page, String size, String boxId, MySubscriber<Response<WarnBean>> observer) {
        setSubscribe(service.getWarn(page, size, boxId), observer);
    }

    /**
     * box_id maps to box.id and accountMainManagerId maps to account.mainManager.id.
     */
    public static void permissionList(String page, String type, String box_id, String accountId,
                                      String roleIds, String accountMainManagerId, MySubscriber<Response<PermissionBean>> observer) {
        setSubscribe(service.getPermissionList(page, type, box_id, accountId, roleIds, accountMainManagerId), observer);
    }

    /**
     * Takes no filter and fetches the full role list.
     */
    public static void allRole(MySubscriber<Response<List<AllRoleBean>>> observer) {
        setSubscribe(service.getAllRole(), observer);
    }

    /**
     * Same endpoint as allMyBox, but filtered only by district and serial number.
     */
    public static void allBox(String districtId, String serialNo, MySubscriber<Response<List<StatusBean.ContentBean>>> observer) {
        setSubscribe(service.getAllBox(districtId, serialNo), observer);
    }

    /**
     * The observer receives the bare list, so it must handle HTTP errors in onError.
     */
    public static void assignee(MySubscriber<List<AssingerBean>> observer) {
        setSubscribe(service.getAssignee(), observer);
    }

    /**
     * id is sent as the accounts.id query value.
     */
    public static void district(String id, MySubscriber<List<DistrictsBean>> observer) {
        setSubscribe(service.getDistrict(id), observer);
    }

    /**
     * doorBoxId and doorBoxOpenType fill the door.box.id and door.box.openType keys.
     */
    public static void openRecord(String page, String doorBoxId, String doorBoxOpenType, String time, MySubscriber<Response<OpenRecordBean>> observer) {
        setSubscribe(service.getOpenRecord(page, doorBoxId, doorBoxOpenType, time), observer);
    }

    /**
     * The nine filters pass straight through in the interface's order, and all of them are
     * strings. A misplaced argument would compile and go out under the wrong key.
     */
    public static void boxList(String page, String size, String sort, String openType, String districtId, String serialNo,
                               String lockStatus, String districtIds, String accountId, MySubscriber<Response<StatusBean>> observer) {
        setSubscribe(service.getBoxList(page, size, sort, openType, districtId, serialNo, lockStatus, districtIds, accountId), observer);
    }

    /**
     * Sends the coordinates as strings, just as the caller formatted them.
     */
    public static void modify(String boxId, String longitude, String latitude, MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.locationModify(boxId, longitude, latitude), observer);
    }

    /**
     * url names the resource directly. A relative value resolves against the base URL.
     */
    public static void deleteLock(String url, MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.deletelock(url), observer);
    }

    /**
     * The observer must be typed with ArrayList to match getLastData.
     */
    public static void lastData(String id, MySubscriber<Response<ArrayList<DataBean>>> observer) {
        setSubscribe(service.getLastData(id), observer);
    }

    /**
     * doorIds is one form value, so several doors must be joined by the caller.
     */
    public static void unbind(String doorIds, MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.lockUnbind(doorIds), observer);
    }

    /**
     * openType and boxId go out as the two form fields of lock/update/lockType.
     */
    public static void change(String openType, String boxId, MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.changeLockType(openType, boxId), observer);
    }

    /**
     * Uses the three-field box/install form, while install uses the six-field form on the same
     * path.
     */
    public static void installLock(String code, String serialNo,String name, MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.installBox(code, serialNo,name), observer);
    }
    /**
     * Takes verifyCode first but passes serialNo first to service.exist, matching that
     * declaration. The query keys come from the annotations, so each value still goes out under
     * its own key.
     */
    public static void exist(String verifyCode,String serialNo,String sim, MySubscriber<Response<ExistBean>> observer) {
        setSubscribe(service.exist(serialNo,verifyCode,sim), observer);
    }
    /**
     * Arguments pass through in the same order as the declaration.
     */
    public static void init(String verifyCode,String serialNo,String sim,String operator, MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.init(verifyCode,serialNo,sim,operator), observer);
    }
    /**
     * districtId goes out as the districtId query key.
     */
    public static void likeman(String districtId,MySubscriber<Response<List<AccountBean>>> observer){
        setSubscribe(service.getLikeMan(districtId),observer);
    }
    /**
     * districtId is sent as district.id and linkmanId as linkman.id.
     */
    public static void saveBox(String id,String serialNo,String districtId,String longitude,String latitude,String linkmanId,
                                 MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.save(id,serialNo,districtId,longitude,latitude,linkmanId), observer);
    }
    /**
     * Parameterless query for every box with GPS data.
     */
    public static void gps(MySubscriber<Response<List<BoxGpsBean>>> observer) {
        setSubscribe(service.getGps(), observer);
    }
    /**
     * code is the only query value.
     */
    public static void distance(String code,MySubscriber<Response<DistanceBean>> observer) {
        setSubscribe(service.getDistance(code), observer);
    }
    /**
     * Posts only the order id. The reply reaches the observer as a raw ResponseBody.
     */
    public static void finish(String orderId,MySubscriber<Response<ResponseBody>> observer) {
        setSubscribe(service.postFinish(orderId), observer);
    }
    /**
     * doorId and lockSN form the bind request in that order.
     */
    public static void bind(String doorId,String lockSN,MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.postBind(doorId,lockSN), observer);
    }
    /**
     * boxId is the only form field.
     */
    public static void remove(String boxId,MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.postRemove(boxId), observer);
    }
    /**
     * Coordinates pass through as strings.
     */
    public static void nearest(String longitude,String latitude,MySubscriber<Response<GpsBean>> observer) {
        setSubscribe(service.getNearest(longitude,latitude), observer);
    }
    /**
     * body is forwarded unchanged, so its content type and encoding are whatever the caller built.
     */
    public static void repair(RequestBody body,MySubscriber<Response<ResponseBody>> observer) {
        setSubscribe(service.postRepair(body), observer);
    }
    /**
     * code and errorCode are sent as form fields to box/warning.
     */
    public static void warning(String code,String errorCode,MySubscriber<Response<ResponseBody>> observer) {
        setSubscribe(service.postWarning(code,errorCode), observer);
    }
    /**
     * Takes no arguments and fetches the server's error code list.
     */
    public static void error(MySubscriber<Response<List<ErrorBean>>> observer) {
        setSubscribe(service.getError(), observer);
    }
    /**
     * count and unit are forwarded unchanged to the install report.
     */
    public static void reportInstall(String count,String unit,MySubscriber<Response<List<ReportBean>>> observer) {
        setSubscribe(service.getReportInstall(count,unit), observer);
    }
    /**
     * Parameterless report request.
     */
    public static void report(MySubscriber<Response<List<ReportBean>>> observer) {
        setSubscribe(service.getReport(), observer);
    }
    /**
     * role, boxIds and accountId fill the three form fields of box/permission/remove.
     */
    public static void movePermission(String role,String boxIds,String accountId,MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.postMove(role,boxIds,accountId), observer);
    }
    /**
     * startTime and endTime are omitted from the form when null.
     */
    public static void give(String type,String boxIds,String accountIds,String startTime,String endTime,MySubscriber<Response<ResponseBody>> observer) {
        setSubscribe(service.postGive(type,boxIds,accountIds,startTime,endTime), observer);
    }
    /**
     * pageNo fills page, role fills roleIds and realName fills name.
     */
    public static void role(String pageNo,String role,String mainManagerId,String boxIds,String realName,MySubscriber<Response<AccountBean2>> observer) {
        setSubscribe(service.getRole(pageNo,role,mainManagerId,boxIds,realName), observer);
    }
    /**
     * The system value is fixed to ANDROID, so callers cannot ask about any other platform.
     */
    public static void version(MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.getVersion("ANDROID"), observer);
    }
    /**
     * Removes the maintainer permission path for accountId over boxIds.
     */
    public static void move(String accountId,String boxIds,MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.move(accountId,boxIds), observer);
    }
    /**
     * Same arguments as move but on the maintainManager removal path.
     */
    public static void moveManager(String accountId,String boxIds,MySubscriber<Response<BaseBean>> observer) {
        setSubscribe(service.moveManager(accountId,boxIds), observer);
    }

    /**
     * boxIds is one string, so several boxes are combined by the caller.
     */
    public static void engineer(String boxIds, MySubscriber<Response<List<BoxDetailBean.MaintainersBean>>> observer) {
        setSubscribe(service.getEngineer(boxIds), observer);
    }

    /**
     * Same input as engineer but on the manager endpoint.
     */
    public static void manager(String boxIds, MySubscriber<Response<List<BoxDetailBean.MaintainersBean>>> observer) {
        setSubscribe(service.getManager(boxIds), observer);
    }

    /**
     * The caller picks the endpoint through url, while the form fields are fixed as boxIds and
     * accountIds.
     */
    public static void permission1(String url,String boxIds,String accountIds, MySubscriber<Response<ResponseBody>> observer) {
        setSubscribe(service.postPermission1(url,boxIds,accountIds), observer);
    }

    /**
     * Six-field form on box/install. The coordinates and district go out as strings.
     */
    public static void install(String code,String serialNo,String lockType,String longitude,String latitude,String districtId,MySubscriber<Response<BaseBean>> observer){
        setSubscribe(service.postInstall(code,serialNo,lockType,longitude,latitude,districtId),observer);
    }

    /**
     * loginId fills installer.loginId.
     */
    public static void boxdetailsInstall(String page, String size, String loginId, MySubscriber<Response<StatusBean>> observer) {
        setSubscribe(service.getBoxDetailInstall(page, size, loginId), observer);
    }

    /**
     * Either serial number may be null to search by the other.
     */
    public static void boxDetail(String serialNo, String doorListLockSerialNo, MySubscriber<Response<BoxDetailBean>> observer) {
        setSubscribe(service.getBoxOne(serialNo, doorListLockSerialNo), observer);
    }

    /**
     * code is the only field sent to lock/close.
     */
    public static void cloose(String code, MySubscriber<Response<ResponseBody>> observer) {
        setSubscribe(service.postCloose(code), observer);
    }

    /**
     * The ParasBean travels as a single form field, so its form value is whatever Retrofit's
     * string conversion produces for the bean.
     */
    public static void openClocks(ParasBean bean, String serviceId, String method, MySubscriber<Response<ResponseBody>> observer) {
        setSubscribe(service.openClock(bean, serviceId, method), observer);
    }

    /**
     * Sends no body, and the observer receives the raw response.
     */
    public static void loginOut(MySubscriber<Response<ResponseBody>> observer) {
        setSubscribe(service.postOut(), observer);
    }

    /**
     * body is forwarded unchanged to workOrder/complete.
     */
    public static void complete(RequestBody body, MySubscriber<Response<ResponseBody>> observer) {
        setSubscribe(service.postComplete(body), observer);
    }

    /**
     * Parameterless fetch of message data.
     */
    public static void message(MySubscriber<Response<NoteBean>> observer) {
        setSubscribe(service.getMessage(), observer);
    }

    /**
     * url is the full address given to getFindEngineer.
     */
    public static void findEngineer(String url, MySubscriber<Response<List<BoxBean>>> observer) {
        setSubscribe(service.getFindEngineer(url), observer);
    }

    /**
     * Emits a bare CountBean, so status errors reach onError.
     */
    public static void count(String orderType, String boxSerialNo, MySubscriber<CountBean> observer) {
        setSubscribe(service.getCount(orderType, boxSerialNo), observer);
    }

    /**
     * Same delivery as count, but with no box filter.
     */
    public static void countNew(String orderType, MySubscriber<CountBean> observer) {
        setSubscribe(service.getCountNew(orderType), observer);
    }

    /**
     * Single-box counterpart of orderCreate on the same workOrder/create path.
     */
    public static void creat(String boxId, String orderType, String demand, String districtId,MySubscriber<Response<ResponseBody>> observer) {
        setSubscribe(service.postCreate(boxId, orderType, demand, districtId),observer);
    }

    /**
     * Delivers the whole Response, so the observer can read the status code as well as the
     * LoginBean.
     */
    public static void login(String loginId, String password, MySubscriber<Response<LoginBean>> observer) {
        setSubscribe(service.getLogin(loginId, password), observer);
    }

    /**
     * RxJava applies the subscribeOn nearest the source, so the request starts on the io
     * scheduler; the later newThread step only performs the hop to it. unsubscribeOn moves
     * unsubscription, which cancels the HTTP call, onto io as well. observeOn delivers onNext,
     * onError and onCompleted on the Android main thread, so the observer may update views
     * directly.
     */
    public static <T> void setSubscribe(Observable<T> observable, MySubscriber<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
