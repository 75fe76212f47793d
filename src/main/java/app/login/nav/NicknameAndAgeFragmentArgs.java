/*
 * Reads the nickname-and-age screen's arguments back from a Bundle. Only "is_edit" is looked up,
 * and equality, hashing and toString depend on that flag alone.
 */
package app.login.nav;

import android.os.Bundle;

import androidx.annotation.NonNull;

public class NicknameAndAgeFragmentArgs {
  public boolean isEdit = false;

  @NonNull
  public static NicknameAndAgeFragmentArgs fromBundle(Bundle bundle) {
    NicknameAndAgeFragmentArgs __result = new NicknameAndAgeFragmentArgs();
    // Setting the class loader lets the Bundle unparcel its contents with this app's classes.
    bundle.setClassLoader(NicknameAndAgeFragmentArgs.class.getClassLoader());
    // If the key is absent the flag stays false, which matches the default on the sending action.
    if (bundle.containsKey("is_edit")) {
      __result.isEdit = bundle.getBoolean("is_edit");
    }
    return __result;
  }

  public boolean getIsEdit() {
    return isEdit;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    NicknameAndAgeFragmentArgs that = (NicknameAndAgeFragmentArgs) object;
    if (this.isEdit != that.isEdit) {
      return false;
    }
      return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Gives 32 when isEdit is true and 31 when it is false.
    result = 31 * result + ((isEdit) ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "NicknameAndAgeFragmentArgs{"
        + "isEdit=" + isEdit
        + "}";
  }
}
