/*
 * One text row: its text, size index and position on the template.
 */
package com.ralvatro.anyshow.bean

import java.io.Serializable

class InfoBean(var infoStr: String? = null, var sizeId: Int = 0, var x: Float = 0f, var y: Float = 0f) : Serializable
