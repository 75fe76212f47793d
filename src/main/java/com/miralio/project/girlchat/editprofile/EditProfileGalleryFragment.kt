/*
 * Shows one user's profile gallery for a single media type in a three-column grid, and lets the
 * user add, retitle and delete its items. Items come from ContentViewModel LiveData, and onResume
 * loads them only while the adapter is empty. Upload callbacks from RequestObserverDelegate drive
 * a progress cell and then insert the Content parsed from the server reply. New media comes from
 * the camera, the short-video screen or the album dialog, whose choice arrives through an
 * activity-scoped MediaStoreViewModel. Images are cropped first, and both kinds end in
 * AddContentDialogFragment. The adapter's mode value decides whether a tap opens the editor (2) or
 * toggles a selection for deletion (3).
 */
package com.miralio.project.girlchat.editprofile

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.common.base.core.databinding.ProfileGalleryFragmentBinding
import app.media.MediaStoreViewModel
import app.common.ui.CropHelper
import app.common.base.core.ui.RecyclerItemClickListener
import app.core.ui.decoration.GridSpacingItemDecoration
import app.upload.ContentViewModel
import app.util.ActivityHelper
import app.util.AppInfo
import app.util.GsonHelper
import app.util.MediaFileUtils
import app.util.PrefsUtil
import app.util.dialog.PermissionDialogs

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.afollestad.materialdialogs.MaterialDialog
import com.miralio.project.girlchat.bean.Content
import com.miralio.project.girlchat.bean.MediaStoreData
import com.miralio.project.girlchat.editprofile.addcontents.AddContentDialogFragment
import com.miralio.project.girlchat.gallery.editgallery.EditGalleryActivity
import com.miralio.project.girlchat.imagepicker.AlbumDialogFragment
import com.miralio.project.girlchat.shortvideo.ShortVideoActivity
import com.miralio.project.girlchat.util.LogUtil
import com.google.gson.JsonParser
import com.lovesun.whistalk.R
import com.theartofdev.edmodo.cropper.CropImage

import io.reactivex.Observable

import java.io.File
import java.io.Serializable

import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserver
import net.gotev.uploadservice.observer.request.RequestObserverDelegate

/**
 * Acts both as the upload observer delegate and as the grid's item-click listener; onViewCreated
 * registers it as each.
 */
class EditProfileGalleryFragment : Fragment(), RequestObserverDelegate, RecyclerItemClickListener.OnItemClickListener {

    /**
     * These views are filled by ButterKnife.bind in onCreateView from the inflated root, so they
     * stay null before that call and after unbind.
     */
    @BindView(R.id.action_container)
    @JvmField
    var action_container: View? = null
    @BindView(R.id.action_edit_container)
    @JvmField
    var action_edit_container: View? = null
    @BindView(R.id.layout_no_data)
    @JvmField
    var layout_no_data: View? = null
    @BindView(R.id.swipe_refresh_layout)
    @JvmField
    var swipe_refresh_layout: SwipeRefreshLayout? = null
    @BindView(R.id.rv_gallery)
    @JvmField
    var rv_gallery: RecyclerView? = null
    @BindView(R.id.tv_empty_title)
    @JvmField
    var tv_empty_title: TextView? = null
    @BindView(R.id.tv_empty_description)
    @JvmField
    var tv_empty_description: TextView? = null
    @BindView(R.id.tv_action_insert)
    @JvmField
    var tv_action_insert: TextView? = null
    @BindView(R.id.tv_action_edit)
    @JvmField
    var tv_action_edit: TextView? = null
    @BindView(R.id.tv_action_delete)
    @JvmField
    var tv_action_delete: TextView? = null
    private lateinit var binding: ProfileGalleryFragmentBinding
    private var adapter: EditProfileGalleryAdapter? = null
    private var unbinder: Unbinder? = null
    private var userId: String? = null
    private var mediaType: String? = null
    private var viewModel: ContentViewModel? = null
    private var albumDialogFragment: AlbumDialogFragment? = null
    /**
     * Set by the first onProgress event for this fragment's type and cleared in uploadSuccess.
     * While it is true, onItemClick lowers the tapped position by one, and a recreated view keeps
     * insert and edit disabled.
     */
    private var progressInit = false
    /**
     * Written by openCamera before the camera starts and read by handlePhoto once the camera
     * returns RESULT_OK.
     */
    private var photoURI: Uri? = null
    private lateinit var requestCameraPermission: ActivityResultLauncher<Array<String>>
    private lateinit var goShortVideoActivity: ActivityResultLauncher<Intent>
    private lateinit var goEditGalleryActivity: ActivityResultLauncher<Intent>
    private lateinit var startTakePicture: ActivityResultLauncher<Intent>
    private lateinit var requestAlbumPermission: ActivityResultLauncher<Array<String>>

    /**
     * Removes the item whose index comes in the "position" extra when another screen reports a
     * deleted image or video. onViewCreated registers it only for the action that matches
     * mediaType, and onDestroyView unregisters it.
     */
    private val uploadFileProgressReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == null)
                return
            when (intent.action) {
                "com.miralio.project.girlchat.onDeletedVideo", "com.miralio.project.girlchat.onDeletedImage" -> {
                    // The default is -1 when the sender leaves out the extra.
                    val position = intent.getIntExtra("position", -1)
                    adapter!!.removeData(position)
                }
            }
        }
    }


    /**
     * containsValue(false) is true if any requested permission was denied, so the album dialog
     * opens only when all of them are granted. Otherwise a rationale is shown. albumDialogFragment
     * is assigned in selectMedia before this launcher runs, and the safe call does nothing if it
     * is still null.
     */
    private fun buildAlbumPermission(): ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            when {!result.containsValue(false) -> {
                    albumDialogFragment?.show(
                        childFragmentManager,
                        AlbumDialogFragment::class.java.simpleName
                    )
                }
                else -> {
                    PermissionDialogs.showPermissionRationale(
                        requireContext(),
                        getString(R.string.permission_read_external_storage),
                        null
                    )
                }
            }
        }

    private fun buildCameraPermission(): ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            when {
                // With every permission granted, openCamera creates the target Uri and starts the
                // camera.
                !result.containsValue(false) -> openCamera()
                else -> {
                    PermissionDialogs.showPermissionRationale(
                        requireContext(),
                        getString(R.string.permission_camera_photo),
                        null
                    )
                }
            }
        }

    /**
     * Only RESULT_OK continues to cropping, so a cancelled capture leaves photoURI unused.
     */
    private fun buildTakingPictureLauncher(): ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    handlePhoto()
                }
            }
        }

    private fun buildShortVideoActivityLauncher(): ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    var uri: Uri? = null
                    // API 33 and later need the typed getParcelableExtra overload. Either branch
                    // yields null when there is no data or no "EXTRA_URI", and then no dialog
                    // opens.
                    uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        result.data?.getParcelableExtra("EXTRA_URI", Uri::class.java)
                    } else {
                        result.data?.getParcelableExtra<Uri>("EXTRA_URI")
                    }
                    uri?.let {
                        showAddContentsDialog("video/mp4", it)
                    }
                }
            }
        }

    private fun buildEditGalleryActivity(): ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // The editor returns a map of new titles. Each key must be a Number, because
                    // any other type throws ClassCastException in the cast below; it is turned
                    // into an Int and used to look up the adapter item whose title is replaced in
                    // place.
                    val newTitleList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        result.data?.getSerializableExtra("newTitleList", Serializable::class.java) as Map<*, *>?
                    } else {
                        result.data?.getSerializableExtra("newTitleList") as Map<*, *>?
                    }
                    newTitleList?.forEach {
                        val contentId = (it.key as Number).toInt()
                        val title = it.value as String?

                        (adapter!!.contents[contentId] as Content).title = title
                    }
                }
            }
        }

    /**
     * The argument keys and the upload limit of 50, which selectMedia and showOutOfLimitDialog
     * read.
     */
    companion object {
        private const val USER_ID = "user_id"
        private const val MEDIA_TYPE = "media_type"
        private const val REQUEST_CAMERA_CONTENT = 84
        private const val REQUEST_RECORD_VIDEO = 85
        private const val REQUEST_EDIT_TITLE = 86
        private const val LIMIT_UPLOAD_CONTENT_NUM = 50
        @JvmStatic
        fun newInstance(
            userId: String?,
            mediaType: String?,
        ): EditProfileGalleryFragment {
            // Either value may be null here, but onResume dereferences both with !!, so callers
            // must pass non-null values.
            return EditProfileGalleryFragment().apply {
                Bundle().also { bundle ->
                    bundle.putString(USER_ID, userId)
                    bundle.putString(MEDIA_TYPE, mediaType)
                }.also {
                    arguments = it
                }
            }
        }

    }

    /**
     * The type string passes through unchanged. Camera or crop images come as "image/jpeg", and
     * recorded or picked videos as "video/mp4".
     */
    private fun showAddContentsDialog(type: String, uri: Uri) {
        val contentsDialogFragment = AddContentDialogFragment.newInstance(type, uri)
        contentsDialogFragment.show(
            childFragmentManager,
            "addContent"
        )
    }

    /**
     * Runs when the view model reports that removal finished. It drops the selected items locally,
     * disables delete until a new selection is made, and falls back to the empty state once
     * nothing is left.
     */
    private fun showContentsDeleted() {
        adapter!!.removeSelectedData()
        tv_action_delete!!.isEnabled = false
        val messageRes = when {
            // Any mediaType that starts with "image/" gets the photo message, and every other type
            // gets the video one.
            mediaType!!.startsWith("image/") -> R.string.photo_delete_success
            else -> R.string.video_delete_success
        }
        Toast.makeText(
            context,
            messageRes,
            Toast.LENGTH_SHORT
        ).show()
        if (adapter!!.itemCount == 0)
            showNoContents()
    }

    private fun showContents(contents: List<Content>) {
        layout_no_data!!.visibility = View.GONE
        adapter!!.setData(contents)
    }

    private fun showNoContentsViews(@StringRes titleMessageRes: Int, @StringRes descriptionMessageRes: Int) {
        val displayHeight = requireContext().resources.displayMetrics.heightPixels
        val viewHeight = AppInfo.dpToPx(context, 300F).toInt()
        val topBarHeight = AppInfo.dpToPx(context, 56F).toInt()
        // getIdentifier returns 0 when the platform dimension is not found, and then the status
        // bar counts as 0px.
        val statusBarResId = requireContext().resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (statusBarResId > 0) requireContext().resources.getDimensionPixelSize(statusBarResId) else 0
        // Top padding centres a 300dp block in the space under a 56dp bar. For example, with
        // height 2000px, density 3 and a status bar height of 0: (2000 - 900) / 2 - 0 - 168 = 382px.
        val paddingHeight = (displayHeight - viewHeight) / 2 - statusBarHeight / 2 - topBarHeight
        layout_no_data!!.setPadding(0, paddingHeight, 0, 0)
        tv_empty_title!!.setText(titleMessageRes)
        tv_empty_description!!.setText(descriptionMessageRes)
    }

    private fun showNoContents() {
        layout_no_data!!.visibility = View.VISIBLE
        // A stored 0 selects the female texts and 1 the male texts. The default -1, or any other
        // value, throws RuntimeException.
        val gender = PrefsUtil.get(context, "gender_int", -1) as Int
        when (gender) {
            0 -> showNoContentsViews(
                R.string.editprofile_no_data_title_female,
                R.string.editprofile_no_data_description_female
            )
            1 -> showNoContentsViews(
                R.string.editprofile_no_data_title_male,
                R.string.editprofile_no_data_description_male
            )
            else -> throw RuntimeException("Unknown Gender")
        }
    }

    private fun setLoadingIndicator(active: Boolean) {
        // Guards against loading events that arrive when the fragment has no view.
        if (view == null) {
            return
        }
        swipe_refresh_layout!!.isRefreshing = active
    }

    /**
     * Called with the Content parsed from a successful upload. If its type is not this fragment's
     * type, the list is filtered back to mediaType and nothing is added; otherwise the item is
     * appended. In both cases insert and edit become enabled again.
     */
    private fun uploadSuccess(content: Content) {
        progressInit = false
        LogUtil.d("content.type : ${content.type} mediaType : $mediaType")
        if (content.type != mediaType) {
            adapter?.setData(adapter?.contents?.filter { it.type == mediaType })
            tv_action_insert!!.isEnabled = true
            tv_action_edit!!.isEnabled = true
            return
        }
        adapter?.addData(content)
        tv_action_insert!!.isEnabled = true
        tv_action_edit!!.isEnabled = true
    }

    private fun getRequestObserver() {
        // Binds upload events to the view lifecycle with this fragment as delegate. Only upload
        // ids that begin with "add_" reach it, and viewLifecycleOwner requires that the view
        // already exists.
        RequestObserver(requireContext(), viewLifecycleOwner, this) { it.uploadId.startsWith("add_") }
    }

    /**
     * Receives the result of the cropping activity, which was started with this fragment as
     * target. The cropped file path becomes a content Uri through the FileProvider authority
     * packageName + ".fileprovider", and that Uri opens the add dialog as "image/jpeg". Non-OK
     * results end here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            Log.d("onActivityResult", "canceled or other exception!")
            return
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            showAddContentsDialog(
                "image/jpeg", FileProvider.getUriForFile(requireContext(),
                    requireContext().packageName + ".fileprovider",
                    File(result.uri.path!!)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mediaType = requireArguments().getString(MEDIA_TYPE)
            userId = requireArguments().getString(USER_ID)
        }
        // The callback is tied to this fragment's lifecycle, so back presses reach onBackPressed
        // only while the fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        })

        // Activity-result launchers have to be registered before the fragment starts, which is why
        // they are all built in onCreate.
        requestCameraPermission = buildCameraPermission()
        startTakePicture = buildTakingPictureLauncher()
        goShortVideoActivity = buildShortVideoActivityLauncher()
        goEditGalleryActivity = buildEditGalleryActivity()
        requestAlbumPermission = buildAlbumPermission()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.profile_gallery_fragment, container, false)
        // The Unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, root)

        // init view binding
        binding = ProfileGalleryFragmentBinding.inflate(inflater, container, false)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(uploadFileProgressReceiver)
        unbinder!!.unbind()
    }

    /**
     * Null entries are ignored. In mode 2 the editor gets the non-null items, the media type and
     * the position; for example, a tap at 4 while progressInit is true sends 3. In mode 3 the tap
     * toggles a selection, and delete is enabled while at least one id is selected.
     */
    override fun onItemClick(view: View, position: Int) {
        if (adapter!!.contents[position] == null) return
        when (adapter!!.mode) {
            2 -> {
                val intent = Intent(requireActivity(), EditGalleryActivity::class.java)
                val filteredContents = ArrayList(adapter!!.contents.filterNotNull())
                val newPosition = if(progressInit) { position - 1 } else { position }
                intent.putExtra("contents", filteredContents)
                intent.putExtra("mediaType", mediaType)
                intent.putExtra("position", newPosition)
                goEditGalleryActivity.launch(intent)
            }
            3 -> {
                adapter!!.toggleSelection(position)
                tv_action_delete!!.isEnabled = adapter!!.selectedDataIds.size > 0
            }
            else -> {}
        }

    }

    /**
     * A finished upload filters the list back to items of this fragment's mediaType.
     */
    override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
        adapter?.setData(adapter?.contents?.filter { it.type == mediaType })
    }

    override fun onCompletedWhileNotObserving() {
    }

    override fun onError(context: Context, uploadInfo: UploadInfo, throwable: Throwable) {
    }

    /**
     * The id "add_image_content_upload_id" counts as an image, and every other id counts as a
     * video.
     */
    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
        val type = when(uploadInfo.uploadId) {
            "add_image_content_upload_id" -> "image/jpeg"
            else -> "video/mp4"
        }
        // Progress for the other media type only filters the list and re-enables the buttons.
        if (type != mediaType) {
            adapter?.setData(adapter?.contents?.filter { it.type == mediaType })
            tv_action_insert!!.isEnabled = true
            tv_action_edit!!.isEnabled = true
            return
        }
        // The first matching event hides the empty layout, starts the progress cell at 0, locks
        // insert and edit, and scrolls to the top. Later events only update the percentage.
        if (!progressInit) {
            layout_no_data!!.visibility = View.GONE
            adapter!!.setProgress(0)
            tv_action_insert!!.isEnabled = false
            tv_action_edit!!.isEnabled = false
            rv_gallery!!.scrollToPosition(0)
            progressInit = true
        }
        adapter!!.setProgress(uploadInfo.progressPercent)
    }

    override fun onResume() {
        super.onResume()
        // Skips the load when items are already shown, so returning to the fragment keeps the
        // current list instead of fetching it again.
        if (adapter!!.itemCount > 0) {
            return
        }
        viewModel!!.loadContents(userId!!, mediaType!!)
    }

    override fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse) {
        // The body's "content_info" object is turned into a Content with Gson. No scheduler is
        // given, so the chain runs on the thread that calls onSuccess.
        Observable.just(JsonParser.parseString(serverResponse.bodyString).asJsonObject)
            .map { jsonObject ->
                GsonHelper.fromJson(jsonObject.getAsJsonObject("content_info").toString(), Content::class.java)
            }.subscribe { content ->
                uploadSuccess(content)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        action_container!!.visibility = View.VISIBLE
        // A new empty adapter is created each time the view is created, and the observers below
        // fill it.
        adapter = EditProfileGalleryAdapter(activity, ArrayList())
        rv_gallery!!.adapter = adapter
        val gridLayoutManager = GridLayoutManager(context, 3)
        rv_gallery!!.layoutManager = gridLayoutManager
        rv_gallery!!.addItemDecoration(GridSpacingItemDecoration(context, 3, 1, false))
        rv_gallery!!.addOnItemTouchListener(RecyclerItemClickListener(context, this))

        // Scoped to the activity, so a choice made in the album dialog arrives here as a
        // MediaStoreData event.
        val sharedViewModel = ViewModelProvider(requireActivity()).get(MediaStoreViewModel::class.java)
        sharedViewModel.mediaEvent.observe(viewLifecycleOwner) { mediaStoreData ->
            onImageApply(mediaStoreData)
        }
        // Get the viewModel reference from the ViewModelProvider
        viewModel = ViewModelProvider(this).get(ContentViewModel::class.java)
        // Subscribe the viewModel
        viewModel?.getContentLoading()?.observe(viewLifecycleOwner) { active ->
            setLoadingIndicator(active)
        }
        // An empty list shows the gender-specific empty state, and any other list replaces the
        // adapter data.
        viewModel?.getContents()?.observe(viewLifecycleOwner) { contentList ->
            if (contentList.isEmpty()) {
                showNoContents()
            } else {
                showContents(contentList)
            }
        }
        viewModel?.getCompletionEvent()?.observe(viewLifecycleOwner) {
            showContentsDeleted()
        }
        viewModel?.errorMessage?.observe(viewLifecycleOwner) { msg ->
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
        }
        // progressInit can outlive the view, so a recreated view keeps insert and edit locked
        // while an upload is still reporting.
        if (progressInit) {
            tv_action_insert!!.isEnabled = false
            tv_action_edit!!.isEnabled = false
        }

        getRequestObserver()

        // Only "image/jpeg" and "video/mp4" register the receiver, each for its own deletion
        // action; any other type registers nothing.
        val intentFilter = when(mediaType) {
            "image/jpeg" -> IntentFilter("com.miralio.project.girlchat.onDeletedImage")
            "video/mp4" -> IntentFilter("com.miralio.project.girlchat.onDeletedVideo")
            else -> null
        }
        intentFilter?.let { LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(uploadFileProgressReceiver, it) }
    }

    fun scrollToTop() {
        // rv_gallery is null before binding and after unbinding, so the call does nothing then.
        if (rv_gallery == null) return
        rv_gallery!!.smoothScrollToPosition(0)
    }

    private fun onBackPressed() {
        // In selection mode, back only leaves selection; in any other mode it finishes the hosting
        // activity.
        when(adapter!!.mode) {
            3 -> onCancel()
            else -> requireActivity().finish()

        }
    }

    private fun onImageApply(mediaStoreData: MediaStoreData) {
        // Closes the album dialog if it is still showing before the choice is handled.
        albumDialogFragment?.let {
            if (it.dialog != null && it.dialog!!.isShowing) {
                it.dismiss()
            }
        }
        // If the picker returns an image, open a cropping Activity.
        if (mediaStoreData.type == MediaStoreData.Type.IMAGE) {
            CropHelper.buildCropImage(requireContext(), mediaStoreData.uri)
                .start(requireContext(), this)
            // A video goes straight to the add-contents dialog.
        } else if (mediaStoreData.type == MediaStoreData.Type.VIDEO) {
            showAddContentsDialog("video/mp4", mediaStoreData.uri)
        }
    }

    /**
     * Images first ask for camera permission, and videos open the short-video recorder directly.
     * Any other media type does nothing.
     */
    private fun onInsert() {
        if (mediaType == "image/jpeg") {
            requestCameraPermission.launch(arrayOf(Manifest.permission.CAMERA))
        } else if (mediaType == "video/mp4") {
            goShortVideoActivity.launch(Intent(requireActivity(), ShortVideoActivity::class.java))
        }
    }

    private fun handlePhoto() {
        CropHelper.buildCropImage(requireContext(), photoURI)
            .start(requireContext(), this)
    }

    private fun openCamera() {
        // If no image Uri can be created, the method returns without starting the camera.
        val uri = MediaFileUtils.createImageUri(requireContext()) ?: return
        photoURI = uri
        startTakePicture.launch(ActivityHelper.createCameraIntent(photoURI))
    }

    /**
     * Asks for confirmation with the number of selected items. On confirm, the selected ids go to
     * removeContents, and the view model's completion event later calls showContentsDeleted. An
     * unknown mediaType throws before any dialog opens.
     */
    @OnClick(R.id.tv_action_delete)
    fun onDelete() {
        @StringRes val messageRes = when (mediaType) {
            "image/jpeg" -> R.string.editprofile_delete_multiple_image_contents
            "video/mp4" -> R.string.editprofile_delete_multiple_video_contents
            else -> throw RuntimeException("Unknown media type")
        }

        MaterialDialog.Builder(requireContext())
            .content(messageRes, adapter!!.selectedDataIds.size)
            .positiveText(R.string.dialog_positive)
            .negativeText(R.string.dialog_negative)
            .onPositive { _, _ ->
                if (adapter?.selectedDataIds != null) {
                    viewModel?.removeContents(adapter!!.selectedDataIds)
                }
            }
            .show()
    }

    /**
     * When the adapter already holds 50 or more items, a limit dialog is shown instead of the
     * chooser. The first chooser entry goes to onInsert. The second builds an album dialog for the
     * current type and then requests the media permissions: READ_MEDIA_IMAGES and READ_MEDIA_VIDEO
     * on API 33 and later, READ_EXTERNAL_STORAGE before that.
     */
    @OnClick(R.id.tv_action_insert)
    fun selectMedia() {
        if (adapter!!.itemCount >= LIMIT_UPLOAD_CONTENT_NUM) {
            showOutOfLimitDialog()
            return
        }
        val items = arrayOf<CharSequence>("\u76f8\u6a5f", "\u76f8\u7c3f")
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("\u8acb\u9078\u64c7").setItems(items) { _, which ->
            if (items[which] == "\u76f8\u6a5f") {
                onInsert()
            } else if (items[which] == "\u76f8\u7c3f") {
                when (mediaType) {
                    "image/jpeg" -> albumDialogFragment = AlbumDialogFragment.newInstance(1, 0)
                    "video/mp4" -> albumDialogFragment = AlbumDialogFragment.newInstance(2, 11000)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestAlbumPermission.launch(arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO))
                } else {
                    requestAlbumPermission.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                }
            }
        }
        builder.show()
    }

    /**
     * Enters selection mode: taps now toggle selections, the delete bar appears and adding is
     * blocked.
     */
    @OnClick(R.id.tv_action_edit)
    fun onEdit() {
        adapter!!.mode = 3
        action_edit_container!!.visibility = View.VISIBLE
        tv_action_edit!!.visibility = View.GONE
        tv_action_insert!!.isEnabled = false

    }

    /**
     * Leaves selection mode: taps open the editor again, selections are cleared and delete is
     * disabled until the next selection.
     */
    @OnClick(R.id.tv_action_cancel)
    fun onCancel() {
        adapter!!.mode = 2
        adapter!!.clearSelections()
        action_edit_container!!.visibility = View.GONE
        tv_action_edit!!.visibility = View.VISIBLE
        tv_action_insert!!.isEnabled = true
        tv_action_delete!!.isEnabled = false
    }

    /**
     * Formats the limit message with the localized media label and the count 50.
     */
    private fun showOutOfLimitDialog() {
        val strRes = when (mediaType) {
            "image/jpeg" -> getString(R.string.label_photo)
            "video/mp4" -> getString(R.string.label_video)
            else -> "Unknown media type"
        }
        MaterialDialog.Builder(requireContext())
            .content(R.string.reached_the_upload_number_limit,
                strRes, LIMIT_UPLOAD_CONTENT_NUM)
            .positiveText(R.string.dialog_understand)
            .show()
    }
}
