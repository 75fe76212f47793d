/*
 * Chat input watcher: it swaps the send and audio buttons by whether there is text, and caps the
 * input at 300 characters.
 */
package com.miralio.project.girlchat.chatroom

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import app.ui.binding.ChatRoomFragmentBinding

class ChatRoomTextWatcher(private val binding: ChatRoomFragmentBinding) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val isEmpty = TextUtils.isEmpty(s)
        binding.ivSendBtn.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.ivAudioBtn.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    override fun afterTextChanged(s: Editable) {
        // Reads the bound input rather than s; setText re-enters the watcher, but the text is then
        // exactly 300 long, so a 305-character paste keeps its first 300.
        if (binding.editInputText.text.length > 300) {
            binding.editInputText.setText(binding.editInputText.text.subSequence(0, 300))
        }
    }
}
