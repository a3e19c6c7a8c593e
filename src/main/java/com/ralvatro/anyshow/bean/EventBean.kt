/*
 * An event that carries only an integer code.
 */
package com.ralvatro.anyshow.bean

class EventBean(val code: Int)
