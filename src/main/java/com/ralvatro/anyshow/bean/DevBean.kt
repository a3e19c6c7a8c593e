/*
 * Screen settings shared as a sticky EventBus event; it is Serializable, so FileUtil writes it
 * together with its InfoBean rows; the default is 400×300 in black, white and red.
 */
package com.ralvatro.anyshow.bean

import com.ralvatro.anyshow.constant.Color

import java.io.Serializable

class DevBean(var sizeWidth: Int = 400, var sizeHeight: Int = 300, var colorType: Int = Color.BW_RED) : Serializable {
    var id: String? = null
    var mode = 0
    var createTime: String? = null
    var model: String? = null
    var bytes: ByteArray? = null
    var operaModeBytes: ByteArray? = null
    var infos = ArrayList<InfoBean>()
}
