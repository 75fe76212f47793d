/*
 * An unchecked exception type with no fields or constructors of its own.
 */
package com.miralio.project.girlchat.errorhandle;

public class AccountException extends RuntimeException {
}
