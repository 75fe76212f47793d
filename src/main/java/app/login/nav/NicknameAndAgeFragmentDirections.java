/*
 * Describes the navigation action from the nickname-and-age screen to the photo screen. It carries
 * no arguments, so getArguments returns an empty Bundle. Because every instance returns the same
 * action id, any two instances are equal and hash to 31 + actionId.
 */
package app.login.nav;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.lovesun.whistalk.R;

import app.core.Directions;

public class NicknameAndAgeFragmentDirections extends Directions {
  @NonNull
  public static ActionNicknameAndAgeToPhoto actionNicknameAndAgeToPhoto() {
    // Returns a new object on each call; instances compare equal through equals, not by identity.
    return new ActionNicknameAndAgeToPhoto();
  }

  public static class ActionNicknameAndAgeToPhoto implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_nicknameAndAge_to_photo;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      // An empty Bundle is returned rather than null, because getArguments is declared @NonNull.
      Bundle __result = new Bundle();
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
      ActionNicknameAndAgeToPhoto that = (ActionNicknameAndAgeToPhoto) object;
        return this.getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getActionId());
      return result;
    }

    @Override
    public String toString() {
      return "ActionNicknameAndAgeToPhoto(actionId=" + getActionId() + "){"
          + "}";
    }
  }
}
