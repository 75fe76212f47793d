/*
 * Describes the navigation action from the gender screen to the nickname-and-age screen. The
 * factory method returns a new action whose isEdit flag, false by default, is written into the
 * arguments Bundle under "is_edit", where NicknameAndAgeFragmentArgs reads it back. Equality and
 * hashing cover both the flag and the action id.
 */
package app.login.nav;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.lovesun.whistalk.R;

import app.core.Directions;

public class GenderFragmentDirections extends Directions {
  @NonNull
  public static ActionGenderToNicknameAndAge actionGenderToNicknameAndAge() {
    return new ActionGenderToNicknameAndAge();
  }

  public static class ActionGenderToNicknameAndAge implements NavDirections {
    /**
     * Public and mutable; it must be set before the action is handed to navigation, because
     * getArguments reads it at that point.
     */
    public boolean isEdit = false;

    @Override
    public int getActionId() {
      return R.id.action_gender_to_nicknameAndAge;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // This key must match the one read in NicknameAndAgeFragmentArgs.fromBundle.
      __result.putBoolean("is_edit", this.isEdit);
      return __result;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGenderToNicknameAndAge that = (ActionGenderToNicknameAndAge) object;
      if (this.isEdit != that.isEdit) {
        return false;
      }
        return this.getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      int result = 1;
      // For example, isEdit true gives 31*1+1 = 32, and the next step gives 32*31 + actionId.
      result = 31 * result + ((isEdit) ? 1 : 0);
      result = 31 * result + (getActionId());
      return result;
    }

    @Override
    public String toString() {
      return "ActionGenderToNicknameAndAge(actionId=" + getActionId() + "){"
          + "isEdit=" + isEdit
          + "}";
    }
  }
}
