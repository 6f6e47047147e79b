/*
 * Lets a user report that a lock or box state differs from what the app shows, with photos, and
 * posts the report as a multipart form. The intent's "flag" extra chooses the mode: door() reads
 * one door bean, while box() reads the door list and sets up a checkable door grid. Both set mType
 * and the labels. Tapping the photo grid past its last photo asks for permissions and opens the
 * camera into temp.jpg under imagePath; onActivityResult then compresses and re-saves the shot
 * into mListImage, the list PhotoAdapter shows. repair() checks the input, builds the form from
 * the state these steps filled, and on HTTP 200 returns result code 100 and finishes.
 */
package cn.dalvovia.smartgj.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.PhotoAdapter
import cn.dalvovia.smartgj.adapter.checkBoxAdapter
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.BoxDetailBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.image.CompressHelper
import cn.dalvovia.smartgj.image.FileUtil
import cn.dalvovia.smartgj.util.CameraConstantUtil
import cn.dalvovia.smartgj.util.ImageUtil
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.PermissionListener
import cn.dalvovia.smartgj.util.ToastUtils

import com.google.gson.Gson

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

class RepairActivity : BaseActivity() {
    private var imagePath: String? = null
    private var photoAdapter: PhotoAdapter? = null
    /**
     * Request code for the camera; it is the only code onActivityResult acts on.
     */
    private val TAKE_PHOTO = 1
    private val PHOTO_RESULT = 2
    private var PHOTO_ZOOM = 0
    private val IMAGE_UNSPECIFIED = "image/*"
    private val SELECT_PIC_KITKAT = 3
    /**
     * Paths of saved photos. The same list instance is handed to PhotoAdapter, so changing it here
     * and calling notifyDataSetChanged is how the grid updates. repair() uploads each entry and
     * refuses to send when the list is empty.
     */
    private var mListImage: MutableList<String> = arrayListOf()
    private var mDoorAdapter: checkBoxAdapter? = null
    /**
     * Set from extras to "door" or "box"; any other value runs neither mode setup, and repair()
     * then sends only detail, type and images.
     */
    private var flag = ""
    /**
     * Mismatch code sent as the "type" field; door() or box() sets it, otherwise it stays empty.
     */
    private var mType = ""
    private var mBoxId = ""
    private var mBoxName = ""
    private var mBoxStatus = ""
    /**
     * Door entries whose checked flags the grid toggles; repair() reads them to build doorIds.
     */
    private var mDoorList: MutableList<BoxDetailBean.DoorListBean>? = null
    private var mDoorBean: BoxDetailBean.DoorListBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair)
        initView()
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTool(toolbar, 1)
        findViewById<TextView>(R.id.toolbar_title).text = "光交箱报修"
        setStatusBar(true, true, R.color.white)
        val mBundle = intent.extras
        // The !! throws if the activity was started without extras.
        flag = mBundle!!.getString("flag")
        val layoutManager = LinearLayoutManager(this)
        if (flag == "door") {
            door(mBundle)
        } else if (flag == "box") {
            box(mBundle)
        }
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        // The door list always gets a two-column grid, even in door mode, where door() has already
        // hidden it.
        findViewById<RecyclerView>(R.id.rv_door).layoutManager = GridLayoutManager(this, 2)
        photoAdapter = PhotoAdapter(this, mListImage, true)
        findViewById<RecyclerView>(R.id.rv_photo).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rv_photo).adapter = photoAdapter
        // Camera output directory; getPortraitByCamera and onActivityResult both build
        // File(imagePath, "temp.jpg") from it, so they must agree on this path.
        imagePath = CameraConstantUtil.VIDEO_TMP_PATH
        photoAdapter!!.setOnItemClickListeners(object : PhotoAdapter.OnItemClickListeners {
            override fun onclick(position: Int) {
                // A position equal to mListImage.size is the cell after the last photo, and only
                // that cell starts capture. For example, with 2 photos a tap at position 2 opens
                // the camera.
                if (position == mListImage.size) {
                    permission()
                }
            }
        })

        findViewById<TextView>(R.id.tv_repair).setOnClickListener {
            repair()
        }
    }

    /**
     * Checks run in order: a blank trimmed detail first, then no photos. The form is built only
     * when both pass.
     */
    private fun repair() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_detail).text.toString().trim())) {
            ToastUtils.showToast("请输入报错原因")
        } else if (mListImage.size == 0) {
            ToastUtils.showToast("必须上传图片")
        } else {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("detail", findViewById<EditText>(R.id.et_detail).text.toString().trim())
                    .addFormDataPart("type", mType)
            if (flag == "door") {
                // Door mode identifies the lock by its serial number and marks the origin as LOCK.
                builder.addFormDataPart("code", mDoorBean!!.lock.serialNo)
                builder.addFormDataPart("origin", "LOCK")
            } else if (flag == "box") {
                // Comma-separated ids of the checked doors
                val doorIds = java.lang.StringBuilder()
                val checkedIds: MutableList<Int> = arrayListOf()
                // Collects the ids of checked doors in list order.
                mDoorList!!.indices.forEach {
                    if (mDoorList!![it].checked) {
                        checkedIds.add(mDoorList!![it].id)
                    }
                }
                // Joins the ids with commas and no trailing comma: ids 4, 7, 9 give "4,7,9", and
                // no checked doors give "".
                checkedIds.indices.forEach {
                    if (it < checkedIds.size - 1) {
                        doorIds.append(checkedIds[it].toString() + ",")
                    } else {
                        doorIds.append(checkedIds[it].toString())
                    }
                }
                // An empty selection blocks sending only when tv_type shows the open-mismatch text
                // that box() sets with BOX_MISMATCH_OPEN. In the close case the door grid is
                // hidden and an empty doorIds is sent.
                if (doorIds.toString() == "" && findViewById<TextView>(R.id.tv_type).text.toString() == "光交箱已开启，但应用显示关闭") {
                    ToastUtils.showToast("请选择一个箱门")
                    return
                }
                builder.addFormDataPart("origin", "BOX")
                builder.addFormDataPart("doorIds", doorIds.toString())
                builder.addFormDataPart("boxId", mBoxId)
            }
            // Each path becomes its own part under the shared field name "file_upload", using the
            // file's own name and an image/jpg type.
            for (index in mListImage.indices) {
                val requestBody = RequestBody.create(MediaType.parse("image/jpg"), File(mListImage[index]))
                builder.addFormDataPart("file_upload", File(mListImage[index]).name, requestBody)
            }
            val requestBody: RequestBody = builder.build()
            NetWorks.repair(requestBody, object : MySubscriber<Response<ResponseBody>>(this, true) {
                override fun onNext(t: Response<ResponseBody>?) {
                    Log.e("sfy", t.toString())
                    // Only 200 and 500 are acted on; any other code is just logged above.
                    when (t!!.code()) {
                        200 -> {
                            // Result code 100 tells the caller the report was accepted.
                            setResult(100)
                            finish()
                        }
                        500 -> {
                            // On 500 the error body is parsed as BaseBean JSON and its
                            // errorMessage is shown; the screen stays open so the user can send
                            // again.
                            val baseBean = Gson().fromJson<BaseBean>(t.errorBody()!!.string(), BaseBean::class.java)
                            ToastUtils.showToast(baseBean.errorMessage)
                        }

                    }
                }

                override fun onError(e: Throwable?) {
                    Log.e("sfy", e.toString())
                    super.onError(e)
                }
            })

        }
    }


    /**
     * A status of "开启" means the app shows the box as open, so the report says the box is actually
     * closed (BOX_MISMATCH_CLOSE) and the door grid is hidden. Any other status gives
     * BOX_MISMATCH_OPEN and shows the grid so the open doors can be chosen.
     */
    private fun box(bundle: Bundle) {
        mDoorList = bundle.getParcelableArrayList("box")
        mBoxId = bundle.getString("boxId")
        mBoxName = bundle.getString("boxName")
        mBoxStatus = bundle.getString("boxStatus")
        if (mBoxStatus == "开启") {
            mType = "BOX_MISMATCH_CLOSE"
            findViewById<TextView>(R.id.tv_type).text = "光交箱已关闭，但应用显示开启"
            findViewById<TextView>(R.id.tv_box_title).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_door).visibility = View.GONE
        } else {
            mType = "BOX_MISMATCH_OPEN"
            findViewById<TextView>(R.id.tv_type).text = "光交箱已开启，但应用显示关闭"
            findViewById<TextView>(R.id.tv_box_title).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_door).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_name).text = mBoxName
        findViewById<TextView>(R.id.tv_notice).text = "请您确保光交箱门已正常关闭，且智控锁蓝灯已闪烁。"
        mDoorAdapter = checkBoxAdapter(mDoorList!!)
        findViewById<RecyclerView>(R.id.rv_door).adapter = mDoorAdapter
        mDoorAdapter!!.setOnItemClick(object : InterfaceBean.OnItemClickType {
            override fun click(position: Int, type: Int) {
                val bean = mDoorList!![position]
                // Flips checked on the bean at that position and redraws the whole grid; repair()
                // later reads these flags.
                bean.checked = !bean.checked
                mDoorList!![position] = bean
                mDoorAdapter!!.notifyDataSetChanged()
            }
        })

    }

    /**
     * A lock openStatus of "开启" selects LOCK_MISMATCH_CLOSE, and any other value selects
     * LOCK_MISMATCH_OPEN; the lock's serial number is shown as the name.
     */
    private fun door(bundle: Bundle) {
        findViewById<RecyclerView>(R.id.rv_door).visibility = View.GONE
        findViewById<TextView>(R.id.tv_box_title).visibility = View.GONE
        mDoorBean = bundle.getParcelable("door")
        if (mDoorBean!!.lock.openStatus == "开启") {
            mType = "LOCK_MISMATCH_CLOSE"
            findViewById<TextView>(R.id.tv_type).text = "智能锁已关闭，但应用显示开启"
        } else {
            findViewById<TextView>(R.id.tv_type).text = "智能锁已开启，但应用显示关闭"
            mType = "LOCK_MISMATCH_OPEN"
        }
        findViewById<TextView>(R.id.tv_name).text = mDoorBean!!.lock.serialNo
        findViewById<TextView>(R.id.tv_notice).text = "请您确保智控锁已正常开启。"
    }


    private fun permission() {
        val permissions = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        // The camera opens only from onGranted; onDenied just logs the refused list.
        BaseActivity.requestRuntimePermission(permissions, object : PermissionListener {
            override fun onGranted() {
                getPortraitByCamera()
            }

            override fun onDenied(deniedPermission: List<String>) {
                Logger.e("list", deniedPermission.toString())
            }
        })
    }

    private fun getPortraitByCamera() {
        try {
            val intent_camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val f = File(imagePath, "temp.jpg")
            // Removes an earlier capture so the camera writes a fresh file at the same path.
            if (f.exists()) {
                f.delete()
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent_camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent_camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent_camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                val mUri = FileProvider.getUriForFile(this, "cn.dalvovia.smartgj.fileprovider", f)
                intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
            } else {
                intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f))
            }
            startActivityForResult(intent_camera, TAKE_PHOTO)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast("出错了")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.e("requestCode", requestCode.toString() + "--" + resultCode)
        // A cancelled or failed capture leaves the photo list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                TAKE_PHOTO -> {
                    val picture = File(imagePath, "temp.jpg")
                    // Builds the same kind of URI that was given to the camera, turns it into a
                    // file through FileUtil.getTempFile, and compresses that file before
                    // requestPic.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        val mUri = FileProvider.getUriForFile(this, "cn.dalvovia.smartgj.fileprovider", picture)
                        val compressedImageFile = CompressHelper.getDefault(this).compressToFile(FileUtil.getTempFile(this, mUri))
                        requestPic(compressedImageFile)
                    } else {
                        val uri = Uri.fromFile(picture)
                        val compressedImageFile = CompressHelper.getDefault(this).compressToFile(FileUtil.getTempFile(this, uri))
                        requestPic(compressedImageFile)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Decodes the compressed file, saves it again through ImageUtil.saveImage, and appends the
     * returned path, so repair() uploads the saved copy.
     */
    private fun requestPic(filePath: File) {
        val bitmapUp = BitmapFactory.decodeFile(filePath.absolutePath)
        val fileName = ImageUtil.saveImage(bitmapUp)
        mListImage.add(fileName)
        Logger.e("paths没删之前", "paths" + mListImage.size)
        photoAdapter!!.notifyDataSetChanged()
        // The remove listener is set again after each added photo. Removing drops the path at the
        // adapter's position from the shared list and redraws, so the next repair() uploads only
        // the remaining photos.
        photoAdapter!!.setOnImageRemoveListerner(object : PhotoAdapter.OnImageRemoveListerner {
            override fun onImagerRemove(position: Int) {
                mListImage.removeAt(position)
                photoAdapter!!.notifyDataSetChanged()
            }
        })
    }
}
