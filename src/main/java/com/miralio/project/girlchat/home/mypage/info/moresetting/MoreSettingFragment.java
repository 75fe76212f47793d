/*
 * Shows an account settings screen built from a fragment-scoped AccountViewModel, whose user,
 * privacy, logout and error streams are observed for the life of each view. User data decides
 * whether the invoice row is shown, which happens only for a male VIP, and sets the private
 * switch. Toggling the switch sends the new value to the view model, and its privacy event is
 * rebroadcast under the "is_hidden" bus key. Logout asks for confirmation, and both logout
 * outcomes end the session through UserSession.logout. The delete, block and invoice rows each
 * open InfoActivity with a string resource id in "extra_info".
 */
package com.miralio.project.girlchat.home.mypage.info.moresetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import app.core.VisibleViewAction;
import app.profile.mypage.account.AccountViewModel;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import app.util.UserSession;
import com.lovesun.whistalk.R;

import com.jeremyliao.liveeventbus.LiveEventBus;

import kotlin.Unit;

public class MoreSettingFragment extends Fragment {

	public AccountViewModel viewModel;

	@BindView(R.id.layout_invoice) public View layout_invoice;
	@BindView(R.id.layout_logout) public View layout_logout;
	@BindView(R.id.switch_private) public Switch switch_private;

	public Unbinder unbinder;

	@Override
	public View onCreateView(
		@NonNull LayoutInflater inflater,
		final ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(
			R.layout.info_more_setting_fragment, container, false);

		unbinder = ButterKnife.bind(this, view);
		new VisibleViewAction().onClick(layout_logout);
		// ViewModelProvider(this) scopes the model to the fragment, so it survives view
		// recreation. The observers use the view lifecycle, so they are dropped with each view and
		// added again in the next onCreateView without piling up.
		viewModel = new ViewModelProvider(this).get(AccountViewModel.class);

		viewModel.getUser().observe(getViewLifecycleOwner(), this::bindUser);
		viewModel.getPrivacyEvent().observe(getViewLifecycleOwner(), this::publishHiddenState);
		viewModel.getLogoutEvent().observe(getViewLifecycleOwner(), this::onUserError);
		viewModel.getLogoutErrorEvent().observe(getViewLifecycleOwner(), this::onNetworkError);
		viewModel.errorMessage.observe(getViewLifecycleOwner(), this::showMessage);

		return view;
	}

	/**
	 * The logout event and the logout error event both end the session the same way.
	 */
	private void onUserError(Unit event) { showError(); }

	private void onNetworkError(Unit event) { showError(); }

	public final void showError() {UserSession.logout(requireContext());}

	private void bindUser(User user) {
		// Calling equals on the literal avoids a NullPointerException when gender is null. For
		// example, gender "male" with VIP shows the row, while "female" with VIP hides it.
		setInvoiceVisible("male".equals(user.getGender()) && user.isVip());
		setPrivateChecked(user.isPrivate());
	}

	private void showMessage(String msg) {
		Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The binding rejects a repeat unbind, so this must run exactly once per bound view.
		unbinder.unbind();
	}

	public final void setInvoiceVisible(boolean visible) {
		layout_invoice.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final void setPrivateChecked(boolean checked) {
		// On the first call no listener is attached yet, so loading the stored value does not call
		// updatePrivacy. Each call replaces the listener.
		switch_private.setChecked(checked);

		switch_private.setOnCheckedChangeListener(
			(button, action) -> onPrivateToggled(button, action));
	}

	private void onPrivateToggled(CompoundButton button, boolean checked) {
		// Every check change is forwarded here, whether it comes from the switch itself or from
		// clickPrivateSetting's toggle.
		viewModel.updatePrivacy(checked);
	}

	public static MoreSettingFragment newInstance() {
		return new MoreSettingFragment();
	}

	// 發送隱私設定狀態
	public final void publishHiddenState(boolean hidden){
		// Other screens observing this key receive each privacy result.
		LiveEventBus.get("is_hidden", Boolean.class).post(hidden);
	}

	@OnClick(R.id.layout_delete_user) public void deleteUser(){
		showDeleteDialog(R.string.mypage_delete_user_alert_content1);
	}

	/**
	 * body is a string resource id that is unboxed for content, so passing null throws. The
	 * positive button, labeled with dialog_negative, only dismisses. The neutral delete button
	 * continues, and cancelable(false) forces a choice between the two.
	 */
	public final void showDeleteDialog(Integer body){
		new MaterialDialog.Builder(requireContext())
			.title(R.string.mypage_delete_user_alert_title)
			.content(body)
			.positiveText(R.string.dialog_negative)
			.neutralText(R.string.dialog_delete)
			.onPositive((dialog, action) -> dialog.dismiss())
			.titleGravity(GravityEnum.CENTER)
			.contentGravity(GravityEnum.CENTER)
			.onNeutral((dialog, action) -> onDeleteConfirmed(dialog, action))
			.cancelable(false)
			.show();
	}

	@OnClick(R.id.layout_logout) public void logout(){
		// Only the positive button has a handler. The result arrives later through the logout
		// events observed in onCreateView.
		new MaterialDialog.Builder(requireContext())
			.content(R.string.logout_check_message)
			.positiveText(R.string.dialog_positive)
			.negativeText(R.string.dialog_negative)
			.onPositive((dialog, action) -> onLogoutConfirmed(dialog, action))
			.show();
	}

	private void onLogoutConfirmed(MaterialDialog dialog, DialogAction action) {
		viewModel.logout();
	}

	private void onDeleteConfirmed(MaterialDialog dialog, DialogAction action) {
		// No deletion happens here; InfoActivity receives the warning resource id and takes over
		// from there.
		dialog.dismiss();
		Intent intent = new Intent(requireContext(), InfoActivity.class);
		intent.putExtra("extra_info", R.string.mypage_delete_user_warning_info);
		startActivity(intent);
	}

	@OnClick(R.id.layout_block) public void navigateBlockList(){
		Intent intent = new Intent(requireContext(), InfoActivity.class);
		intent.putExtra("extra_info", R.string.mypage_blocks);
		startActivity(intent);
	}

	@OnClick(R.id.layout_invoice) public void navigateToInvoice(){
		Intent intent = new Intent(requireContext(), InfoActivity.class);
		intent.putExtra("extra_info", R.string.invoice_page_title);
		startActivity(intent);
	}

	@OnClick(R.id.layout_private) public void clickPrivateSetting(){
		// toggle fires the check-change listener, so tapping the row has the same effect as
		// tapping the switch.
		switch_private.toggle();
	}
}
