/*
 * Lets the user view and edit invoice details. onCreate gets an InvoiceViewModel and observes its
 * refresh event and invoice data, and onResume asks it to load the invoice. A loaded Resource
 * fills the six EditText fields, but only when it reports success. Pressing submit reads the
 * fields and checks them in a fixed order, stopping at the first failure, then passes all six
 * strings to updateInvoice. A refresh event afterwards shows a toast.
 */
package com.miralio.project.girlchat.home.mypage.info.invoice;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.profile.invoice.InvoiceViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.bean.Invoice;
import com.miralio.project.girlchat.domain.Resource;
import com.lovesun.whistalk.R;

/**
 * 發票設定
 */
public class InvoiceFragment extends Fragment {

    /**
     * Takes no arguments and sets no Bundle, so the fragment needs no launch parameters.
     */
    public static InvoiceFragment newInstance() {
        return new InvoiceFragment();
    }

    public InvoiceViewModel viewModel;

    @BindView(R.id.edit_receiver_name)
    public EditText edit_receiver_name;
    @BindView(R.id.edit_receiver_address)
    public EditText edit_receiver_address;
    @BindView(R.id.edit_postal_code)
    public EditText edit_postal_code;
    @BindView(R.id.edit_vat_number)
    public EditText edit_vat_number;
    @BindView(R.id.edit_company_name)
    public EditText edit_company_name;
    @BindView(R.id.edit_email)
    public EditText edit_email;

    public Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The provider is scoped to this fragment, so the same InvoiceViewModel instance is
        // returned across configuration changes.
        viewModel = new ViewModelProvider(this).get(InvoiceViewModel.class);
        // Both observers use the fragment, not its view, as lifecycle owner and are registered
        // once per fragment creation.
        viewModel.refreshEvent.observe(this, this::onUpdateSuccess);
        viewModel.invoiceLiveData.observe(this, this::onInvoiceLoaded);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invoice_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onViewCreated so the fragment stops holding the destroyed
        // views.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen fetches the invoice again; the result
        // arrives through invoiceLiveData.
        viewModel.loadInvoice();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Fills the EditText fields and wires btn_submit to submit(); it must run before any
        // observer callback touches the fields.
        unbinder = ButterKnife.bind(this, view);
    }

    private void onUpdateSuccess(Void aVoid) {
        showUpdateSuccessToast();
    }

    /**
     * Loading or failed resources leave the fields as they are.
     */
    private void onInvoiceLoaded(Resource<Invoice> invoice) {
        if (invoice.isSuccess()) {
            showInvoice(invoice.data);
        }
    }

    /**
     * Expects invoice and its info to be non-null; every field is overwritten, replacing anything
     * the user has typed.
     */
    public final void showInvoice(Invoice invoice) {
        edit_receiver_name.setText(invoice.info.title);
        edit_receiver_address.setText(invoice.info.address);
        edit_postal_code.setText(invoice.info.postalCode);
        edit_vat_number.setText(invoice.info.vatNumber);
        edit_company_name.setText(invoice.info.company);
        edit_email.setText(invoice.info.email);
    }

    public final void showUpdateSuccessToast() {
        Toast.makeText(requireContext(), "更新成功", Toast.LENGTH_SHORT).show();
    }


    /**
     * Empty counts as valid because the field is optional; otherwise only the length is checked,
     * so "123" and "12345" pass and "1234" fails.
     */
    public final boolean isInvalidPostalCode(String postalCode) {
        return !TextUtils.isEmpty(postalCode)
                && postalCode.length() != 3 && postalCode.length() != 5;
    }

    /**
     * Empty is valid; otherwise the value must be exactly 8 characters, so "12345678" passes and
     * "1234567" fails.
     */
    public final boolean isInvalidVatNumber(String vatNumber) {
        return !TextUtils.isEmpty(vatNumber)
                && vatNumber.length() != 8;
    }

    @OnClick(R.id.btn_submit)
    public void submit() {
        String receiverName = edit_receiver_name.getText().toString();
        String receiverAddress = edit_receiver_address.getText().toString();
        String postalCode = edit_postal_code.getText().toString();
        String vatNumber = edit_vat_number.getText().toString();
        String companyName = edit_company_name.getText().toString();
        String email = edit_email.getText().toString();

        // Checks run in this order and each returns early, so only the first failing field gets
        // focus and an error.
        if (TextUtils.isEmpty(receiverName)) {
            edit_receiver_name.requestFocus();
            edit_receiver_name.setError(getString(R.string.invoice_name_validation_error));
            return;
        }

        if (TextUtils.isEmpty(receiverAddress)) {
            edit_receiver_address.requestFocus();
            edit_receiver_address.setError(getString(R.string.invoice_address_validation_error));
            return;
        }

        if (isInvalidPostalCode(postalCode)) {
            edit_postal_code.requestFocus();
            edit_postal_code.setError(getString(R.string.invoice_postal_code_validation_error));
            return;
        }

        if (isInvalidVatNumber(vatNumber)) {
            edit_vat_number.requestFocus();
            edit_vat_number.setError(getString(R.string.invoice_vat_number_validation_error));
            return;
        }

        // Company name is required only when a VAT number was entered.
        if (!TextUtils.isEmpty(vatNumber)
                && TextUtils.isEmpty(companyName)) {
            edit_company_name.requestFocus();
            edit_company_name.setError("若統一編號不為空，此欄為必填");
            return;
        }

        // Email is optional; when present it must match Android's Patterns.EMAIL_ADDRESS.
        if (!TextUtils.isEmpty(email) &&
                !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            edit_email.requestFocus();
            edit_email.setError("請輸入合法 email 格式");
            return;
        }

        // Reached only after every check passes; the postal code, VAT number, company and email
        // may still be empty strings.
        viewModel.updateInvoice(receiverName, receiverAddress, postalCode, vatNumber, companyName, email);
    }
}
