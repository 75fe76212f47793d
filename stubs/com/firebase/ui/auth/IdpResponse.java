/* Stand-in for FirebaseUI Auth (unusable here): only the members this app calls. The response travels in the
 * sign-in result intent as a parcel, as with the real library; a cancelled sign-in carries none. */
package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the provider, phone number and optional error of a sign-in back to the caller through
 * the result intent as a parcel; on the receiving side the error is rebuilt from its code and
 * message only.
 */
public class IdpResponse implements Parcelable {

    static final String EXTRA_IDP_RESPONSE = "extra_idp_response";

    private final String providerType;
    private final String phoneNumber;
    private final FirebaseUiException exception;

    IdpResponse(String providerType, String phoneNumber, FirebaseUiException exception) {
        this.providerType = providerType;
        this.phoneNumber = phoneNumber;
        this.exception = exception;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        return resultIntent.getParcelableExtra(EXTRA_IDP_RESPONSE);
    }

    public FirebaseUiException getError() {
        return exception;
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA_IDP_RESPONSE, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(providerType);
        dest.writeString(phoneNumber);
        dest.writeInt(exception != null ? 1 : 0);
        if (exception != null) {
            dest.writeInt(exception.getErrorCode());
            dest.writeString(exception.getMessage());
        }
    }

    public static final Creator<IdpResponse> CREATOR = new Creator<IdpResponse>() {
        @Override
        public IdpResponse createFromParcel(Parcel in) {
            String providerType = in.readString();
            String phoneNumber = in.readString();
            FirebaseUiException error = null;
            if (in.readInt() == 1) {
                int code = in.readInt();
                error = new FirebaseUiException(code, in.readString());
            }
            return new IdpResponse(providerType, phoneNumber, error);
        }

        @Override
        public IdpResponse[] newArray(int size) {
            return new IdpResponse[size];
        }
    };
}
