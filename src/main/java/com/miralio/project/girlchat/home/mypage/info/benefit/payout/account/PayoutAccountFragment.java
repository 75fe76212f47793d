/*
 * Lets a user enter bank account, identity and contact details plus front and back ID photos, and
 * submits them through a PayoutReviewViewModel for review. onCreateView reads review state from
 * the activity intent, fills the bank spinner from a bundled JSON asset, and locks or unlocks the
 * form. Observers then fill the form from saved payout info, toggle a progress dialog, show errors
 * and react to a finished upload. Each photo passes through a camera permission request, the
 * camera and a 4:3 crop, with backIdSelected recording which side is being taken. The
 * dataSubmitted flag decides whether leaving asks for confirmation.
 */
package com.miralio.project.girlchat.home.mypage.info.benefit.payout.account;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.Bank;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lovesun.whistalk.R;
import com.theartofdev.edmodo.cropper.CropImage;

import app.util.AppInfo;
import app.util.MediaFileUtils;
import app.util.dialog.DialogHelper;
import app.util.dialog.PermissionDialogs;
import app.common.ui.CropHelper;
import app.payout.viewmodel.PayoutReviewViewModel;
import app.core.GlideProvider;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class PayoutAccountFragment extends Fragment {

    public Unbinder unbinder;
    public PayoutReviewViewModel viewModel;
    /**
     * True while the back photo is being captured; set by the click handlers and read when the
     * crop result arrives, so it must not change in between.
     */
    public boolean backIdSelected;
    /**
     * The camera writes the full-size photo here; the camera result carries no data, so the crop
     * step needs this stored URI.
     */
    public Uri photoUri;

    @BindView(R.id.spinner_bank) public Spinner spinner_bank;
    @BindView(R.id.edit_branch) public EditText edit_branch;
    @BindView(R.id.edit_account_number) public EditText edit_account_number;
    @BindView(R.id.edit_account_name) public EditText edit_account_name;
    @BindView(R.id.edit_id) public EditText edit_id;
    @BindView(R.id.edit_address) public EditText edit_address;
    @BindView(R.id.edit_email) public EditText edit_email;
    @BindView(R.id.btn_id_front) public ImageButton btn_id_front;
    @BindView(R.id.btn_id_back) public ImageButton btn_id_back;
    @BindView(R.id.tv_id_front) public TextView tv_id_front;
    @BindView(R.id.tv_id_back) public TextView tv_id_back;
    @BindView(R.id.btn_next) public Button btn_next;

    /**
     * Filled only by a crop result in this session, so both stay null when the ID images came from
     * saved info.
     */
    public Bitmap backBitmap, frontBitmap;
    /**
     * Once true, back finishes the activity at once instead of asking to confirm.
     */
    public boolean dataSubmitted = false;
    public long reviewTime;
    public ProgressDialog progressDialog;
    /**
     * Read from the intent extras in onCreateView and compared with 0 and 1 there to choose the
     * form state.
     */
    public int needReview, rejected;

    public static PayoutAccountFragment newInstance(){ return new PayoutAccountFragment(); }

    public ActivityResultLauncher<String[]> permissionLauncher;
    public ActivityResultLauncher<Intent> cameraLauncher;

    public PayoutAccountFragment(){
        // Launchers must be registered before the fragment reaches its created state, which is why
        // this happens in the constructor rather than in a click handler.
        permissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                        this::onPermissionResult);
        cameraLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        this::onCameraResult);
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // If the camera permission, the only one requested, is denied, a rationale is shown
        // instead of opening the camera.
        if (result.containsValue(false)) {
            PermissionDialogs.showPermissionRationale(requireContext(),
                    getString(R.string.permission_camera_photo), null);
        } else {
            openCamera();
        }
    }

    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Starting the crop with this fragment delivers its result to onActivityResult with
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE; a cancelled capture does nothing and the previous
            // image stays.
            CropHelper.buildCropImage(requireContext(), photoUri)
                    .setAspectRatio(4, 3)
                    .start(requireContext(), this);
        }
    }

    /**
     * The payload is ignored; any emission of the payout event counts as a successful upload.
     */
    private void onUploadResult(Unit resource) {
        onUploadSuccess();
    }

    private void showToast(String message){
        Toast.makeText(requireContext(),message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this fragment as owner, so it is active only while the fragment is
        // started and is removed on destroy; it catches both system back and PayoutActivity's up
        // arrow.
        requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(this,new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        PayoutAccountFragment.exitFromBack(PayoutAccountFragment.this);
                    }
                });
    }

    public static void exitFromBack(PayoutAccountFragment fragment) {
        fragment.onBackPressed();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.payout_account_fragment,container,false);
        unbinder = ButterKnife.bind(this, v);

        // Scoped to this fragment, so the view model survives configuration changes and is cleared
        // only when the fragment is finally destroyed.
        viewModel = new ViewModelProvider(this)
                .get(PayoutReviewViewModel.class);

        // LiveData delivers only once the view lifecycle is started, after this method returns, so
        // the progress dialog and bank adapter created below exist before setLoadingIndicator or
        // bindUser run.
        viewModel.getLoading().observe(getViewLifecycleOwner(),this::setLoadingIndicator);
        viewModel.getPayoutEvent().observe(getViewLifecycleOwner(),this::onUploadResult);
        viewModel.getPayoutInfo().observe(getViewLifecycleOwner(),this::bindUser);
        viewModel.errorMessage.observe(getViewLifecycleOwner(),this::showToast);

        // Review state comes from the activity's intent, not from fragment arguments; absent keys
        // read as 0.
        Bundle args = requireActivity().getIntent().getExtras();
        reviewTime = args.getLong("payout_info_review_time");
        needReview = args.getInt("payout_info_need_review");
        rejected = args.getInt("payout_info_rejected");

        initProgressDialog();
        loadBankList();

        // The rejection notice comes on top of unlocking the form below.
        if(rejected==1){
            DialogHelper.showConfirmDialog(getFragmentManager(),
                    "您的資料有誤，請重新檢視並再次送出審核",0,null,false,true);
        }

        // The form stays editable only when nothing was submitted yet or the submission was rejected
        if(reviewTime!=0 || needReview!=0){
            if(rejected==1){
                setFormEnabled(true);
                btn_next.setText("送出審核");
            }
            else if(reviewTime!=0 && rejected==0 && needReview!=1){
                setFormEnabled(false);
                btn_next.setText("審核成功");
                dataSubmitted = true;
            }
            else {
                setFormEnabled(false);
                btn_next.setText("審核中");
                dataSubmitted = true;
            }
        }
        else {
            setFormEnabled(true);
            btn_next.setText("送出審核");
        }

        return v;
    }

    /**
     * btn_next is disabled too, so in a locked form its text only shows a status.
     */
    public final void setFormEnabled(boolean enable){
        spinner_bank.setEnabled(enable);
        edit_branch.setEnabled(enable);
        edit_account_number.setEnabled(enable);
        edit_account_name.setEnabled(enable);
        edit_id.setEnabled(enable);
        edit_address.setEnabled(enable);
        edit_email.setEnabled(enable);
        btn_id_front.setEnabled(enable);
        btn_id_back.setEnabled(enable);
        btn_next.setEnabled(enable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed before unbinding so a loading dialog that is still showing does not outlive
        // the view.
        progressDialog.dismiss();
        unbinder.unbind();
    }

    @OnClick(R.id.btn_next)
    public void saveData(){
        // The spinner value is the whole "(code) name" string built in loadBankList, the same form
        // bindUser later looks up.
        String bank = spinner_bank.getSelectedItem().toString(),
                branch = edit_branch.getText().toString(),
                bankAcc = edit_account_number.getText().toString(),
                bankName = edit_account_name.getText().toString(),
                idNum = edit_id.getText().toString(),
                add = edit_address.getText().toString(),
                email = edit_email.getText().toString();
            // Checks run in form order and stop at the first failure, focusing that field and
            // setting its error; only the two photo checks use a toast.
            if (TextUtils.isEmpty(branch)) {
            edit_branch.requestFocus();
            edit_branch.setError("請輸入銀行分行");
        }
            else if (TextUtils.isEmpty(bankAcc)) {
            edit_account_number.requestFocus();
            edit_account_number.setError("請輸入帳戶號碼");
        }
            else if (TextUtils.isEmpty(bankName)) {
            edit_account_name.requestFocus();
            edit_account_name.setError("請輸入帳戶名稱");
        }
            else if (TextUtils.isEmpty(idNum)) {
            edit_id.requestFocus();
            edit_id.setError("請輸入");
        }
            else if (TextUtils.isEmpty(add)) {
            edit_address.requestFocus();
            edit_address.setError("請輸入");
        }
            else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            edit_email.requestFocus();
            edit_email.setError("請輸入合法 email 格式");
        }
            else if (btn_id_front.getDrawable()==null){
            Toast.makeText(requireContext(),"請上傳身分證正面照",Toast.LENGTH_SHORT).show();
        }
            else if (btn_id_back.getDrawable()==null){
            Toast.makeText(requireContext(),"請上傳身分證反面照",Toast.LENGTH_SHORT).show();
        } else {
                Map<String, String> payoutInfoMap = new ArrayMap<>();
                // Photos are sent only when retaken in this session, so a submit that relies on
                // saved images leaves out both picture keys.
                if(frontBitmap!=null)payoutInfoMap.put("id_card_picture_data", AppInfo.encodeBitmap(frontBitmap));
                if(backBitmap!=null)payoutInfoMap.put("id_card_picture_second_data", AppInfo.encodeBitmap(backBitmap));
                payoutInfoMap.put("bank_account_bank_name", bank);
                payoutInfoMap.put("bank_account_branch_name", branch);
                payoutInfoMap.put("bank_account_number", bankAcc);
                payoutInfoMap.put("bank_account_beneficiary_name", bankName);
                payoutInfoMap.put("id_number", idNum);
                payoutInfoMap.put("address", add);
                payoutInfoMap.put("email", email);
                // Every submission asks for review again.
                payoutInfoMap.put("payout_info_need_review","1");
                viewModel.submitPayoutInfo(payoutInfoMap);
        }
    }

    public final void setLoadingIndicator(boolean show) {
        if(show)progressDialog.show(); else progressDialog.dismiss();
    }

    /**
     * Reached through the back callback registered in onCreate.
     */
    public final void onBackPressed(){
    if(!dataSubmitted){
        showLeaveConfirm();
    }
    else requireActivity().finish();
}

    public final void onUploadSuccess(){
        Toast.makeText(requireContext(),"已上傳", Toast.LENGTH_SHORT).show();
        // Locks the form and sets dataSubmitted so later back presses leave without a prompt.
        setFormEnabled(false);
        dataSubmitted = true;
    }

    public final void bindUser(User user){
        // Relies on loadBankList having installed an ArrayAdapter of strings first.
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner_bank.getAdapter();
        String bankName = user.getBank_account_bank_name();
        if(!TextUtils.isEmpty(bankName)){
            // The stored name must equal a spinner entry exactly, e.g. "(012) Example Bank"; an
            // empty name keeps the current selection.
            int position = adapter.getPosition(bankName);
            spinner_bank.setSelection(position);
        }
        edit_branch.setText(user.getBank_account_branch_name());
        edit_account_number.setText(user.getBank_account_number());
        edit_account_name.setText(user.getBank_account_beneficiary_name());
        edit_id.setText(user.getId_number());
        edit_address.setText(user.getAddress());
        edit_email.setText(user.getEmail());

        // Saved images replace the placeholder labels; CenterCrop runs before RoundedCorners, so
        // the corners are cut on the cropped image.
        tv_id_front.setVisibility(View.GONE);
        GlideProvider.with(this)
                .load(user.getId_card_picture())
                .transform(new CenterCrop(),new RoundedCorners(15))
                .into(btn_id_front);

        tv_id_back.setVisibility(View.GONE);
        GlideProvider.with(this)
                .load(user.getId_card_picture_second())
                .transform(new CenterCrop(),new RoundedCorners(15))
                .into(btn_id_back);
    }

    public final void loadBankList(){
        List<String> text = new ArrayList<>();

        String bankJson = readAsset("bank_list.json");
        Gson gson = new Gson();
        // Each Bank becomes one spinner entry, e.g. code "012" and name "Example Bank" give "(012)
        // Example Bank".
        List<Bank> bankList = gson.fromJson(bankJson,new TypeToken<List<Bank>>() {}.getType());
        for(Bank bank : bankList){
            text.add(String.format("(%s) %s",bank.getBankCode(),bank.getBankName()));
        }

        ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_dropdown_item_1line, text);
        spinner_bank.setAdapter(bankAdapter);
    }

    public final void initProgressDialog(){
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("更新資料中");
        // Not cancelable, so the user cannot dismiss it while a submit is running;
        // setLoadingIndicator(false) hides it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a cancelled crop, leaves both photos as they were.
        if (resultCode != Activity.RESULT_OK) {
            LogUtil.d("canceled or other exception!");
            return;
        }

        // Result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri resultUri = result.getUri();

            // The flag set by the click that began this capture picks the slot; the preview loads
            // from the URI, while the bitmap kept for upload is decoded from its file path.
            if(backIdSelected){
                GlideProvider.with(this).load(resultUri).into(btn_id_back);
                tv_id_back.setVisibility(View.GONE);
                backBitmap = BitmapFactory.decodeFile(resultUri.getEncodedPath());
            }
            else{
                GlideProvider.with(this).load(resultUri).into(btn_id_front);
                tv_id_front.setVisibility(View.GONE);
                frontBitmap = BitmapFactory.decodeFile(resultUri.getEncodedPath());
            }
        }
    }

    @OnClick(R.id.btn_id_front)
    public void takeFrontId(){
        backIdSelected = false;
        // Only the camera permission is requested; onPermissionResult continues to openCamera when
        // it is granted.
        permissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
    }

    @OnClick(R.id.btn_id_back)
    public void takeBackId(){
        backIdSelected = true;
        permissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
    }

    public void openCamera(){
        // A new URI for each capture, kept for the crop step in onCameraResult.
        photoUri = MediaFileUtils.createImageUri(requireContext());
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        cameraLauncher.launch(cameraIntent);
    }

    public final void showLeaveConfirm(){
        FragmentManager fr = getFragmentManager();
        String hint = "您尚未儲存，是否要離開？";
        // finishIfConfirmed receives the dialog's answer and closes the activity only on true.
        DialogHelper.showConfirmDialog(fr, hint, 0, this::finishIfConfirmed,true,false);
    }

    private void finishIfConfirmed(Boolean confirmed) {
        if (confirmed) requireActivity().finish();
    }

    public String readAsset(String fileName){
        StringBuilder buf = new StringBuilder();
        AssetManager assets = requireActivity().getAssets();
        try {
            InputStream json = assets.open(fileName);
            // Reads the whole asset into one buffer sized by available(); on IOException it logs
            // and returns null instead of a string.
            int size = json.available();

            byte[] buffer = new byte[size];
            json.read(buffer);
            json.close();
            String b = new String(buffer, "UTF-8");
            buf.append(b);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return buf.toString();
    }

}
