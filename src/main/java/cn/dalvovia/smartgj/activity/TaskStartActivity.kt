/*
 * Shows one work order passed in as JSON and lets the user add a note and photos before saving or
 * submitting it. initView parses the order, fills the labels and sets the commit button to "提交"
 * (submit) or "保存" (save) from the order's openType; commit later branches on that label text.
 * Tapping the add-photo slot or the attachment label asks for permissions, then launches the
 * camera or a picker. onActivityResult compresses the chosen image and hands it to requestPic,
 * which adds the path to mListImage. Saving writes the order into a per-login JSON list in shared
 * preferences; submitting uploads the note and photos as a multipart form.
 */
package cn.dalvovia.smartgj.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.PhotoAdapter
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.WorkOrderBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.image.CompressHelper
import cn.dalvovia.smartgj.image.FileUtil
import cn.dalvovia.smartgj.util.CameraConstantUtil
import cn.dalvovia.smartgj.util.GetImagePath
import cn.dalvovia.smartgj.util.ImageUtil
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.PermissionListener
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_task_start.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

class TaskStartActivity : BaseActivity() {
    private val TAKE_PHOTO = 1

    private val PHOTO_RESULT = 2
    private val IMAGE_UNSPECIFIED = "image/*"
    private val SELECT_PIC_KITKAT = 3
    /**
     * Request code for the gallery picker below API 24; onActivityResult matches this same value
     * to choose its branch.
     */
    private var PHOTO_ZOOM: Int = 0
    private var mCropFile: File? = null
    private var photoAdapter: PhotoAdapter? = null
    private var imagePath: String? = null
    private var portraitPath: String? = null
    /**
     * Image paths shared by the adapter, requestPic, the remove listener and commit; each entry
     * becomes one uploaded file part.
     */
    private var mListImage: MutableList<String> = ArrayList()
    /**
     * Every order saved locally for the current login, loaded from preferences for every flag.
     */
    var list: ArrayList<WorkOrderBean.ContentBean> = ArrayList()
    private var workOrder: WorkOrderBean.ContentBean?=null
    private var contentBean: String? = null
    private var latitude: Double=0.0
    private var longitude: Double=0.0
    private var loginId: String=""
    private var flag: String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_start)
        setStatusBar(true,true,R.color.white)
        initView()
    }

    private fun initView() {
        setTool(toolbar, 1)
        // A flag of "2" makes initView restore the saved note and images.
        flag = intent.getStringExtra("flag")
        loginId = SharedpreferencesUtil.getValueFromSharedMy("loginId", this, "")!!
        contentBean = intent.getStringExtra("contentBean")
        // The order arrives as a JSON string extra; later code dereferences it with !!, so a
        // missing or unparsable extra stops the screen.
        workOrder =Gson().fromJson<WorkOrderBean.ContentBean>(contentBean, WorkOrderBean.ContentBean::class.java)
        Logger.e("fromJson", workOrder.toString())

        // commit dispatches on the button's text, so this choice decides save versus upload; any
        // other openType keeps the layout's text, and commit then does neither.
        when (workOrder!!.openType) {
            "NB-IoT" -> bt_commit?.text = "提交"
            "蓝牙" -> bt_commit?.text = "保存"
        }
        // The default "[]" makes an empty store parse to an empty list rather than null.
        val mLocalList = SharedpreferencesUtil.getValueFromSharedMy(loginId, this, "[]")
        val type = object : TypeToken<ArrayList<WorkOrderBean.ContentBean>>() {

        }.type
        list= Gson().fromJson<ArrayList<WorkOrderBean.ContentBean>>(mLocalList,type)
        Logger.e("mList",list.toString()+"")
        if(flag=="2"){
           et_note?.setText(workOrder!!.detail)
           // Must run before the adapter is built below, because the adapter is given whatever
           // list mListImage refers to at that moment.
           mListImage=workOrder!!.locationImage!!.toMutableList()
        }
        tv_name.text = "任务编号：${workOrder!!.name}"
        // Any status other than "RUNTIME" shows as "已完成" (finished).
        if (workOrder!!.status == "RUNTIME") {
            tv_status.text = "进行中"
        } else {
            tv_status.text = "已完成"
        }
        tv_seal_id.text = workOrder!!.box!!.serialNo
        tv_application.text = "发起人：${workOrder!!.applicant!!.name}"
        tv_start_time.text = "发起时间：${workOrder!!.createDate}"
        tv_demand.text = workOrder!!.demand
        //目标文件夹路径
        imagePath = CameraConstantUtil.VIDEO_TMP_PATH
        // Creates the temp folder that the camera and picker write temp.jpg into.
        val out = File(imagePath)
        if (!out.exists()) {
            out.mkdirs()
        }

        toolbar_title.text = "工单办理"
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rv_photo.layoutManager = manager
        photoAdapter = PhotoAdapter(this, mListImage, true)
        rv_photo.adapter = photoAdapter
        photoAdapter!!.setOnItemClickListeners(object :PhotoAdapter.OnItemClickListeners{
            override fun onclick(position: Int) {
                // A tap on the position equal to the list size (the slot after the last photo)
                // opens the camera; taps on existing photos do nothing here.
                if (position==mListImage.size){
                    permission(1)
                }
            }
        })
        /* 选择附件 */
        tv_file.setOnClickListener {
            // Argument 2 makes permission open the gallery instead of the camera.
            permission(2)
        }
        bt_commit.setOnClickListener {
            commit()
        }
    }

    private fun commit() {
        val fileLists = mListImage.map { File(it) }
        // An empty note blocks both saving and submitting.
        if(et_note.text.toString()==""){
            ToastUtils.showToast("任务备注不能为空!")
            return
        }
        // The order id and note go in as text fields ahead of the image parts.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "workOrder.id"

                , workOrder!!.id.toString()
            )
            .addFormDataPart(
                "detail"
                , et_note.text.toString()
            )
        // Every image uses the same key "file_upload", so the server gets a repeated field, one
        // per photo, named by its file name.
        fileLists.forEach {
            val requestBody = RequestBody.create(MediaType.parse("image/*"), it)
            //其中file_upload是请求接口需要的key值，file.name就是服务器看到的文件名
            builder.addFormDataPart("file_upload", it.name, requestBody)
        }
        var requestBody = builder.build()
        // The form is built before this branch but only the "提交" path sends it.
        when (bt_commit.text.toString()) {
            "保存" -> {
                // The note and images are copied into the order object so they are serialized with
                // it.
                workOrder!!.detail=et_note.text.toString()
                workOrder!!.locationImage=mListImage

                // Replaces an entry with the same id, or appends. Example: stored ids [5, 7];
                // saving order 7 overwrites index 1, saving order 9 appends and gives three
                // entries.
                var isHave=false
                for(i in 0 until list.size){
                    if(list[i].id==workOrder!!.id){
                        isHave=true
                        list.set(i,workOrder!!)
                    }
                }
                if(!isHave){
                    list.add(workOrder!!)
                }
                // Stored under the loginId key, the same key initView reads when flag is "2".
                SharedpreferencesUtil.saveToSharedpre(loginId, Gson().toJson(list),this)
                finish()
            }
            "提交" -> NetWorks.complete(requestBody, object : MySubscriber<Response<ResponseBody>>(this, true) {
                override fun onNext(t: Response<ResponseBody>?) {
                    // Only HTTP 200 counts as success; any other code has its error body parsed as
                    // BaseBean and its errorMessage shown.
                    if (t!!.code() == 200) {
                        ToastUtils.showToast("工单已提交")
                        finish()

                    } else {
                        val baseBean = Gson().fromJson<BaseBean>(t.errorBody().string(), BaseBean::class.java)
                        ToastUtils.showToast(baseBean.errorMessage)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                }
            })
        }
    }

    /**
     * The parameter shadows the field of the same name: 1 opens the camera, any other value opens
     * the gallery.
     */
    private fun permission(flag: Int) {
        val perms = arrayOf(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE
        )
       requestRuntimePermission(perms, object : PermissionListener {
            override fun onGranted() {
                if(flag==1){
                    dispatchTakePictureIntent()

                }else{
                    getPortraitByGallery()
                }
            }

            // A denial is only logged; no picker opens and the user gets no message.
            override fun onDenied(deniedPermission: List<String>) {
                Logger.e("list", deniedPermission.toString())
            }
        })

    }

    private fun dispatchTakePictureIntent() {
        getPortraitByCamera()
    }

    /**
     * 通过相册选择照片
     */
    private fun getPortraitByGallery() {
        try {
            // The shared temp.jpg in the temp folder is the capture or crop target for all flows.
            val f = File(imagePath, "temp.jpg")
            val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
            galleryIntent.setType(IMAGE_UNSPECIFIED)
            //判断是否为7.0系统
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                galleryIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        "cn.dalvovia.smartgj.fileprovider", f)
                )
                galleryIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(galleryIntent, SELECT_PIC_KITKAT)
            } else {
                startActivityForResult(galleryIntent, PHOTO_ZOOM)
            }
        } catch (e: Exception) {
            ToastUtils.showToast("出错了")
        }

    }

    /**
     * 相机拍照
     */
    private fun getPortraitByCamera() {

        var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            // Deleting the old temp.jpg first means the file read on TAKE_PHOTO is the new
            // capture.
            var f = File(imagePath, "temp.jpg")
            if (f.exists()) {
                f.delete()
            }
            //判断是否为7.0系统
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        "cn.dalvovia.smartgj.fileprovider", f)
                )
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f))
            }
            startActivityForResult(intent, TAKE_PHOTO)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast("拍照出错了")
        }
    }

    fun photoZoom(uri: Uri?) {
        //系统裁剪图片
        try {
            if (uri == null) {
                Logger.e("photoZoom", "The uri is not exist")
            } else {
                // Builds a crop request on the given image whose output goes to temp.jpg; the
                // result arrives as PHOTO_RESULT.
                val intent = Intent("com.android.camera.action.CROP")
                mCropFile = File(imagePath, "temp.jpg")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val imageContentUri = Uri.fromFile(mCropFile)
                    intent.setDataAndType(uri, IMAGE_UNSPECIFIED)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        imageContentUri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                } else {
                    val outPutUri = Uri.fromFile(mCropFile)               //设置输出的Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // From KitKat up to API 23 the content URI is resolved to a real path and
                        // passed as a file URI.
                        intent.setDataAndType(Uri.fromFile(File(GetImagePath.getPath(this, uri))), IMAGE_UNSPECIFIED)
                    } else {
                        intent.setDataAndType(uri, IMAGE_UNSPECIFIED)
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri)
                }
                // Asks for a square 1:1 crop scaled to 800x800 PNG; return-data false means the
                // image is written to the output URI instead of being returned in the intent.
                intent.putExtra("crop", "true")
                intent.putExtra("aspectX", 1)   //裁剪框比例
                intent.putExtra("aspectY", 1)
                intent.putExtra("outputX", 800)    //输出图片大小
                intent.putExtra("outputY", 800)
                intent.putExtra("return-data", false)
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())

                startActivityForResult(intent, PHOTO_RESULT)

            }
        } catch (e: Exception) {
            ToastUtils.showToast("图片缩放出错了")
        }
    }

    /**
     * Each request code picks a path that ends in requestPic; cancelled or failed results are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.e("requestCode", requestCode.toString() + "--" + resultCode)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PIC_KITKAT) {//7.0及以上相册
                // Resolves the picked content to a file path, wraps it in a FileProvider URI and
                // compresses a temporary copy.
                val imgFile = File(GetImagePath.getPath(this, data!!.data))
                val uri = FileProvider.getUriForFile(this, "cn.dalvovia.smartgj.fileprovider", imgFile)
                val compressToFile = CompressHelper.getDefault(applicationContext).compressToFile(FileUtil.getTempFile(this, uri)) //压缩

                val absolutePath = compressToFile!!.absolutePath
                requestPic(absolutePath)
            }
            if (requestCode == PHOTO_ZOOM) {//7.0以下相册
                val resolver = contentResolver
                val originalUri = data!!.data        //获得图片的uri
                try {
                    //使用ContentProvider通过URI获取原始图片
                    val  bm =  MediaStore.Images.Media.getBitmap(resolver, originalUri);
                    ImageUtil.saveBitmap(bm,imagePath + "temp.jpg", Bitmap.CompressFormat.JPEG, 100)
                    val file: File = File(imagePath, "temp.jpg");
                    var compressToFile = CompressHelper.getDefault(applicationContext).compressToFile(FileUtil.getTempFile(this, Uri.fromFile(file))) //压缩

                    var absolutePath = compressToFile!!.absolutePath
                    requestPic(absolutePath)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this,"没有图片",Toast.LENGTH_SHORT).show()
                }

            }
            if (requestCode == TAKE_PHOTO) {//7.0及以上拍照
                // Reads the temp.jpg the camera wrote to the EXTRA_OUTPUT set in
                // getPortraitByCamera.
                val file: File = File(imagePath, "temp.jpg");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val uri = FileProvider.getUriForFile(this, "cn.dalvovia.smartgj.fileprovider", file);

                    val compressToFile = CompressHelper.getDefault(applicationContext).compressToFile(FileUtil.getTempFile(this, uri))

                    val absolutePath = compressToFile!!.absolutePath
                    requestPic(absolutePath)
                } else {//7.0以下拍照
                    val imageContentUri = Uri.fromFile(file)
                    var compressToFile = CompressHelper.getDefault(applicationContext).compressToFile(FileUtil.getTempFile(this, imageContentUri)) //压缩

                    val absolutePath = compressToFile!!.absolutePath
                    requestPic(absolutePath)
                }
            }

            if (requestCode == PHOTO_RESULT) {
                //这个返回图片就是缩放后的图
                portraitPath = imagePath + "temp.jpg"

                requestPic(portraitPath!!)
            }

        }
    }


    /**
     * 校正图片方向后保存，并加入图片列表
     *
     * @param filePath 图片路径
     */
    private fun requestPic(filePath: String) {
        // Decodes the file, rotates it by its EXIF orientation so photos appear upright, and saves
        // the result; the path returned by saveImage is what gets listed and uploaded.
        val bitmapUp = BitmapFactory.decodeFile(filePath)

        //旋转图片
        val degree = ImageUtil.readPictureDegree(filePath)
        val bitmapOK = ImageUtil.rotaingImageView(degree, bitmapUp)
        val fileName = ImageUtil.saveImage(bitmapOK)
        mListImage.add(fileName)
        Logger.e("paths没删之前", "paths" + mListImage.size)
        photoAdapter!!.notifyDataSetChanged()
        // The remove listener is set again on each added photo; it deletes the entry at the tapped
        // position and refreshes the list.
        photoAdapter!!.setOnImageRemoveListerner(object : PhotoAdapter.OnImageRemoveListerner{
            override fun onImagerRemove(position: Int) {
                mListImage.removeAt(position)
                photoAdapter!!.notifyDataSetChanged()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
