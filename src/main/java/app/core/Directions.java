/*
 * Navigation Component directions for three global actions. Each nested class reports a fixed R.id
 * action id and builds a fresh argument Bundle on each call, and the static factory methods at the
 * bottom hand out new instances. Only ActionGlobalNicknameAndAge carries data: a mutable isEdit
 * flag written under "is_edit". Equality and hashing cover the action id, plus that flag where it
 * exists.
 */
package app.core;

import android.os.Bundle;

import androidx.annotation.NonNull;

import androidx.navigation.NavDirections;

import com.lovesun.whistalk.R;

public class Directions {

	/**
	 * Action with no arguments; getArguments() always returns an empty Bundle.
	 */
	public static class ActionGlobalPhotoFragment
		implements
		NavDirections
	{

		// Navigation action id
		@Override
		public int getActionId() {
			return R.id.action_global_photoFragment;
		}

		// Arguments passed with the action
		@Override
		@NonNull
		public Bundle getArguments() {
			return new Bundle();
		}


		@Override
		public boolean equals(Object o) {
			boolean same = true;
			if(this != o) {
				boolean different = false;
				if(o != null) {
					// getClass() is compared exactly, so a subclass instance never equals this
					// one, even with the same action id.
					if(ActionGlobalPhotoFragment.class.equals(o.getClass())) {
						if(this.getActionId() != (((ActionGlobalPhotoFragment)o).getActionId())) {
							return different;
						}

						return same;
					}

					return different;
				}

				return different;
			}

			return same;
		}

		@Override
		public int hashCode() {
			// The action id is constant, so every instance hashes to 31 plus that id.
			return 31 + this.getActionId();
		}

		@Override
		public String toString() {
			return "ActionGlobalPhotoFragment(actionId=" + (this.getActionId()) + "){}";
		}
	}


	public static class ActionGlobalNicknameAndAge
		implements NavDirections
	{

		/**
		 * Because the field is public and mutable, changing it after the action is put in a
		 * hash-based collection changes its hashCode.
		 */
		public boolean isEdit = false;

		@Override
		public int getActionId() {
			return R.id.action_global_nicknameAndAge;
		}

		@Override
		@NonNull
		public Bundle getArguments() {
			Bundle bundle = new Bundle();
			// The flag is written on every call; it is false when setEdit was never called.
			bundle.putBoolean("is_edit", this.isEdit);
			return bundle;
		}

		@NonNull
		public Directions.ActionGlobalNicknameAndAge setEdit(boolean edit) {
			// Returns this, so a caller can write actionGlobalNicknameAndAge().setEdit(true) and
			// use the result directly.
			this.isEdit = edit;
			return this;
		}

		@Override
		public boolean equals(Object o) {
			boolean same = true;
			if(this != o) {
				boolean different = false;
				if(o != null) {
					if(ActionGlobalNicknameAndAge.class.equals(o.getClass())) {
						ActionGlobalNicknameAndAge other = (ActionGlobalNicknameAndAge)o;
						// isEdit is checked first, then the action id; both must match.
						if(this.isEdit != (other.isEdit)) {
							return different;
						}

						if(this.getActionId() != (other.getActionId())) {
							return different;
						}

						return same;
					}

					return different;
				}

				return different;
			}

			return same;
		}

		@Override
		public int hashCode() {
			// With isEdit true the hash is (31 + 1) * 31 + id = 992 + id; with false it is 961 +
			// id.
			return ((31 + (this.isEdit ? 1 : 0)) * 31 + this.getActionId());
		}

		@Override
		public String toString() {
			return "ActionGlobalNicknameAndAge(actionId=" + (this.getActionId()) + "){isEdit=" + (this.isEdit) + "}";
		}
	}

	public static class ActionGlobalGenderFragment
		implements NavDirections
	{

		@Override
		public int getActionId() {
			return R.id.action_global_genderFragment;
		}

		@Override
		@NonNull
	 	public Bundle getArguments() {
			return new Bundle();
		}

		@Override
		public boolean equals(Object o) {
			boolean same = true;
			if(this != o) {
				boolean different = false;
				if(o != null) {
					if(ActionGlobalGenderFragment.class.equals(o.getClass())) {
						if(this.getActionId() != (((ActionGlobalGenderFragment)o).getActionId())) {
							return different;
						}

						return same;
					}

					return different;
				}

				return different;
			}

			return same;
		}

		@Override
		public int hashCode() {
			// Uses the same scheme as ActionGlobalPhotoFragment: 31 plus the action id.
			return 31 + this.getActionId();
		}

		@Override
		public String toString() {
			return "ActionGlobalGenderFragment(actionId=" + (this.getActionId()) + "){}";
		}
	}

@NonNull
public static ActionGlobalPhotoFragment actionGlobalPhotoFragment() {
    // Returns a new instance on each call, so compare instances with equals rather than ==.
    return new ActionGlobalPhotoFragment();
}

@NonNull
public static ActionGlobalNicknameAndAge actionGlobalNicknameAndAge() {
    // Starts with isEdit false; chain setEdit to change it.
    return new ActionGlobalNicknameAndAge();
}

@NonNull
public static ActionGlobalGenderFragment actionGlobalGenderFragment() {
    return new ActionGlobalGenderFragment();
	}

}
