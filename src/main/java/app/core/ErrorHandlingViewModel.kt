/*
 * Turns failures of API requests into codes, messages and one-shot events for the screens that own
 * this ViewModel. toServerException only builds a ServerException from a Throwable and publishes
 * nothing. handleError sorts the same kinds of failure and publishes them. A ServerException goes
 * to handleServerException, which fires the force-logout or account-locked event or shows a
 * message. Every other failure, and every ServerException code not handled there, reaches
 * showError. For local failures the two paths use different codes: 1, 4 and 0 in
 * toServerException, and 997, 998 and 999 in handleError.
 */
package app.core

import android.content.Context
import android.util.Pair

import androidx.lifecycle.ViewModel

import com.miralio.project.girlchat.App
import com.miralio.project.girlchat.errorhandle.ServerException
import com.miralio.project.girlchat.util.LogUtil
import com.miralio.project.girlchat.util.SingleLiveEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lovesun.whistalk.R

import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlin.jvm.JvmField

import retrofit2.HttpException

/**
 * A [ViewModel] that reports the errors of the API requests through its events.
 */
open class ErrorHandlingViewModel : ViewModel() {
    /**
     * Fired with no payload, only for server code 1002, so observers react to the event itself.
     */
    @JvmField
    val forceLogoutEvent = SingleLiveEvent<Void>()

    @JvmField
    val accountLockedEvent = SingleLiveEvent<Void>()

    /**
     * Receives the text of every error that goes through showError; observers get the message but
     * not its code.
     */
    @JvmField
    val errorMessage = SingleLiveEvent<String>()

    /**
     * Parse the [Throwable] to the [ServerException]
     */
    fun toServerException(throwable: Throwable?): ServerException {
        // A null throwable falls through to the last branch, giving code 0 and the unknown-error
        // text formatted with a null message.
        val context = App.getInstance().applicationContext
        val serverException: ServerException
        if (throwable is ServerException) {
            serverException = throwable
        } else if (throwable is UnknownHostException) {
            serverException = ServerException(
                1,
                context.getString(R.string.no_network_error)
            )
        } else if (throwable is HttpException) {
            // A 403 gets the account-banned text; any other status is formatted into error_http,
            // so a 500 yields that text with 500 and a ServerException whose code is 500.
            val message = if (throwable.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                context.getString(R.string.account_banned)
            } else {
                context.getString(R.string.error_http, throwable.code())
            }
            serverException = ServerException(throwable.code(), message)
        } else if (throwable is SocketTimeoutException) {
            serverException = ServerException(
                4,
                context.getString(R.string.error_timeout)
            )
        } else {
            serverException = ServerException(
                0,
                context.getString(R.string.error_unknown, throwable?.message)
            )
        }
        return serverException
    }

    /**
     * Handle the request error
     */
    fun handleError(throwable: Throwable?) {
        // Unlike toServerException, a null throwable publishes nothing here.
        val context: Context = App.getInstance().applicationContext
        if (throwable is ServerException) {
            handleServerException(context, throwable)
        } else if (throwable is UnknownHostException) {
            val message = context.getString(R.string.no_network_error)
            showError(message, 997)
        } else if (throwable is HttpException) {
            if (throwable.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                val message = context.getString(R.string.account_banned)
                showError(message, throwable.code())
            } else {
                val message = context.getString(R.string.error_http, throwable.code())
                showError(message, throwable.code())
            }
        } else if (throwable is SocketTimeoutException) {
            val message = context.getString(R.string.error_timeout)
            showError(message, 998)
        } else if (throwable != null) {
            val message = context.getString(R.string.error_unknown, throwable.message)
            showError(message, 999)
        }
    }

    /**
     * Handle the server error
     */
    fun handleServerException(context: Context, serverException: ServerException) {
        // 1019 replaces the server's message with the delete-account text, and 2001 is swallowed;
        // every other code shows the server's own message with its code.
        when (serverException.errorCode) {
            1002 -> forceLogoutEvent.call()
            1019 -> {
                val message = context.getString(R.string.delete_account_login)
                showError(message, serverException.errorCode)
            }
            // No message is shown for this code
            2001 -> {
            }
            3005 -> accountLockedEvent.call()
            else -> showError(serverException.errorMessage, serverException.errorCode)
        }
    }

    fun showError(message: String, statusCode: Int) {
        // Each error goes to two places: this ViewModel's errorMessage for its owner, and the
        // global "error_event" bus as a (statusCode, message) pair for any other subscriber.
        LogUtil.e("$statusCode : $message")
        errorMessage.value = message
        val ebErrorMessage = Pair(statusCode, message)
        LiveEventBus.get<Pair<Int, String>>("error_event").postDelay(ebErrorMessage, 0)
    }
}
