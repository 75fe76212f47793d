/* Stand-in for material-dialogs 0.9.x (not served here): only the members this app calls. */
package com.afollestad.materialdialogs;

/** The three dialog buttons. */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
