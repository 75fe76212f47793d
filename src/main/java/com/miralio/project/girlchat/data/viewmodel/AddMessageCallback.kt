/*
 * Retrofit callback for adding a message that only logs. Network failures log the throwable's
 * message, and the else branch runs for every non-2xx status, not only 4xx.
 */
package com.miralio.project.girlchat.data.viewmodel

import com.miralio.project.girlchat.bean.Message
import com.miralio.project.girlchat.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddMessageCallback : Callback<Message> {
    override fun onFailure(call: Call<Message>, t: Throwable) {
        LogUtil.e(t.message)
    }

    override fun onResponse(call: Call<Message>, response: Response<Message>) {
        // isSuccessful covers only 2xx codes, and nothing is done with the response body here.
        if(response.isSuccessful){
            LogUtil.d("成功時處理事件")
        }else{
            LogUtil.e("4XX 處理事件?")
        }
    }
}
