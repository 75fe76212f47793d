package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.lovesun.whistalk.R;

/**
 * ViewBinding for {@link R.layout#activity_daily_game}.
 * <p>
 * Provides direct references to all UI elements in the Daily Game screen.
 */
public final class DailyGameBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton btnClose;

    @NonNull
    public final MaterialButton btnPick;

    @NonNull
    public final AppCompatImageView ivBg;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppCompatTextView tvDesc;

    @NonNull
    public final TextView tvDesc2;

    public DailyGameBinding(@NonNull ConstraintLayout rootView,
                             @NonNull MaterialButton btnClose,
                             @NonNull MaterialButton btnPick,
                             @NonNull AppCompatImageView ivBg,
                             @NonNull Toolbar toolbar,
                             @NonNull AppCompatTextView tvDesc,
                             @NonNull TextView tvDesc2) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnPick = btnPick;
        this.ivBg = ivBg;
        this.toolbar = toolbar;
        this.tvDesc = tvDesc;
        this.tvDesc2 = tvDesc2;
    }

    /**
     * Inflates the binding from the layout resource without attaching to a parent.
     *
     * @param inflater LayoutInflater used to create the view
     * @return new instance of {@link DailyGameBinding}
     */
    @NonNull
    public static DailyGameBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout params declared on the XML root are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the binding from the layout resource and optionally attaches it to a parent.
     *
     * @param inflater LayoutInflater used to create the view
     * @param parent   optional parent ViewGroup to attach the inflated view to
     * @param attachToParent whether to attach the inflated view to the parent
     * @return new instance of {@link DailyGameBinding}
     */
    @NonNull
    public static DailyGameBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // Inflates detached so the returned view is the layout root, not the parent, and attaching
        // is done by hand. When attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.activity_daily_game, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the provided view to a new {@link DailyGameBinding} instance.
     *
     * @param root root view of the layout
     * @return bound {@link DailyGameBinding} instance
     * @throws NullPointerException if a required view is missing
     */
    @NonNull
    public static DailyGameBinding bind(@NonNull View root) {
        int id;

        // Each required view is looked up in turn. The first missing one aborts binding, and the
        // message names its resource id so the crash points at the layout entry.
        id = R.id.btn_close;
        MaterialButton btnClose = root.findViewById(id);
        if (btnClose == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }

        id = R.id.btnPick;
        MaterialButton btnPick = root.findViewById(id);
        if (btnPick == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }

        id = R.id.ivBg;
        AppCompatImageView ivBg = root.findViewById(id);
        if (ivBg == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }

        id = R.id.toolbar;
        Toolbar toolbar = root.findViewById(id);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }

        id = R.id.tvDesc;
        AppCompatTextView tvDesc = root.findViewById(id);
        if (tvDesc == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }

        id = R.id.tvDesc2;
        TextView tvDesc2 = root.findViewById(id);
        if (tvDesc2 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }

        // The cast assumes the layout's top element is a ConstraintLayout. A root of any other
        // type throws ClassCastException here.
        return new DailyGameBinding(
                (ConstraintLayout) root,
                btnClose,
                btnPick,
                ivBg,
                toolbar,
                tvDesc,
                tvDesc2
        );
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
